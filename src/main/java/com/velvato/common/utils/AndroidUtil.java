/*
 * Static helpers that ask Android system services about the network connection, whether this
 * process is in the foreground, and the soft keyboard; each returns false or does nothing when a
 * system service or its answer is null.
 */
package com.velvato.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 系统相关的工具方法：网络状态、前后台判断、软键盘
 */
public final class AndroidUtil {

	private AndroidUtil() {
	}

	/**
	 * 当前是否有可用的网络连接
	 * 
	 * @param context
	 *            上下文
	 * @return 有已连接的网络返回true
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo is null when there is no default network, and isConnected also
		// rules out a network that is still connecting or is disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 程序是否在前台运行
	 * 
	 * @param context
	 *            上下文
	 * @return 本进程是前台进程时返回true
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// getRunningAppProcesses can return null, which is treated as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		int pid = android.os.Process.myPid();
		// The first entry that matches either this pid or a process named after the package
		// decides the answer. Only IMPORTANCE_FOREGROUND counts, so a process that is only visible
		// gives false.
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid || packageName.equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 *            上下文
	 * @param view
	 *            当前持有输入焦点的控件（如输入框）
	 */
	public static void setInputmethodHide(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden for the window that view is attached to; flag 0 adds no extra
			// conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
