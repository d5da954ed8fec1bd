/*
 * Binds ReviewsData items to rows showing nickname, formatted time, content and avatar, and opens
 * CommentDetailsActivity when a row is tapped. The caller owns list; after changing it, calling
 * notifyDataSetChanged here also toggles the noReviews label before the views refresh.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.activity.CommentDetailsActivity;
import com.velvato.usr.data.ReviewsData;

import java.util.List;

/**
 * 名	　称：用户之间的点评列表
 * 每行显示点评人头像、昵称、时间和内容；点一行打开点评详情。
 * uri 是被点评用户的uri（详情页据此判断能否删除），列表为空时显示 noReviews。
 */
public class ReviewsListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String uri;
	private TextView noReviews;
	private List<ReviewsData> list;

	public ReviewsListAdapter(Context context, String uri, TextView noReviews,
			List<ReviewsData> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.uri = uri;
		this.noReviews = noReviews;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ReviewsData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// 列表变空时显示"暂无点评"
		if (noReviews != null) {
			// getCount is 0 for a null list as well as an empty one, so either case shows the
			// label.
			noReviews.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reviews_list_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_reviews_list_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_reviews_list_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_reviews_list_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_reviews_list_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ReviewsData item = list.get(position);
		holder.tvName.setText(item.getNickname());
		holder.tvTime.setText(Util.ts2Date(item.getTimestep()));
		holder.tvContent.setText(item.getContent());
		// A recycled row may still show the previous item's picture, so the default image is set
		// and the tag cleared before any load for this item begins.
		holder.ivAvatar.setImageResource(R.drawable.headimage);
		holder.ivAvatar.setTag(null);
		// Only items with a non-empty uri start a load, and the name asked for is the uri plus
		// ".png"; for example, uri "u42" asks for "u42.png", with headimage passed along too.
		if (item.getUri() != null && item.getUri().length() > 0) {
			Util.setAvatar(context, item.getUri() + ".png", holder.ivAvatar, R.drawable.headimage);
		}
		// A new listener is set on every bind, so a tap always uses this position's final item and
		// not the item the recycled row first held.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentDetailsActivity.class);
				// The adapter's own uri travels with the tapped item; "item" can go in the Intent
				// because ReviewsData is Serializable.
				intent.putExtra("uri", uri);
				intent.putExtra("item", item);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}

}
