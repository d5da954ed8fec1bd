/*
 * Integer command codes for the chat screen; the values are sparse (1–4, 11, 21, 30, 99), so match
 * on the named constants, never on ranges.
 */
package com.velvato.gstonechat;

public final class ChatCommand {
	public static final int PHOTO = 1;
	public static final int FILE = 2;
	public static final int PRESET_ANSWER = 3;
	public static final int DRAWER = 4;
	public static final int OPEN_DOC = 11;
	
	// 跳转视图咨询详情
	public static final int VIEW_TENDER = 21;
	// 跳转金币充值界面
	public static final int PAY = 99;
	// 搜索领域
	public static final int SEARCH = 30;
}
