/*
 * Builds a small untitled dialog with two tappable items and forwards each tap to a single
 * listener. Touching outside cancels it without any callback.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.velvato.common.R;

/**
 * 长按客户分组时弹出的选择框：左边“编辑分组”，右边“删除分组”。点任一项先关闭，再回调监听器。
 */
public class ChildGroupLongClickDialog extends Dialog {

	/** 左边（编辑）和右边（删除）两项的回调 */
	public interface OnChildGroupLongClickDialog {
		void onLeftClick();

		void onRightClick();
	}

	public ChildGroupLongClickDialog(Context context, final OnChildGroupLongClickDialog listener) {
		super(context);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.child_group_long_click_dialog);
		setCanceledOnTouchOutside(true);

		findViewById(R.id.child_group_long_click_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed before the listener runs. A null listener makes
						// both items simply close it.
						dismiss();
						if (listener != null) {
							listener.onLeftClick();
						}
					}
				});
		findViewById(R.id.child_group_long_click_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (listener != null) {
							listener.onRightClick();
						}
					}
				});
	}
}
