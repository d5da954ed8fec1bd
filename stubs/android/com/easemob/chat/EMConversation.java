/*
 * Stand-in for the chat SDK (no registry serves it): the messages of one conversation of the
 * logged-in user, in arrival order. Its name is the peer's user name, or the group id of a group
 * conversation. A message id is kept once.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	/** The newest message, or null when the conversation is empty. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The conversation's own list: changing it changes the conversation. */
	public synchronized List<EMMessage> getAllMessages() {
		return messages;
	}

	/** Adds a message unless one with its id is already here. */
	public synchronized void addMessage(EMMessage message) {
		if (message != null && getMessage(message.getMsgId()) == null) {
			messages.add(message);
		}
	}

	public synchronized void removeMessage(String msgId) {
		EMMessage message = getMessage(msgId);
		if (message != null) {
			messages.remove(message);
		}
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages) {
			if (m.isUnread()) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message read, so the unread count becomes 0. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			m.setUnread(false);
		}
	}

	public void markAllMessagesAsRead() {
		resetUnreadMsgCount();
	}

	synchronized EMMessage getMessage(String msgId) {
		if (msgId == null) {
			return null;
		}
		for (EMMessage m : messages) {
			if (msgId.equals(m.getMsgId())) {
				return m;
			}
		}
		return null;
	}
}
