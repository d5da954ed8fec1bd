/*
 * Stand-in for the chat SDK (no registry serves it): told when the chat connection comes and goes.
 * onDisConnected gets "conflict" when the same user logged in on another device.
 */
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	void onConnecting(String progress);

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();
}
