/*
 * Shows a centered toast with an optional image above the text, by reshaping the system toast's
 * default view when the platform still provides one.
 */
package com.velvato.usr.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Toast工具类
 * 
 */
public class ToastUtil {
	public static void toast(Context context, String data, String time,
			int pictureId) {
		// type is a Toast duration: null or "l" gives 1, LENGTH_LONG, and any other string, e.g.
		// "s", gives 0, LENGTH_SHORT.
		int type = 0;
		if (time == null || "l".equals(time)) {
			type = 1;
		}
		Toast toast = Toast.makeText(context, data, type);
		toast.setGravity(Gravity.CENTER, 0, 0);// 设置Toast显示在屏幕中间
		// A text toast has no view from Android 11 (targetSdk 30) on: it is shown plain.
		LinearLayout toastView = (LinearLayout) toast.getView();// 获取系统Toast的View布局对象,一个ViewGroup
		// Without a default view the toast shows with neither the image nor the layout changes.
		if (toastView == null) { toast.show(); return; }
		// 设置Toast背景view的布局参数
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				10000, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, -3);
		toastView.setLayoutParams(params);
		toastView.setOrientation(LinearLayout.VERTICAL);// 设置ToastView中的子View垂直排列
		toastView.setGravity(Gravity.CENTER_VERTICAL);
		if (pictureId != 0) {
			ImageView imageCodeProject = new ImageView(context);// 根据需要实例化控件
			imageCodeProject.setImageResource(pictureId);// 设置控件的背景或者其他属性
			// Index 0 places the image before the text, so with vertical orientation it sits above
			// it.
			toastView.addView(imageCodeProject, 0);// 把控件添加到toastView中，注意index代表不同的顺序，
			// addView(view,0),指的是把ImageView添加到toastView 里下标是0的地方。
		}
		toast.show();
	}
}
