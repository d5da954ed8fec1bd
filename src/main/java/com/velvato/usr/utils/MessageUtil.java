/*
 * Processes each incoming chat-SDK message. It records push statistics, removes the message from
 * SDK conversations, sets its direction and read state, then acts on its mt and nt attributes by
 * updating settings, the user's auth status or contacts. Messages that reach the end are stored
 * through LocalDataManager, may raise a notification, and call setBadgeCount. setBadgeCount adds
 * unread circle notices to unread chat messages and passes the total to BadgeUtil. Some notice
 * types return early, so they are never stored or counted.
 */
package com.velvato.usr.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.velvato.common.config.AppConfig;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.gstonechat.Constant;
import com.velvato.gstonechat.NoticeType;
import com.velvato.gstonechat.data.OrderInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.gstonechat.util.PushUtil;
import com.velvato.usr.activity.MainActivity;
import com.velvato.usr.activity.VelvaToCircleFeedListFragment;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.db.MessageOrder;
import com.velvato.usr.hx.GStoneChatLib;

import java.util.ArrayList;

public class MessageUtil {
	

	public static ArrayList<String> mGroupIdList = new ArrayList<String>();
	

	private static String TAG = "MessageUtil";

	/**
	 * Read only on the first-manufacturer path of setBadgeCount; BadgeUtil.sendToXiaoMi sets it
	 * back to false each time it runs.
	 */
	public static boolean IS_HAS_NEW_NOTICE = false;

	/**
	 * 处理大部分的消息通知，
	 * 
	 * 这里通过消息到达的时机来设置数字角标
	 * 
	 * @param message
	 * @param context

	 */
	public static void handlerNewMessage(Context context, EMMessage message) {

		// Defaults to not treating the message as an own chat message and to sending a
		// notification.
		handlerNewMessage(context, message, false, true);
	}

	/**
	 * 如果 isChat==true 且 message 的 from 为自己，按自己发送的消息存进数据库
	 * 
	 */
	public static void handlerNewMessage(Context context,
			EMMessage message, boolean isChat) {
		handlerNewMessage(context, message, isChat, true);
	}
	
