/*
 * Binds a list of CaseData to rows that each show a timestamp and a description text. Rows are
 * recycled through a ViewHolder kept in the view tag, so findViewById runs only when a row is
 * first inflated. The caller's list is used directly, and its size sets the row count.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.CaseData;

import java.util.ArrayList;

public class CaseAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater mInflater;
	private ArrayList<CaseData> list;
	public CaseAdapter(Context context, ArrayList<CaseData> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CaseData cd = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params come from the list when the row is
			// attached.
			convertView = mInflater.inflate(R.layout.typical_case_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTimestamp = (TextView) convertView.findViewById(R.id.typical_case_timestamp);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.typical_case_brief_content);
			// 为这个view设置标签 
			convertView.setTag(viewHolder);
		} else {
			// 取出holder 
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null or empty time still sets "" so that a recycled row does not keep the previous
		// row's timestamp.
		if (cd.getTime() == null || cd.getTime().equals("")) {
			viewHolder.tvTimestamp.setText("");
		} else {
			viewHolder.tvTimestamp.setText(Util.ts2Date2(cd.getTime()));
		}
		viewHolder.tvContent.setText(cd.getDescription());
		
		return convertView;
	}
	
	static class ViewHolder{
    	TextView tvTimestamp;
    	TextView tvContent;
    }


}
