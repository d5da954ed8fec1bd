/*
 * Binds EvaluationContent items to rows with a user name, a rating bar, content, a question and a
 * date. Rows are reused through a static ViewHolder kept in the view tag. Each bind also logs the
 * item at verbose level under the tag "evaluationContent".
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.EvaluationContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EvaluationListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<EvaluationContent> list;
	/**
	 * Date-only pattern, so the time of day in each timestamp is dropped when shown.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	public EvaluationListAdapter(Context context, ArrayList<EvaluationContent> evaluationContentList) {
		list = evaluationContentList;
		mInflater = LayoutInflater.from(context);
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
		EvaluationContent evaluationContent = list.get(position);
		Log.v("evaluationContent",evaluationContent.toString());
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.evaluation_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.evaluation_item_who);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.evaluation_item_rating_bar);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.evaluation_item_content);
			viewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.evaluation_item_question);
			viewHolder.tvTimestape = (TextView) convertView.findViewById(R.id.evaluation_item_timestamp);
			// 为这个view设置标签 
			convertView.setTag(viewHolder);
		} else {
			// 取出holder 
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String user_name = evaluationContent.getUserName();
		// 匿名用户
		if (user_name.equals("")) {
			viewHolder.tvUserName.setText("用户");
		} else {
			viewHolder.tvUserName.setText(user_name);	
		}
				
		// The timestamp is read as milliseconds since the epoch and formatted in the device's
		// default time zone.
		viewHolder.tvTimestape.setText(sdf.format(new Date(evaluationContent.getTimestamp())));
		viewHolder.tvContent.setText(evaluationContent.getContent());
		viewHolder.tvQuestion.setText(evaluationContent.getQuestion());
		// The rating value is passed straight to the bar, which limits it to its own configured
		// range.
		viewHolder.ratingBar.setRating(evaluationContent.getRatingbarData());
		return convertView;
	}

	 static class ViewHolder {
		public RatingBar ratingBar;
		public TextView tvContent;
		public TextView tvUserName;
		public TextView tvTimestape;
		public TextView tvQuestion;
}
}
