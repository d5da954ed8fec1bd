/*
 * Stand-in for the chat SDK (no registry serves it): lets the app choose the texts and icon of the
 * notification shown for new messages while the app is in the background.
 */
package com.easemob.chat;

public interface OnMessageNotifyListener {
	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
