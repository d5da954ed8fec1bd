/*
 * Adapter that shows chat messages found by a search, one row per EMMessage. Each row resolves the
 * sender's display name through nameMap, which setMemberInfoMap fills once member info arrives.
 * updatUi swaps in a new result list, and both methods trigger a redraw. Avatars start as the
 * default head image and are then loaded by sender id.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;

import java.util.HashMap;
import java.util.List;

/**
 * 名	　称：聊天记录搜索结果
 * 每行显示发送人头像（发送人id + ".png"）、名字（按群成员表查，查不到显示发送人id）、
 * 时间和文字内容。成员的头像路径和认证状态只记录，行里不显示。
 */
public class ChatLogAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<EMMessage> list;
	// 群成员信息，键为成员id
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	private HashMap<String, String> headPathMap = new HashMap<String, String>();
	private HashMap<String, Integer> certifyMap = new HashMap<String, Integer>();

	public ChatLogAdapter(Context context, List<EMMessage> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 设置群成员的名字、头像路径、认证状态（键为成员id），随即刷新
	 */
	public void setMemberInfoMap(HashMap<String, String> nameMap,
			HashMap<String, String> headPathMap, HashMap<String, Integer> certifyMap) {
		// A null argument keeps the previous map instead of clearing it, so each map can be
		// updated on its own.
		if (nameMap != null) {
			this.nameMap = nameMap;
		}
		if (headPathMap != null) {
			this.headPathMap = headPathMap;
		}
		if (certifyMap != null) {
			this.certifyMap = certifyMap;
		}
		notifyDataSetChanged();
	}

	/**
	 * 换成新的搜索结果并刷新
	 */
	public void updatUi(List<EMMessage> list) {
		// Holds the caller's list directly; a null list shows no rows.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public EMMessage getItem(int position) {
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
			convertView = inflater.inflate(R.layout.chat_log_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_log_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_chat_log_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_chat_log_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chat_log_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMMessage message = list.get(position);
		String from = message.getFrom();
		// Example: sender "u1" with nameMap {u1: ""} shows "u1", because null or empty names fall
		// back to the sender id.
		String name = from == null ? null : nameMap.get(from);
		holder.tvName.setText(name == null || name.length() == 0 ? from : name);
		holder.tvTime.setText(Util.displayTime(message.getMsgTime()));
		MessageBody body = message.getBody();
		// Only text bodies show content. Other body types clear the field so a reused row keeps no
		// old text.
		if (body instanceof TextMessageBody) {
			holder.tvContent.setText(((TextMessageBody) body).getMessage());
		} else {
			holder.tvContent.setText("");
		}
		// Resets the image and tag of the recycled row to a known state before loading by sender
		// id.
		holder.ivAvatar.setImageResource(R.drawable.headimage);
		holder.ivAvatar.setTag(null);
		// Senders without an id keep the default avatar.
		if (from != null && from.length() > 0) {
			Util.setAvatar(context, from + ".png", holder.ivAvatar, R.drawable.headimage);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}

}
