/*
 * Shows a login prompt with three buttons: login, register and cancel. The message comes from the
 * fragment arguments, or a default when it is absent or empty. show(FragmentManager) uses a fixed
 * tag so only one copy can be on screen. Both navigation buttons go through goActivity, which
 * closes the dialog before starting the target screen.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * 游客使用需要登录的功能时弹出的提示：可以去登录、去注册或取消。
 * 用法：new RequireLoginDialogFragment().show(getFragmentManager());
 * 可以用 newInstance(message) 换掉提示文字。
 */
public class RequireLoginDialogFragment extends DialogFragment {

	/** 参数：提示文字 */
	public static final String ARG_MESSAGE = "message";

	/** show(FragmentManager) 用的 tag */
	public static final String TAG = "require_login";

	/**
	 * DialogFragment needs a public no-argument constructor so the framework can recreate it; the
	 * message travels in the arguments for the same reason.
	 */
	public RequireLoginDialogFragment() {
	}

	/**
	 * @param message 提示文字，为空时用默认的"您还没有登录，请先登录"
	 */
	public static RequireLoginDialogFragment newInstance(String message) {
		RequireLoginDialogFragment fragment = new RequireLoginDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 显示对话框，已经显示着一个时不再显示
	 * @param manager 宿主 Activity 的 getFragmentManager()
	 */
	public void show(FragmentManager manager) {
		// A null manager, or a fragment already registered under TAG, makes a second call a no-op.
		if (manager == null || manager.findFragmentByTag(TAG) != null) {
			return;
		}
		show(manager, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = null;
		Bundle args = getArguments();
		if (args != null) {
			message = args.getString(ARG_MESSAGE);
		}
		// A null or empty message falls back to the default text, whether it came from
		// newInstance(null) or no arguments were set.
		if (message == null || message.length() == 0) {
			message = "您还没有登录，请先登录";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goActivity(LoginActivity.class);
			}
		});
		builder.setNeutralButton("注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goActivity(RegisterActivity.class);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private void goActivity(Class<?> cls) {
		Activity activity = getActivity();
		// The host is read before the dismiss so it is still in hand afterwards; a finishing or
		// missing host gets no new screen.
		dismissAllowingStateLoss();
		if (activity != null && !activity.isFinishing()) {
			activity.startActivity(new Intent(activity, cls));
		}
	}
}
