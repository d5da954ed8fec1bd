/*
 * Binds DocData items to mydocument_item rows that show a name, a creation time and a description.
 * Rows are reused through a ViewHolder stored in the view tag. The caller's list is held directly,
 * so getCount and getItem read it as it is at each call.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.DocData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CheckDocAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DocData> docDataArrayList;
	private LayoutInflater inflater;
	/**
	 * Formats in the device's default time zone; one instance is shared by every row this adapter
	 * binds.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public int getCount() {
		return docDataArrayList.size();
	}

	public CheckDocAdapter(Context con, ArrayList<DocData> docDatas) {
		this.docDataArrayList = docDatas;
		context = con;
		inflater = LayoutInflater.from(con);
	}

	@Override
	public Object getItem(int position) {
		return docDataArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DocData dd = docDataArrayList.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mydocument_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_Name = (TextView) convertView
					.findViewById(R.id.docName);
			viewHolder.tv_Time = (TextView) convertView
					.findViewById(R.id.doc_Time);
			viewHolder.tv_Intro = (TextView) convertView
					.findViewById(R.id.doc_Intro);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_Name.setText(dd.getDoc_name());
		// created_time is read as milliseconds since the epoch, so a value of 1500 renders the
		// same second as 0.
		viewHolder.tv_Time.setText(sdf.format(new Date(dd.getCreated_time())));
		viewHolder.tv_Intro.setText(dd.getDescription());
		return convertView;
	}

	class ViewHolder {
		TextView tv_Name, tv_Time, tv_Intro;
	}

}
