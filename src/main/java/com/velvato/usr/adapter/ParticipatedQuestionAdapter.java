/*
 * Shows questions as rows with their content and a formatted timestamp. It keeps its own values
 * list in step with the ArrayAdapter's storage through add and clear, and getView reads rows from
 * values.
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

public class ParticipatedQuestionAdapter extends ArrayAdapter<Question> {

	/**
	 * Month/day/year with a 12-hour hour and an AM/PM marker, in the default locale.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
	private List<Question> values = new ArrayList<Question>();

	public ParticipatedQuestionAdapter(Context context) {
		super(context, R.layout.row_question_posted); 
	}

	@Override
	public void add(Question object) {
		super.add(object);
		values.add(object);
	}
	
	@Override
	public void clear() {
		super.clear();
		// clear replaces values with a new empty list, matching the emptied ArrayAdapter storage.
		values = new ArrayList<Question>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused; this row layout
		// differs from the one given to the constructor.
		View rowView = inflater.inflate(R.layout.row_question_participated, parent, false); 
		TextView textTitle = (TextView) rowView
				.findViewById(R.id.text_title);
		TextView textTime = (TextView) rowView.findViewById(R.id.text_time); 
		textTitle.setText(values.get(position).content);
		
		// timestamp is read as milliseconds since the epoch.
		textTime.setText(sdf.format(new Date(values.get(position).timestamp)));

		return rowView;
	}

}
