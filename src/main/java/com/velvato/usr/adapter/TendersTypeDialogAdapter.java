/*
 * Renders tender-type labels from a string array as cells, colored as selected or unselected. With
 * the four-argument constructor and a non-empty list, each position's entry in typeMaps decides
 * its look. Otherwise, which always holds for the two-argument constructor, only position 0 is
 * shown as selected. Every call inflates a fresh view, so convertView is never reused.
 */
package com.velvato.usr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.usr.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 名	　称：招标信息-招标类型选择
 */
@SuppressLint("ViewHolder")
public class TendersTypeDialogAdapter extends BaseAdapter {
	
	public class ViewHolder{
		TextView mTvType;
	}
	private Context context;
	private List<Integer> list;
	private Map<Integer, Boolean> typeMaps;
	private String[] strings;
	

	public TendersTypeDialogAdapter(String[] strings, Context context) {
		super();
		this.strings = strings;
		this.context = context;
	}


	public TendersTypeDialogAdapter(List<Integer> list, String[] strings,
			Context context, Map<Integer, Boolean> typeMaps) {
		super();
		this.list = list;
		this.context = context;
		this.strings = strings;
		this.typeMaps = typeMaps;
	}

	@Override
	public int getCount() {
		// A four-element array shows only its first three labels; any other length shows all of
		// them, e.g. 5 labels give 5 cells and 4 give 3.
		return strings.length == 4? 3 : strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view and holder are built on every call, so no styling from an earlier row can
		// carry over.
		ViewHolder vh = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_release_gv_type, null);
		vh.mTvType = (TextView) view.findViewById(R.id.tv_release_type_item);
		view.setTag(vh);
		vh.mTvType.setTag(position);
		vh.mTvType.setText(strings[position]);
		//刷新界面
		if (list != null && list.size()>0) {
			if (typeMaps != null) {
				Iterator<Integer> iterator = typeMaps.keySet().iterator();
				while (iterator.hasNext()) {
					Integer integer = iterator.next();
					// Comparing the Integer key with the int position unboxes it, so this matches
					// by value. Only the key equal to position styles the cell; a position with no
					// key keeps the layout's default look.
					if (integer == position) {
						// True gives blue text with outline_border2, false gives gray text with
						// outline_border1; a null value would throw when unboxed.
						if (typeMaps.get(integer)) {
							vh.mTvType.setTextColor(context.getResources().getColor(R.color.textblue));
							vh.mTvType.setBackgroundResource(R.drawable.outline_border2);
						}
						else {
							vh.mTvType.setTextColor(context.getResources().getColor(R.color.textgray));
							vh.mTvType.setBackgroundResource(R.drawable.outline_border1);
						}
					}
				}
			}
		}
		else {
			// With no selection data, the first cell is shown as selected by default.
			if (position == 0) {
				vh.mTvType.setTextColor(context.getResources().getColor(R.color.textblue));
				vh.mTvType.setBackgroundResource(R.drawable.outline_border2);
			}
		}
		return view;
	}

}