	/**
	 * 
	 * 
	 * @param isSendNotify 是否需要触发通知 
	 */
	public static void handlerNewMessage(Context context, EMMessage message,
			boolean isChat, boolean isSendNotify) {

		GStoneChatLib chatLib = GStoneChatLib.getInstance();
		LocalDataManager dataManager = LocalDataManager
				.getInstance(context);

		// 按照需求文档加push统计过滤
		PushUtil.pushStatistics(context, message);

		String from = message.getStringAttribute("f", "");

		LogUtil.e(TAG, "msgid:" + message.getStringAttribute("mi", "mi"));

		// 去掉admin 和 群消息在本地数据库的记录，消息显示在“消息通知里面”
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation("admin");
		// Every message except friend applications is removed from the admin conversation.
		if (message.getIntAttribute("nt", 0) != NoticeType.FRIEND_APPLY) { // 好友申请留在 admin 会话里，通讯录的“新的朋友”从那里读
			conversation.removeMessage(message.getMsgId());
		}
		if (TextUtils.isEmpty(message.getTo())) {
			conversation = EMChatManager.getInstance().getConversation(
					message.getTo());
			conversation.removeMessage(message.getMsgId());
		}
		// 与自己发送消息相关，当from为自己的时候，都不需要读消息提示
		ChatMessageUtils.setMessageReadAndStatus(message);
		// Marked unread after setMessageReadAndStatus; the checks below clear this again for the
		// user's own messages, so only other users' messages count as unread.
		message.setUnread(true);

		// Whether isChat is true or not, a message from the current user ends up read and with
		// direction SEND.
		if (from.equals(AppContext.getCurrentUser().getUri())
				&& isChat == true) {
			message.setUnread(false);
			// 如果是自己发消息，插入到数据库中
			message.direct = EMMessage.Direct.SEND;
		} else if (from.equals(AppContext.getCurrentUser().getUri())) {
			// 如果是自己发消息，插入到数据库中
			message.setUnread(false);
			message.direct = EMMessage.Direct.SEND;
		}
		// 与自己发送消息相关，end

		int msg_type = message.getIntAttribute(
				"mt", 0); // 消息的类型
		int notify_type = message.getIntAttribute(
				"nt", 0); // 通知消息类型
		String uri = message.getStringAttribute("u", ""); // 通知涉及的人员id

		String payMsgId = message.getStringAttribute(
				"pay_mi", ""); // 现金红包支付时用

		// For system messages, types 19, 2 and 1 set the group_update setting to "1". Types 21,
		// 22, 3, 19 and 1 get nt rewritten to 0 and notify_type reset, so they follow the
		// ordinary-message path below.
		if (msg_type == Constant.EXT_TYPE_SYSTEM) {// 如果是系统通知的类型
			if (19 == notify_type
					|| 2 == notify_type
					|| 1 == notify_type) {// 需要更新群列表
				AppConfig.setAppSettingString(context, "group_update", "1");
				LogUtil.i(TAG, "noticeType: " + notify_type);
			}
			// NoticeType 21，22，3，19，1 为接收的通知，不统计在通知数字角标后
			if (21 == notify_type
					|| 22 == notify_type
					|| 3 == notify_type
					|| 19 == notify_type
					|| 1 == notify_type) {
				message.setAttribute(
						"nt", 0); // 把通知类型改为0，解除数字角标显示
				LogUtil.i(TAG, "noticeType: " + notify_type);
				notify_type = 0;
			}
		}

		// An ordinary group message whose recipient id is not in MainActivity.CHAT_GROUP_IDS_SET
		// broadcasts refresh_group; processing continues either way.
		if (notify_type == 0
				&& message.getChatType() == EMMessage.ChatType.GroupChat) { // 群聊的信息
			if (!MainActivity.CHAT_GROUP_IDS_SET.contains(message
					.getTo())) { // 判断本地是否已有该群
				context.sendBroadcast(new Intent("refresh_group"));
			}
		}

		// These friend notices are handled by handlerBuddyNotice, then still fall through to
		// storage and the badge update.
		if (NoticeType.FRIEND_APPLY == notify_type
				|| NoticeType.FRIEND_CONFIRM == notify_type
				|| 16 == notify_type) {

			handlerBuddyNotice(message, dataManager, notify_type, uri);

		} else if (18 == notify_type) {

			// A t attribute of 0 sets auth status 2; any other value, including a missing t read
			// as -1, sets 0.
			if (message.getIntAttribute("t", -1) == 0) {
				AppContext.getCurrentUser().setAuthStatus(2);

			} else {
				AppContext.getCurrentUser().setAuthStatus(0);

			}

		} else if (NoticeType.WEB_LOGIN == notify_type) {
			// WEB_LOGIN, INFO_UPDATE and 17 return early, so those messages are never stored or
			// counted. INFO_UPDATE first sets user_info_update to "1", and 17 first adds the
			// sender as a contact.
			return;
		} else if (NoticeType.INFO_UPDATE == notify_type) {// 用户消息

			AppConfig.setAppSettingString(context,
					"user_info_update", "1");

			return;
		} else if (17 == notify_type) {

			ContactInfo contact = getContactFromMessage(message);
			dataManager.insertContactBuddy(contact);
			return;
		}

		// A non-empty pay_mi adds an OrderInfo with status 1 and the current time as its expiry
		// time, stored under the current user's uid.
		if (!TextUtils.isEmpty(payMsgId)) { // 如果现金红包的聊天记录中存在支付，则增加对应的记录到数据库
			OrderInfo userPayInfo = new OrderInfo();
			userPayInfo.setMsgId(payMsgId);
			userPayInfo.setStatus(1);
			userPayInfo.setExpiredtime(System.currentTimeMillis());
			MessageOrder pDao = new MessageOrder();
			pDao.add(context, AppContext.getCurrentUser().getUid(),
					userPayInfo);
		}

		// On the first manufacturer no notifier call is made here; that device is notified through
		// setBadgeCount. Elsewhere the notifier runs only while the app is not in the foreground.
		if (isSendNotify) {

			// 小米的通知在 setBadgeCount 中发出
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {

			} else {

				if (!AndroidUtil.isRunningForeground(context)) {// 如果程序跑在后台,则在notification
																// bar展现出来
					chatLib.getNotifier().onNewMsg(message);
				}

			}
		}

		// Stored before counting, so the total computed next already includes this message if it
		// is unread.
		dataManager.insertChatMessage(message);
		setBadgeCount(context, dataManager, isSendNotify);

	}

