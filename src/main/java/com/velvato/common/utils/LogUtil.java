/*
 * Thin wrappers over android.util.Log at the verbose, info and error levels.
 */
package com.velvato.common.utils;

import android.util.Log;

/**
 * 日志工具类
 * 
 * 统一经过这里打日志，消息为null时输出"null"而不是抛异常。
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
