package com.velvato.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.Posten;

import java.util.ArrayList;

/**
 * @title PostenListAdapter(A postenListAdapter which can show some status of postens)
 */
public class PostenListAdapter extends BaseAdapter {

	/**
	 * The caller's list is shared by reference. The methods below change it in place.
	 */
	private ArrayList<Posten> list;
	private LayoutInflater mInflater = null;

	public PostenListAdapter(Context context, ArrayList<Posten> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	//update the data according to the specify postenList
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Posten> getCurrentList() {
		return list;
	}
	
	//add a new posten and update the postenList
	public void addNewPosten(Posten posten) {
		list.add(posten);
		refresh();
	}
	
	//delete a posten from the list and update the postenList
	public void deleteItem(int position) {
		// Later items shift down by one. An out-of-range position throws
		// IndexOutOfBoundsException.
		list.remove(position);
		refresh();
	}

	/**
	 * Replaces the item in place. The position must already exist.
	 */
	public void resetData(int position, Posten posten) {
		list.set(position, posten);
		refresh();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		Posten posten = list.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.posten_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTimestamp = (TextView) convertView.findViewById(R.id.posten_timestamp_tv);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.posten_brief_content_tv);
			viewHolder.tvJournal = (TextView) convertView.findViewById(R.id.posten_journal_tv);
			viewHolder.tvWebsite = (TextView) convertView.findViewById(R.id.posten_website_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The timestamp must not be null. When it is empty the text is cleared.
		if (!posten.getTimewstamp().equals("")) {
			viewHolder.tvTimestamp.setText(Util.ts2Date2(posten.getTimewstamp()));
		} else {
			viewHolder.tvTimestamp.setText("");
		}
		Log.v("time1111",posten.getTimewstamp());
		viewHolder.tvContent.setText(posten.getContent());

		//根据数据更改布局 Change the layout according to the posten data
		if (posten.getJournal().equals("")) {
			// The journal must not be null. An empty journal hides the line, and any other value
			// shows it with a prefix.
			viewHolder.tvJournal.setVisibility(View.GONE);
		}else{
			viewHolder.tvJournal.setVisibility(View.VISIBLE);
			viewHolder.tvJournal.setText("发表于："+posten.getJournal());
		}
		
		return convertView;
	}

	static class ViewHolder{
		TextView tvTimestamp;
		TextView tvContent;
		TextView tvJournal;
		TextView tvWebsite;
	}

}
