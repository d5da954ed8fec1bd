/*
 * Extends the gstonechat chat fragment with host-specific behavior. When the hosting Activity
 * implements IChatActivity, long-pressing a text, image, file or document message opens a
 * ContentPopup built from an Intent carrying the position, type ordinal and, for documents, the
 * file names, and in group chats sender names are filled in by the host's loadMemberName. Other
 * hosts, voice messages and popup failures all fall back to the superclass.
 */
package com.velvato.usr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.velvato.gstonechat.Constant;
import com.velvato.usr.interfaces.IChatActivity;
import com.velvato.usr.widget.ContentPopup;

/**
 * 聊天界面（实现在 com.velvato.gstonechat.activity.ChatFragment）。
 * 
 * 承载界面实现 com.velvato.usr.interfaces.IChatActivity 时：长按消息弹出 ContentPopup
 * （复制、转发，命令 31~34 交给承载界面），群成员名称由承载界面的 loadMemberName 显示。
 * 其它承载界面与父类相同。
 */
public class ChatFragment extends com.velvato.gstonechat.activity.ChatFragment {

	/**
	 * Checked on every call, so a detached fragment or another kind of host simply gets null.
	 */
	private IChatActivity getUsrChatActivity() {
		Activity activity = getActivity();
		return activity instanceof IChatActivity ? (IChatActivity) activity : null;
	}

	@Override
	protected boolean onMessageLongClick(View view, int position, EMMessage message) {
		if (getUsrChatActivity() == null) {
			return super.onMessageLongClick(view, position, message);
		}
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// A document is a TXT message whose mt attribute equals EXT_TYPE_FILE; it is reported as
		// FILE with the fn and on attributes as filename and name.
		boolean document = message.getType() == EMMessage.Type.TXT
				&& message.getIntAttribute("mt", 0) == Constant.EXT_TYPE_FILE;
		if (document) {
			// 文档消息按文件转发
			intent.putExtra("type", EMMessage.Type.FILE.ordinal());
			intent.putExtra("filename", message.getStringAttribute("fn", ""));
			intent.putExtra("name", message.getStringAttribute("on", ""));
		} else if (message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.IMAGE
				|| message.getType() == EMMessage.Type.FILE) {
			intent.putExtra("type", message.getType().ordinal());
		} else {
			// 语音没有菜单
			return super.onMessageLongClick(view, position, message);
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Anchors the popup at the horizontal center of the top edge of the pressed view. Example:
		// a view at screen (100, 400) that is 200 wide gives (200, 400).
		int[] xy = new int[] { location[0] + view.getWidth() / 2, location[1] };
		try {
			ContentPopup popup = new ContentPopup(getActivity(), view, intent);
			// Plain text uses the first popup layout; documents, images and files use the second.
			if (!document && message.getType() == EMMessage.Type.TXT) {
				popup.showPopupwindow(xy);
			} else {
				popup.showPopupwindow2(xy);
			}
		} catch (RuntimeException e) {
			// 菜单布局不全时用默认的菜单
			e.printStackTrace();
			return super.onMessageLongClick(view, position, message);
		}
		// Returning true consumes the long press so the superclass handling does not run.
		return true;
	}

	@Override
	protected void bindName(TextView textView, EMMessage message) {
		IChatActivity host = getUsrChatActivity();
		// Only group chats under an IChatActivity host show the name through the host; everything
		// else keeps the superclass naming.
		if (host != null && isGroupChat()) {
			textView.setVisibility(View.VISIBLE);
			host.loadMemberName(textView, message.getFrom());
		} else {
			super.bindName(textView, message);
		}
	}
}
