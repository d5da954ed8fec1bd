/*
 * Small UI helpers for activities: screen metrics, an estimate of the navigation-bar height,
 * showing and hiding the soft keyboard, and starting an Activity with a map of extras. All methods
 * are static and keep no state.
 */
package com.velvato.usr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import java.io.Serializable;
import java.util.Map;

/**
 * 界面常用工具：屏幕尺寸、软键盘、带参数跳转
 */
public final class Tools {

	private Tools() {
	}

	/**
	 * @return 字符串为null或""时返回true（只有空白不算空）
	 */
	public static boolean isEmpty(String str) {
		// Whitespace counts as content, so " " returns false.
		return str == null || str.length() == 0;
	}

	/**
	 * @return 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * @return 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 屏幕底部虚拟导航栏的高度
	 * 
	 * @return 有虚拟导航栏时返回它的高度（像素），没有（用实体按键）时返回0
	 */
	public static int getNavigationBarHeight(Context context) {
		// A permanent menu key or a hardware back key is taken to mean physical buttons, and so no
		// on-screen bar.
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if (hasMenuKey || hasBackKey) {
			return 0;
		}
		Resources res = context.getResources();
		// Reads the framework's own dimension by name. getIdentifier returns 0 when the resource
		// does not exist, and that case gives a height of 0.
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * 弹出软键盘；可在任何线程调用（如 SearchDialog 的计时器线程），对控件的操作交给主线程
	 * 
	 * @param view
	 *            接收输入的控件（如输入框）
	 */
	public static void openSoftKeyboard(final View view) {
		if (view == null) {
			return;
		}
		// post queues the work on the view's UI thread, which is why this method can be called
		// from other threads.
		view.post(new Runnable() {
			@Override
			public void run() {
				// The keyboard is shown only for the view that has focus, so focus is requested
				// first.
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/**
	 * 收起软键盘
	 * 
	 * @param view
	 *            当前接收输入的控件；为null时用界面当前获得焦点的控件
	 * @param activity
	 *            当前界面
	 */
	public static void closeSoftKeyboard(View view, Activity activity) {
		if (view == null && activity != null) {
			// With no view given, the focused view is used, then the decor view. Any view in the
			// window supplies the window token needed to hide the keyboard.
			view = activity.getCurrentFocus();
			if (view == null) {
				view = activity.getWindow().getDecorView();
			}
		}
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags of 0 hide the keyboard whether it was shown implicitly or explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 带参数打开界面
	 * 
	 * @param activity
	 *            当前界面
	 * @param target
	 *            要打开的界面
	 * @param finish
	 *            打开后是否关闭当前界面
	 * @param extras
	 *            附加参数，值支持String、Integer、Long、Float、Double、Boolean、Bundle和Serializable
	 */
	public static void activityJump(Activity activity, Class<?> target,
			boolean finish, Map<String, Object> extras) {
		Intent intent = new Intent(activity, target);
		if (extras != null) {
			for (Map.Entry<String, Object> entry : extras.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Null values are skipped, so their keys are missing from the Intent.
				if (value == null) {
					continue;
				}
				// The specific checks come before Serializable, which String and the boxed numbers
				// also implement, so each type reaches its own putExtra overload. Any other object
				// is stored as its toString() text.
				if (value instanceof String) {
					intent.putExtra(key, (String) value);
				} else if (value instanceof Integer) {
					intent.putExtra(key, ((Integer) value).intValue());
				} else if (value instanceof Long) {
					intent.putExtra(key, ((Long) value).longValue());
				} else if (value instanceof Float) {
					intent.putExtra(key, ((Float) value).floatValue());
				} else if (value instanceof Double) {
					intent.putExtra(key, ((Double) value).doubleValue());
				} else if (value instanceof Boolean) {
					intent.putExtra(key, ((Boolean) value).booleanValue());
				} else if (value instanceof Bundle) {
					intent.putExtra(key, (Bundle) value);
				} else if (value instanceof Serializable) {
					intent.putExtra(key, (Serializable) value);
				} else {
					intent.putExtra(key, value.toString());
				}
			}
		}
		activity.startActivity(intent);
		// finish runs after startActivity, so the new screen is already launched when the current
		// one closes.
		if (finish) {
			activity.finish();
		}
	}
}
