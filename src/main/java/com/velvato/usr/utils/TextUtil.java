package com.velvato.usr.utils;

import java.util.Arrays;

/**
 * 各种文本的辅助工具类
 * 
 */
public final class TextUtil {

	/**
	 * @param text
	 *            文本
	 * @return 文本为空则返回true, 否则返回false
	 */
	public static boolean isEmpty(String text) {
		// Whitespace-only text counts as non-empty.
		return text == null || "".equals(text);
	}

	/**
	 * 把手机号的第4到第10位改成'*'
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return 改后的电话号码
	 */
	public static String maskPhoneNumber(String phoneNumber) {
		final char[] arr = phoneNumber.toCharArray();
		// Masks indices 3 to 9, so "12345678901" becomes "123*******1". Input shorter than 10
		// characters throws.
		Arrays.fill(arr, 3, 10, '*');
		return new String(arr);
	}
}
