/*
 * Shows ReviewInfo entries as rows with a formatted name, a yyyy-MM-dd date, a star rating and the
 * review text. The list passed to the constructor is used directly, and loadReviews prepends new
 * reviews to it. loadReviews does not notify the list view, so a refresh depends on the caller
 * calling notifyDataSetChanged.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.ReviewInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 名	　称：用户评价列表适配器
 */
public class ReviewsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ReviewInfo> list;

	/**
	 * Formats dates in the device's default locale; the timestamp given to it is read as epoch
	 * milliseconds by Date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public ReviewsAdapter(Context context, List<ReviewInfo> objects) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = objects;
	}
	
	
	/**
	 * @name 加载数据
	 * @param reviews
	 */
	public void loadReviews(List<ReviewInfo> reviews) {
		if (reviews != null) {
			// Walking backwards while inserting at index 0 keeps the batch's own order. With
			// existing [C] and reviews [A, B], B goes in first to give [B, C], then A to give [A,
			// B, C]. A null batch leaves the list unchanged.
			for (int i = reviews.size() - 1; i >= 0; i--) {
				list.add(0, reviews.get(i));
			}
		}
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_review, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.item_date);
			holder.rbStars = (RatingBar) convertView.findViewById(R.id.item_stars);
			holder.tvText = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ReviewInfo item = list.get(position);

		// The reviewer name is passed as the format argument of the review_name_format string
		// resource.
		holder.tvName.setText(context.getString(R.string.review_name_format, item.getName()));
		holder.tvDate.setText(sdf.format(new Date(item.getTimestamp())));
		holder.rbStars.setRating(item.getStars());
		holder.tvText.setText(item.getContent());
		return convertView;
	}

	private class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public RatingBar rbStars;
		public TextView tvText;
	}

}
