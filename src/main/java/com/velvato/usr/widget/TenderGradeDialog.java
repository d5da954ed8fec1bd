/*
 * A two-button confirmation dialog: confirm runs the optional registered callback and then
 * dismisses, while cancel only dismisses. The click handler reads the callback field at tap time,
 * so setOnConfirmListener works before or after the dialog is shown.
 */
package com.velvato.usr.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velvato.usr.R;

public class TenderGradeDialog extends Dialog {
	private OnConfirmListener onConfirmListener = null;
	private View confirm;
	private View cancel;
	private Context context;

	public TenderGradeDialog(Activity context) {
		super(context);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_release_grade);
		confirm = findViewById(R.id.tv_release_grade_confirm);
		cancel = findViewById(R.id.tv_release_grade_cancel);

		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(onConfirmListener!=null){
					onConfirmListener.confirm();
				}
				// Dismissal comes after the callback, so the callback runs while the dialog is
				// still showing.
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

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener=onConfirmListener;
	}

	public interface OnConfirmListener {
		void confirm();
	}

}
