/*
 * Adapter for the list of new comments and likes, one CircleNotice per row. BaseListAdapter
 * creates each row once through createConvertView, which caches the row's views in a ViewHolder.
 * It then binds data on every call to freshConvertView. Each bind sets every field, so recycled
 * rows never keep text or an avatar from another notice.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.data.CircleNotice;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;

import java.util.List;

/**
 * 名	　称：圈子新消息列表
 * 每行显示评论人头像、名字、评论内容（点赞显示"赞了你的动态"）、时间和被评论的动态内容。
 * list 是调用者的列表（不复制），调用者改了列表后 notifyDataSetChanged 即可刷新。
 */
public class NewCircleMsgListAdapter extends BaseListAdapter<CircleNotice> {

	private LayoutInflater inflater;

	public NewCircleMsgListAdapter(Context context, List<CircleNotice> list) {
		super(context, list);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.new_circle_msg_list_adapter_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_new_circle_msg_avatar);
		holder.tvName = (TextView) convertView.findViewById(R.id.tv_new_circle_msg_name);
		holder.tvContent = (TextView) convertView.findViewById(R.id.tv_new_circle_msg_content);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tv_new_circle_msg_time);
		holder.tvFeed = (TextView) convertView.findViewById(R.id.tv_new_circle_msg_feed);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		CircleNotice item = getItem(position);

		holder.tvName.setText(item.getName());
		// 评论类型：0 评论，1 点赞
		if (item.getCommentType() == 1) {
			// A like carries no comment text, so a fixed string takes the place of the content.
			holder.tvContent.setText(R.string.adapter_circle_msg_love);
		} else {
			holder.tvContent.setText(item.getCommentContent());
		}
		holder.tvTime.setText(Util.displayTime(item.getCommentTime()));
		holder.tvFeed.setText(item.getFeedContent());
		// Resets the avatar to the default before loading it by the commenter's uri; a null or
		// empty uri keeps the default.
		holder.ivAvatar.setImageResource(R.drawable.headimage);
		holder.ivAvatar.setTag(null);
		if (item.getUri() != null && item.getUri().length() > 0) {
			Util.setAvatar(mContext, item.getUri() + ".png", holder.ivAvatar, R.drawable.headimage);
		}
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		TextView tvFeed;
	}

}
