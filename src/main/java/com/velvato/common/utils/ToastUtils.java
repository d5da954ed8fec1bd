/*
 * Shows toasts through one shared Toast: makeText checks the text, switches to the application
 * context and the main thread, and show cancels the previous toast before making the new one.
 * sToast is read and written only inside show, which always runs on the main thread.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类
 * 
 * makeText直接显示提示；连续调用时后一个提示替换前一个，不会排队显示很久。
 */
public final class ToastUtils {

	private static Toast sToast;

	private ToastUtils() {
	}

	/**
	 * 显示短提示
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示文字
	 */
	public static void makeText(Context context, CharSequence text) {
		makeText(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示提示
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示文字，为空时不显示
	 * @param duration
	 *            Toast.LENGTH_SHORT(0)或Toast.LENGTH_LONG(1)
	 */
	public static void makeText(Context context, final CharSequence text,
			final int duration) {
		if (context == null || text == null || text.length() == 0) {
			return;
		}
		// The application context outlives any activity, so the shared toast does not keep an
		// activity alive.
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		// Calls from other threads are posted to the main looper, so the toast appears after the
		// main thread's current work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(appContext, text, duration);
		} else {
			// 非主线程调用时切到主线程显示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(appContext, text, duration);
				}
			});
		}
	}

	private static void show(Context context, CharSequence text, int duration) {
		// Cancelling the previous toast is what lets a new one replace it instead of waiting in
		// the queue.
		if (sToast != null) {
			sToast.cancel();
		}
		// Any duration other than LENGTH_LONG, such as 5, is shown as short.
		sToast = Toast.makeText(context,
				text,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG
						: Toast.LENGTH_SHORT);
		sToast.show();
	}
}