	public static void setBadgeCount(Context context,
			LocalDataManager localDataManager) {
		setBadgeCount(context, localDataManager, true);

	}

	public static void setBadgeCount(Context context,
			LocalDataManager localDataManager, boolean isSendNotify) {

		// The badge total is unread circle notices plus all unread chat messages, for example 2 +
		// 5 = 7. BadgeUtil later caps it at 99.
		int notice_count = localDataManager
				.queryNoticeMessageUnreadCountByNoticeType(VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE);
		int unreadCount = localDataManager
				.queryChatMessageAllUnreadCount();

		int count = notice_count + unreadCount;
		// On this manufacturer the badge changes only together with a notification. That needs
		// isSendNotify, IS_HAS_NEW_NOTICE, a stored unread message and the app in the background;
		// otherwise nothing is updated.
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {

			if (isSendNotify) {
				if (IS_HAS_NEW_NOTICE) {

					EMMessage messageLast = localDataManager
							.queryChatMessageUnreadLast();

					if (null != messageLast) {
						if (!AndroidUtil.isRunningForeground(context)) {// 程序跑在后台才触发
							BadgeUtil.sendToXiaoMi(context, messageLast, count,
									MainActivity.class);
						}
					}
				}
			}

		} else {
			BadgeUtil.setBadgeCount(context, count, MainActivity.class);
		}

		
	}

	/**
	 * 删除重复的通知消息；类型为10或16时将好友信息放入通讯录，
	 * 否则删除该uri的1001、1002、1003类通知
	 *  @param uri
	 * @param noticeType
	 * 
	 */

	private static void handlerBuddyNotice(EMMessage message,
			LocalDataManager dataManager, int noticeType, String uri) {

		// Any stored notice of the same type for this uri is deleted before the caller stores the
		// new message.
		boolean isExsit = dataManager.queryNoticeMessageExsitByUri(
				noticeType, uri);
		if (isExsit) {
			dataManager.deleteNoticeMessage(noticeType, uri);
		}
		// FRIEND_CONFIRM and 16 add the sender as a contact and delete every notice for the uri.
		// Any other type passed in, FRIEND_APPLY from the caller, removes only the 1001, 1002 and
		// 1003 notices for it.
		if (NoticeType.FRIEND_CONFIRM == noticeType
				|| 16 == noticeType) {

			message.setUnread(true);
			ContactInfo contact = getContactFromMessage(message);
			dataManager.insertContactBuddy(contact);
			dataManager.deleteNoticeMessageByNoticeUri(uri);

		} else {
			// 查询表中消息数据
			if (dataManager.queryNoticeMessageExsitByUri(
					1001, uri)) {
				dataManager.deleteNoticeMessage(
						1001, uri);
			}
			if (dataManager.queryNoticeMessageExsitByUri(
					1002, uri)) {
				dataManager.deleteNoticeMessage(
						1002, uri);
			}
			if (dataManager.queryNoticeMessageExsitByUri(
					1003, uri)) {
				dataManager.deleteNoticeMessage(
						1003, uri);
			}

		}

	}

	/**
	 * Builds a contact from attributes u, nm, p and sts. Missing strings become empty and a
	 * missing sts becomes 0. Type 0 and relation 1 are fixed, and the contact is owned by the
	 * current user's uid.
	 */
	public static ContactInfo getContactFromMessage(EMMessage msg) {
		String uri = msg.getStringAttribute("u", "");
		String nickName = msg.getStringAttribute("nm", "");
		String headPath = msg.getStringAttribute("p", "");
		int certifyStatus = msg.getIntAttribute("sts", 0);
		ContactInfo contact = new ContactInfo();
		contact.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
		contact.setUsr_uri(uri);
		contact.setName(nickName);
		contact.setHeadPath(headPath);
		contact.setCertifiStatus(certifyStatus);
		contact.setType(0);
		contact.setRelation(1);
		return contact;
	}

}
