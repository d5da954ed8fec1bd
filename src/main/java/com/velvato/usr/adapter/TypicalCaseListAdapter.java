/*
 * Shows TypicalCase entries as rows holding a date, formatted to year and month, and the case
 * content. Rows are reused through a ViewHolder kept in each view's tag. The list passed to the
 * constructor backs the row count, the items and the row data.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.TypicalCase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 含有典型工程的展示列表适配器
 *
 */
public class TypicalCaseListAdapter extends BaseAdapter {
	
	/**
	 * Only the year and month are printed, so two cases from the same month show the same date
	 * text; the pattern uses the default locale.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
	
	private ArrayList<TypicalCase> list;
	private LayoutInflater mInflater;
	private Context context;
	public TypicalCaseListAdapter(Context context,ArrayList<TypicalCase> list){
		this.context = context;
		this.list=list;
		mInflater=LayoutInflater.from(context);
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

		final TypicalCase typicalCase = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the row's root in XML are not
			// applied.
			convertView=mInflater.inflate(R.layout.typical_case_item, null);
			viewHolder=new ViewHolder();
			viewHolder.tvTimestamp = (TextView) convertView.findViewById(R.id.typical_case_timestamp);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.typical_case_brief_content);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// The value from getTimewstamp is read as epoch milliseconds by the Date constructor.
		viewHolder.tvTimestamp.setText(sdf.format(new Date(typicalCase.getTimewstamp())));
		viewHolder.tvContent.setText(typicalCase.getContent());

		return convertView;
	}
	
	static class ViewHolder{
		TextView tvTimestamp;	//时间戳
		TextView tvContent;		//描述内容
	}
}
