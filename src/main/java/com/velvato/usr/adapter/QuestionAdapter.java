/*
 * Displays EMGroup entries from the Easemob chat library as question rows, each showing only the
 * group name. Items added through add go both into the ArrayAdapter's own storage and into the
 * local values list. getCount, getItem, removal and clear use the superclass storage only.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.velvato.usr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 名	　称：提问列表适配器(已提问|我的回答)
 */
public class QuestionAdapter extends ArrayAdapter<EMGroup> {
	
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	static class ViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvMessage;
		private ImageView imageView;
	}
	
	private List<EMGroup> values = new ArrayList<EMGroup>();
	
	
	/**
	 * The layout id handed to the superclass is used only by inherited view code; the overridden
	 * getView inflates its own row layout.
	 */
	public QuestionAdapter(Context context) {
		super(context, R.layout.row_question);
	}
	
    @Override
    public void add(EMGroup object) {
    	super.add(object);
    	values.add(object);
    		
    }
	
    @Override
	public int getCount() {
		return super.getCount();
	}
    
    @Override
	public void clear() {
		super.clear();
	}
	
	/**
	 * Looks up the item at pos and removes it by equality, so when duplicates exist, the first
	 * equal entry is the one removed.
	 */
	public void removeAtPostion(int pos){
		remove(getItem(pos));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder viewHolder;
		if (convertView == null) {
		  viewHolder = new ViewHolder();
		  LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // Inflating with the parent and false gives the row the parent's layout params without
		  // attaching it.
		  convertView = inflater.inflate(R.layout.row_question_posted, parent, false);
		  viewHolder.tvName = (TextView)convertView.findViewById(R.id.question_posted_name_tv);
		  viewHolder.imageView = (ImageView)convertView.findViewById(R.id.question_posted_img_view);
		  viewHolder.tvTime = (TextView)convertView.findViewById(R.id.question_posted_time_tv);
		  viewHolder.tvMessage = (TextView)convertView.findViewById(R.id.question_posted_message);
		  convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Only the name view is bound; the time, message and image views are looked up but never
		// filled.
		viewHolder.tvName.setText(getItem(position).getGroupName());
		return convertView;
	}
}
