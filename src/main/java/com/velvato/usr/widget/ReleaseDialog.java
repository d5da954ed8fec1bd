/*
 * A bottom-anchored sheet of three action views plus a cancel view. The type passed to the
 * constructor picks the title: 1 swaps in the uploadreleasephoto string, and any other value keeps
 * the layout's title. Callers register optional callbacks for each action, then call showMyDialog
 * to pin the window to the bottom, show it and stretch it to the display width. None of the three
 * actions dismisses the dialog; only cancel closes it, so closing after a choice is left to the
 * callback.
 */
package com.velvato.usr.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 底部显示dialog
 */

public class ReleaseDialog extends Dialog {
	private OnConfirmListener1 onConfirmListener1 = null;
	private OnConfirmListener2 onConfirmListener2 = null;
	private OnConfirmListener3 onConfirmListener3 = null;
	private View confirm1;
	private View confirm2;
	private View confirm3;
	private View cancel;
	private Context context;
	private int type;
	/**
	 * The Activity parameter backs the cast in showMyDialog, which needs the Activity's
	 * WindowManager to read the display width.
	 */
	public ReleaseDialog(Activity context, int type) {
		super(context);
		this.context=context;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_release_image_dialog);
		TextView textView = (TextView) findViewById(R.id.tv_release_dialog_title);
		if(type == 1){
			// The string is read through the context stored by the constructor, which always runs
			// before onCreate.
			textView.setText(context.getResources().getString(R.string.uploadreleasephoto));
		}

		confirm1 = findViewById(R.id.tv_bottom_dialog_confirm1);
		confirm2 = findViewById(R.id.tv_bottom_dialog_confirm2);
		confirm3 = findViewById(R.id.tv_bottom_dialog_confirm3);
		cancel = findViewById(R.id.tv_bottom_dialog_cancel);

		confirm1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each callback is null-checked, so tapping an action with no listener registered
				// does nothing.
				if (onConfirmListener1 != null) {
					onConfirmListener1.confirm1();
				}

			}
		});
		confirm2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onConfirmListener2 != null) {
					onConfirmListener2.confirm2();
				}
			}
		});
		confirm3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onConfirmListener3 != null) {
					onConfirmListener3.confirm3();
				}
			}
		});

		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public void showMyDialog() {
		//获取Window对象
		Window window = getWindow();
		//设置窗口底部对齐
		window.setGravity(Gravity.BOTTOM);
		//设置动画
		window.setWindowAnimations(R.style.mystyle);
		// show() runs before the width is applied, so the attributes read below belong to the
		// shown window; on a display 1080 pixels wide, params.width becomes 1080.
		show();
		WindowManager manager = ((Activity) context).getWindowManager();
		//得到当前屏幕信息
		Display d = manager.getDefaultDisplay();
//		获取Dialog对话框的布局参数
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		//设置对话框的宽度为屏幕宽度
		params.width = d.getWidth();
		Window dialogWindow = this.getWindow();
		dialogWindow.setAttributes(params);
		window.setBackgroundDrawableResource(R.drawable.background_dialog);
	}

	public void setOnConfirmListener1(OnConfirmListener1 onConfirmListener1) {
		this.onConfirmListener1 = onConfirmListener1;
	}

	public void setOnConfirmListener2(OnConfirmListener2 onConfirmListener2) {
		this.onConfirmListener2 = onConfirmListener2;
	}

	public void setOnConfirmListener3(OnConfirmListener3 onConfirmListener3) {
		this.onConfirmListener3 = onConfirmListener3;
	}

	public interface OnConfirmListener1 {
		void confirm1();
	}
	public interface OnConfirmListener2 {
		void confirm2();
	}
	public interface OnConfirmListener3 {
		void confirm3();
	}
}
