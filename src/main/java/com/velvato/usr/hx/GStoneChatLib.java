/*
 * Holds no state of its own. getIsLogined is static and answers from the gstonechat library, and
 * getNotifier returns the HXNotifierManager singleton, so every caller shares one notifier.
 */
package com.velvato.usr.hx;

/**
 * 聊天库在 usr.hx 包下的入口：聊天功能都由 com.velvato.gstonechat.GStoneChatLib 完成，
 * 这里只把调用转过去，另外提供通知栏提醒 getNotifier()。
 */
public final class GStoneChatLib {

	private static GStoneChatLib instance = null;

	private GStoneChatLib() {
	}

	public static synchronized GStoneChatLib getInstance() {
		if (instance == null) {
			instance = new GStoneChatLib();
		}
		return instance;
	}

	/**
	 * 是否已登录聊天服务器
	 */
	public static boolean getIsLogined() {
		return com.velvato.gstonechat.GStoneChatLib.getIsLogined();
	}

	/**
	 * 新消息的通知栏提醒
	 */
	public HXNotifierManager getNotifier() {
		return HXNotifierManager.getInstance();
	}
}
