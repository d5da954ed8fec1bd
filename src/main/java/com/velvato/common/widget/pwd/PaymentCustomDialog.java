package com.velvato.common.widget.pwd;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.velvato.common.R;

/**
 * 输入支付密码的对话框。构造时传入主题和布局：布局里有 R.id.payment_dialog_pwd（密码输入框）、
 * R.id.payment_dialog_ok 和 R.id.payment_dialog_cancel 时直接使用，
 * 没有时把 R.layout.payment_custom_dialog_panel 加进布局的根 ViewGroup。
 * 点“确定”时密码不为空就关闭对话框并回调 InputDialogListener.onOK(密码)。
 */
public class PaymentCustomDialog extends Dialog {

	/** 输入完成的回调 */
	public interface InputDialogListener {
		void onOK(String text);
	}

	private InputDialogListener listener;
	private EditText etPwd;

	public PaymentCustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(context).inflate(layout, null);
		if (root.findViewById(R.id.payment_dialog_pwd) == null) {
			View panel = LayoutInflater.from(context).inflate(
					R.layout.payment_custom_dialog_panel, null);
			if (root instanceof ViewGroup) {
				((ViewGroup) root).addView(panel);
			} else {
				root = panel;
			}
		}
		setContentView(root);
		initViews();
	}

	private void initViews() {
		etPwd = (EditText) findViewById(R.id.payment_dialog_pwd);
		findViewById(R.id.payment_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = etPwd.getText().toString().trim();
				if (pwd.length() == 0) {
					etPwd.setError(getContext().getString(R.string.payment_dialog_empty));
					return;
				}
				dismiss();
				if (listener != null) {
					listener.onOK(pwd);
				}
			}
		});
		findViewById(R.id.payment_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}
}
