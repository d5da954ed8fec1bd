/*
 * A dialog anchored to the bottom of the screen, with two action views and a cancel view that
 * onCreate wires to click handlers. Callers register optional callbacks through the two setters,
 * then call showMyDialog. That method pins the window to the bottom, shows it and stretches it to
 * the display width. The first action only fires its callback and leaves the dialog open. The
 * second fires its callback and then dismisses, and cancel just dismisses.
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

import com.velvato.usr.R;

/**
 * 底部显示dialog
 */

public class BottomDialog extends Dialog {
	private OnConfirmListener onConfirmListener = null;
	private OnConfirmListener1 onConfirmListener1 = null;
	private View confirm1;
	private View confirm;
	private View cancel;
	private Context context;

	/**
	 * Takes an Activity rather than a plain Context because showMyDialog casts the stored context
	 * back to Activity to reach its WindowManager.
	 */
	public BottomDialog(Activity context) {
		super(context);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bototm_dialog);
		confirm1 = findViewById(R.id.tv_bottom_dialog_confirm1);
		confirm = findViewById(R.id.tv_bottom_dialog_confirm2);
		cancel = findViewById(R.id.tv_bottom_dialog_cancel);

		confirm1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Listeners are optional: with none registered, a tap on this view does nothing
				// and the dialog stays up.
				if(onConfirmListener!=null){
					onConfirmListener.confirm();
				}

			}
		});
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(onConfirmListener1!=null){
					onConfirmListener1.confirm1();
				}
				dismiss();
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
		// The width is set after show(), on the window's current attributes, and written back with
		// setAttributes so the dialog spans the whole display.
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

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener=onConfirmListener;
	}
	public void setOnConfirmListener1(OnConfirmListener1 onConfirmListener1) {
		this.onConfirmListener1=onConfirmListener1;
	}

	public interface OnConfirmListener {
		void confirm();
	}
	public interface OnConfirmListener1 {
		void confirm1();
	}
}
