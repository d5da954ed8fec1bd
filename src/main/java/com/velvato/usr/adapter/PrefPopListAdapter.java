/*
 * Backs a popup list of strings in which each row has text and a marker image whose visibility
 * comes from maps, keyed by row position. The first row's marker is made visible unless maps holds
 * false for position 0. With type 1, only the first three strings are listed.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.R;

import java.util.Iterator;
import java.util.Map;

public class PrefPopListAdapter extends BaseAdapter{
	private Map<Integer, Boolean> maps;
	private String[] strings;
	private Context context;
	private int type;

	public PrefPopListAdapter(Context context, Map<Integer, Boolean> maps, String[] strings) {
		this.context = context;
		this.maps = maps;
		this.strings = strings;
	}
	
	public PrefPopListAdapter(Context context, Map<Integer, Boolean> maps, String[] strings, int type) {
		this.context = context;
		this.maps = maps;
		this.strings = strings;
		this.type = type;
	}

	@Override
	public int getCount() {

		// Type 1 fixes the count at 3, so strings needs at least three entries. The three-argument
		// constructor leaves type at 0 and lists all strings.
		if (type == 1) {
			return 3;
		} else {
			return strings.length;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = new ViewHolder();
		// A new row is inflated on every call, and convertView is ignored.
		View view = View.inflate(context, R.layout.layout_prefecture_pop_listitem, null);
		vh.textView = (TextView) view.findViewById(R.id.tv_pref_pop_lititme);
		vh.imageView = (ImageView) view.findViewById(R.id.iv_pref_pop_listitem);
		vh.textView.setText(strings[position]);
		if (position == 0) {
			vh.imageView.setVisibility(View.VISIBLE);
		}
		if (maps != null) {
			Iterator<Integer> iterator = maps.keySet().iterator();
			while (iterator.hasNext()) {
				Integer integer = iterator.next();
				// The key is unboxed, so positions compare by value. Map values must be non-null
				// because they are unboxed as well.
				if (integer == position) {
					if (maps.get(integer)) {

						vh.imageView.setVisibility(View.VISIBLE);

					} else {

						vh.imageView.setVisibility(View.INVISIBLE);

					}
				}
			}
		}

		return view;

	}

	class ViewHolder {
		TextView textView;
		ImageView imageView;
	}

}
