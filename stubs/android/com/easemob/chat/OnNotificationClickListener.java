/*
 * Stand-in for the chat SDK (no registry serves it): gives the intent that a tap on a new-message
 * notification opens.
 */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
