package com.velvato.gstonechat;

/**
 * 通知消息类型
 */
public class NoticeType {
	/**
	 * WEB登陆
	 */
	public static final int WEB_LOGIN = 4;
	/**
	 * WEB登出
	 */
	public static final int WEB_LOGOUT = 5;
	/**
	 * WEB被关闭
	 */
	public static final int WEB_CLOSE = 6;
	/**
	 * 金币变动
	 */
	public static final int TRADE = 7;
	/**
	 * 好友申请
	 */
	public static final int FRIEND_APPLY = 9;
	/**
	 * 好友添加确认
	 */
	public static final int FRIEND_CONFIRM = 10;
	/**
	 * 联系方式变更
	 */
	public static final int INFO_UPDATE = 11;
	/**
	 * 文档变化
	 */
	public static final int DOC_UPDATE = 12;
	/**
	 * 变更头像
	 */
	public static final int AVATAR_UPDATE = 13;
}
