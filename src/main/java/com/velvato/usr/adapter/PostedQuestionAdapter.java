/*
 * Lists posted questions; each row shows the question content and its timestamp, formatted as
 * month/day/year with 12-hour time and an AM/PM marker. Questions are kept in the local values
 * list as well as in the ArrayAdapter's own storage. add writes to both and clear resets both,
 * while getCount and getView read only values.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.Question;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Title PostedQuestionAdapter(A status adapter which can manage all posting quesitons, and will be shown in the ListView)
 */
public class PostedQuestionAdapter extends ArrayAdapter<Question> {
	
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
	/**
	 * Only add() feeds this list, and it alone decides how many rows are counted and what they
	 * show.
	 */
	private List<Question> values;
	
	public PostedQuestionAdapter(Context context) {
		super(context, R.layout.row_question_posted);
		this.values = new ArrayList<Question>();
	}
	
	@Override
	public void add(Question object) {
		super.add(object);
		this.values.add(object);
	}
	
	@Override
	public int getCount() {
		return this.values.size();
	}
	
	@Override
	public void clear() {
		super.clear();
		this.values = new ArrayList<Question>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.row_question_posted, parent,
				false);
		TextView textTitle = (TextView) rowView.findViewById(R.id.text_title);
		TextView textTime = (TextView) rowView.findViewById(R.id.text_time);
		
		textTitle.setText(this.values.get(position).content);
		// timestamp is taken as milliseconds since the epoch, as Date(long) expects.
		textTime.setText(sdf.format(new Date(this.values.get(position).timestamp)));
		
		return rowView;
	}
	
}
