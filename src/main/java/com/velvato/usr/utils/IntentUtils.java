/*
 * Builds and starts Intents for the screens opened most often: a group chat, a chat member's
 * profile, and a full-size avatar viewer. The group-chat overloads all lead into the five-argument
 * version, passing null for a missing title or message and -1 for position, so each check and
 * extra is written only once. Every entry point returns silently on a null Activity or a missing
 * id, and none returns anything to the caller. The target Activity reads the extras under the key
 * strings used here.
 */
package com.velvato.usr.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.velvato.usr.activity.ChatActivity;
import com.velvato.usr.activity.MyWorkingRoomActivity;
import com.velvato.usr.activity.PhotoViewerActivity;
import com.velvato.usr.activity.UserInfoActivity;
import com.velvato.usr.config.Constant;

import java.util.ArrayList;

/**
 * 常用的界面跳转
 */
public final class IntentUtils {

	/** 群聊 */
	public static final int CHAT_TYPE_GROUP = 2;

	private IntentUtils() {
	}

	/**
	 * 打开群聊
	 * 
	 * @param activity
	 *            当前界面
	 * @param groupId
	 *            群id
	 */
	public static void goGroupChatActivity(Activity activity, String groupId) {
		goGroupChatActivity(activity, groupId, null, null, -1);
	}

	/**
	 * 打开群聊
	 * 
	 * @param activity
	 *            当前界面
	 * @param groupId
	 *            群id
	 * @param title
	 *            聊天标题，为空时显示当前用户的名称
	 */
	public static void goGroupChatActivity(Activity activity, String groupId,
			String title) {
		goGroupChatActivity(activity, groupId, title, null, -1);
	}

	/**
	 * 打开群聊并发出一条消息（如转发）
	 * 
	 * @param activity
	 *            当前界面
	 * @param groupId
	 *            群id
	 * @param message
	 *            进入聊天后发出的消息
	 */
	public static void goGroupChatActivity(Activity activity, String groupId,
			EMMessage message) {
		goGroupChatActivity(activity, groupId, null, message, -1);
	}

	/**
	 * 打开群聊
	 * 
	 * @param activity
	 *            当前界面
	 * @param groupId
	 *            群id
	 * @param title
	 *            聊天标题
	 * @param message
	 *            进入聊天后发出的消息，null表示不发
	 */
	public static void goGroupChatActivity(Activity activity, String groupId,
			String title, EMMessage message) {
		goGroupChatActivity(activity, groupId, title, message, -1);
	}

	/**
	 * 打开群聊
	 * 
	 * 同一时间只开一个聊天界面：先通知已打开的聊天界面关闭，再打开新的。
	 * 附加参数：chatType=2，groupId，title，message（要发出的消息），position（要定位到的消息序号）。
	 * 
	 * @param activity
	 *            当前界面
	 * @param groupId
	 *            群id
	 * @param title
	 *            聊天标题
	 * @param message
	 *            进入聊天后发出的消息，null表示不发
	 * @param position
	 *            打开后定位到的消息序号（如聊天记录搜索的结果），小于0表示不定位
	 */
	public static void goGroupChatActivity(Activity activity, String groupId,
			String title, EMMessage message, int position) {
		// An empty groupId is rejected along with null, so no chat is ever opened without a target
		// group.
		if (activity == null || TextUtils.isEmpty(groupId)) {
			return;
		}
		// The close broadcast goes out before the new chat is started. sendBroadcast is
		// asynchronous, so it returns without waiting for any receiver to run.
		activity.sendBroadcast(new Intent(Constant.COLSE_CHATACTIVITY));

		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("chatType", CHAT_TYPE_GROUP);
		intent.putExtra("groupId", groupId);
		// Optional extras are added only when they carry a value, so the receiver sees a missing
		// key rather than an empty title, a null message or a negative position.
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		if (message != null) {
			intent.putExtra("message", message);
		}
		if (position >= 0) {
			intent.putExtra("position", position);
		}
		activity.startActivity(intent);
	}

	/**
	 * 查看聊天成员的资料：专家(e开头)打开专家工作室，用户(u开头)打开个人资料
	 * 
	 * @param activity
	 *            当前界面
	 * @param mid
	 *            成员标识，如e12、u34
	 */
	public static void goFriendInfoActivity(Activity activity, String mid) {
		// At least two characters are needed: one prefix character followed by a number.
		if (activity == null || mid == null || mid.length() < 2) {
			return;
		}
		int id;
		try {
			// substring(1) drops exactly one prefix character, so "e12" gives 12. Ids without a
			// numeric tail, such as system accounts, throw here and end the method.
			id = Integer.parseInt(mid.substring(1));
		} catch (NumberFormatException e) {
			// 不是用户或专家（如系统账号）
			return;
		}
		Intent intent;
		// The expert prefix is tested first, so it wins if an id matched both prefixes. An id with
		// any other first character, such as "x5", parses but then reaches the final return.
		if (mid.startsWith(Constant.PREFIX_UID_EXP)) {
			intent = new Intent(activity, MyWorkingRoomActivity.class);
			intent.putExtra("expert_id", id);
		} else if (mid.startsWith(Constant.PREFIX_UID)) {
			intent = new Intent(activity, UserInfoActivity.class);
			intent.putExtra("uid", id);
		} else {
			return;
		}
		activity.startActivity(intent);
	}

	/**
	 * 查看头像大图
	 * 
	 * @param activity
	 *            当前界面
	 * @param position
	 *            显示第几张（只有一张时为0）
	 * @param uri
	 *            用户或专家标识，如u12、e3（也可以是头像文件名u12.png）
	 */
	public static void goAvatarPhotoViewerActivity(Activity activity,
			int position, String uri) {
		if (activity == null || TextUtils.isEmpty(uri)) {
			return;
		}
		// Either form is accepted: "u12" becomes "u12.png", and "u12.png" is left unchanged.
		String filename = uri.endsWith(".png") ? uri : uri + ".png";
		// The viewer takes a list of names even for a single avatar, so position should be 0 here.
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(filename);
		Intent intent = new Intent(activity, PhotoViewerActivity.class);
		intent.putExtra("pos", position);
		intent.putStringArrayListExtra("photos", photos);
		// 1: 按头像从文件存储加载
		intent.putExtra("type", 1);
		activity.startActivity(intent);
	}

	/**
	 * 查看专家头像大图
	 * 
	 * @param activity
	 *            当前界面
	 * @param position
	 *            显示第几张（只有一张时为0）
	 * @param expertId
	 *            专家id
	 */
	public static void goAvatarPhotoViewerActivity(Activity activity,
			int position, int expertId) {
		// The member id is built from the expert prefix and the number, so 3 becomes the prefix
		// followed by "3". The other overload then appends ".png".
		goAvatarPhotoViewerActivity(activity, position,
				Constant.PREFIX_UID_EXP + expertId);
	}
}
