/*
 * Stand-in for the chat SDK (no registry serves it): the chat options, stored as set. The
 * notification options are read when new messages arrive (see EMChatManager).
 */
package com.easemob.chat;

/**
 * Holds the chat options as plain fields that setters only store. All five flags start true, and
 * the click and notify listeners start null.
 */
public class EMChatOptions {
	private boolean acceptInvitationAlways = true;
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;
	private OnNotificationClickListener notificationClickListener;
	private OnMessageNotifyListener notifyListener;

	EMChatOptions() {
	}

	public boolean getAcceptInvitationAlways() {
		return acceptInvitationAlways;
	}

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public boolean getNoticeBySound() {
		return noticeBySound;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public OnNotificationClickListener getOnNotificationClickListener() {
		return notificationClickListener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public OnMessageNotifyListener getNotifyText() {
		return notifyListener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
