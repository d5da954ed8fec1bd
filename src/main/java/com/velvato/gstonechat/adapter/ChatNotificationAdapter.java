/*
 * Builds the rows of a list of notification messages and reuses row views through a ViewHolder
 * kept in the row's tag. getView takes the display name from the "nm" attribute, or from the "nt"
 * notice type through getNoticeName when "nm" is empty. It shows the body only when it is a text
 * body, formats the message time with Util.displayTime and loads the avatar from the "u"
 * attribute. Each field is set again on every call, so a recycled row never keeps what the
 * previous message put there.
 */
package com.velvato.gstonechat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.utils.Util;
import com.velvato.gstonechat.NoticeType;
import com.velvato.gstonechat.R;

import java.util.List;

/**
 * 系统通知列表（交易通知、好友申请、好友确认等）。
 * 每行显示对方头像（消息属性 "u" + ".png"）、对方名字（属性 "nm"，没有时显示通知种类）、
 * 通知内容和时间。行布局固定为 row_chat_history，构造时传入的布局不使用。
 */
public class ChatNotificationAdapter extends ArrayAdapter<EMMessage> {

	/**
	 * Created once from the constructor's context and used only when the list passes no recycled
	 * view.
	 */
	private LayoutInflater inflater;

	public ChatNotificationAdapter(Context context, int resource, List<EMMessage> objects) {
		super(context, R.layout.row_chat_history, objects);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 通知种类（消息属性 "nt"）的名称
	 */
	private static String getNoticeName(int noticeType) {
		// Any type not listed here falls through to the generic label, including 0, which getView
		// passes when "nt" is missing.
		switch (noticeType) {
		case NoticeType.TRADE:
			return "交易通知";
		case NoticeType.FRIEND_APPLY:
			return "好友申请";
		case NoticeType.FRIEND_CONFIRM:
			return "好友确认";
		case 16:
		case 1003:
			return "新的好友";
		default:
			return "系统通知";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; after that, recycled rows get
		// them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(android.R.id.icon);
			holder.tvName = (TextView) convertView.findViewById(android.R.id.title);
			holder.tvMessage = (TextView) convertView.findViewById(android.R.id.text1);
			holder.tvTime = (TextView) convertView.findViewById(android.R.id.text2);
			// 布局里的默认头像，复用行时用它复位
			holder.defaultAvatar = holder.ivAvatar.getDrawable();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMMessage message = getItem(position);
		String name = message.getStringAttribute("nm", "");
		// The empty string is the default asked for, but the null check also covers a stored null.
		if (name == null || name.length() == 0) {
			name = getNoticeName(message.getIntAttribute("nt", 0));
		}
		holder.tvName.setText(name);
		MessageBody body = message.getBody();
		// Other body kinds get an empty text, so a recycled row does not keep the text of the
		// message it showed before.
		if (body instanceof TextMessageBody) {
			holder.tvMessage.setText(((TextMessageBody) body).getMessage());
		} else {
			holder.tvMessage.setText("");
		}
		holder.tvTime.setText(Util.displayTime(message.getMsgTime()));

		// The default image is restored and any tag from an earlier bind is cleared before
		// loading, so a message without "u" never shows the previous row's avatar.
		holder.ivAvatar.setImageDrawable(holder.defaultAvatar);
		holder.ivAvatar.setTag(null);
		String uri = message.getStringAttribute("u", "");
		if (uri != null && uri.length() > 0) {
			Util.setAvatar(getContext(), uri + ".png", holder.ivAvatar, 0);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvMessage;
		TextView tvTime;
		Drawable defaultAvatar;
	}

}
