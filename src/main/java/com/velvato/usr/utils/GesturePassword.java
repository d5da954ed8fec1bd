/*
 * Keeps one value under gesture_password in the private gesture_lock preferences file; every
 * method opens that file through prefs.
 */
package com.velvato.usr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velvato.common.utils.Util;

/**
 * 本地手势密码
 * 
 * 手势密码是依次连过的点的序号（0到8，从左上角起按行数）组成的字符串，如"01258"；本地只保存它的MD5。
 */
public final class GesturePassword {

	private static final String PREF_NAME = "gesture_lock";
	private static final String KEY_PASSWORD = "gesture_password";

	private GesturePassword() {
	}

	/**
	 * @return 是否设置过手势密码
	 */
	public static boolean checkIsSet(Context context) {
		// A missing key reads as the empty default, which counts as not set.
		return !TextUtils.isEmpty(getGesturePassword(context));
	}

	/**
	 * @return 保存的手势密码（MD5），没有设置时返回""
	 */
	public static String getGesturePassword(Context context) {
		return prefs(context).getString(KEY_PASSWORD, "");
	}

	/**
	 * 设置手势密码
	 * 
	 * @param context
	 *            上下文
	 * @param code
	 *            手势经过的点的序号串，如"01258"
	 */
	public static void setGesturePassword(Context context, String code) {
		// Only the hash is written, and commit returns after the write finishes. GestureDrawline
		// accepts this hash by comparing it with the MD5 of drawn codes.
		prefs(context).edit().putString(KEY_PASSWORD, Util.getMD5(code))
				.commit();
	}

	/**
	 * 删除手势密码
	 */
	public static void clear(Context context) {
		prefs(context).edit().remove(KEY_PASSWORD).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
