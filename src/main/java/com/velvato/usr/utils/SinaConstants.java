/*
 * Constants for a third-party authorization: an app key, a callback page, and the requested
 * permission scopes joined as one comma-separated string without spaces.
 */
package com.velvato.usr.utils;

public interface SinaConstants {
	
	/**
	 * 应用的AppKey
	 */
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";
	
	/**
	 * 应用的回调页
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";
	
	/**
	 * 1、应用申请的高级权限
	 * 2、应用申请的普通权限
	 */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";
}
