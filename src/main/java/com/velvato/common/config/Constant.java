/*
 * Shared integer codes for user kinds, the one-letter uid prefixes, and a year-month date pattern.
 */
package com.velvato.common.config;

public class Constant {

	// 用户类型 1 律师用户个人 2 会计师用户 3 发起人用户
	public static final int USR_TYPE_LAWYER = 1;
	public static final int USR_TYPE_ACCOUNTANT = 2;
	public static final int USR_TYPE_SPONSOR = 3;
	
	/**
	 * Same letters that AppContext.getEnvTypeSName returns.
	 */
	public static final String PREFIX_UID_USR = "u";
	public static final String PREFIX_UID_EXP = "e";
	
	public static final String DATA_FORMAT_STYLE_YM = "yyyy年MM月";
	
}
