/*
 * Wraps one PopupWindow that the constructor builds from the select_pic_popup_window layout.
 * Callers may call setAnimationStyle, then showAtLocation, and dismiss closes it; the cancel
 * button calls dismiss too. The window spans the full width and takes the height of its content.
 */
package com.velvato.usr.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velvato.usr.R;

/**
 * 选择头像的底部弹出框：“拍照”(R.id.btn_take_photo)、“从相册选择”(R.id.btn_pick_photo) 和“取消”。
 * 前两个按钮的点击交给构造时传入的监听器（由它决定是否关闭弹框），取消直接关闭。
 * 内部用一个 PopupWindow 显示；只公开 showAtLocation(View, ...)，
 * 这样传入 findViewById(...) 的结果时不会与 PopupWindow 的 IBinder 重载混淆。
 */
public class SelectPicPopupWindow {

	/**
	 * Kept only so resources can be looked up when checking an animation id's type.
	 */
	private Activity mContext;
	private PopupWindow popupWindow;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		mContext = context;
		View menuView = LayoutInflater.from(context).inflate(
				R.layout.select_pic_popup_window, null);

		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.select_pic_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// The final true makes the window focusable, so it takes key input while it is shown.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点弹框外面才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
	}

	/** 弹出动画；只接受 style 资源，其他类型的资源（例如 anim）不用，保持默认动画 */
	public void setAnimationStyle(int animationStyle) {
		try {
			// An id that matches no resource throws NotFoundException, which is printed, and the
			// animation already set stays in place.
			if ("style".equals(mContext.getResources().getResourceTypeName(animationStyle))) {
				popupWindow.setAnimationStyle(animationStyle);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		// Checking isShowing makes a repeated dismiss, or one made before the window was shown, do
		// nothing.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
