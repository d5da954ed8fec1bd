package com.velvato.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velvato.common.DialogStyle;
import com.velvato.common.R;

/**
 * 提示框：标题、一段文字，和“确定”（OK_CANCEL 样式时还有“取消”）。
 * 点任一按钮都关闭提示框，点“确定”后再调用 setOnOKClickListener 的监听器。
 * 标题、文字和样式存在 arguments 里，重建后仍然显示；监听器只存在本实例中。
 */
public class MessageDialog extends DialogFragment {
	private static final String ARG_STYLE = "style";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";

	private View.OnClickListener onOKClick;

	/** 系统重建时使用；样式为 OK_CANCEL */
	public MessageDialog() {
		setArguments(new Bundle());
	}

	public MessageDialog(DialogStyle style) {
		this();
		getArguments().putString(ARG_STYLE, style == null ? null : style.name());
	}

	public void setTitle(String title) {
		getArguments().putString(ARG_TITLE, title);
	}

	public void setMessage(String message) {
		getArguments().putString(ARG_MESSAGE, message);
	}

	public void setOnOKClickListener(View.OnClickListener onclick) {
		onOKClick = onclick;
	}

	private DialogStyle getStyle() {
		String name = getArguments().getString(ARG_STYLE);
		return name == null ? DialogStyle.OK_CANCEL : DialogStyle.valueOf(name);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);

		View view = inflater.inflate(R.layout.message_dialog, container, false);
		Bundle args = getArguments();

		TextView tvTitle = (TextView) view.findViewById(R.id.message_dialog_title);
		String title = args.getString(ARG_TITLE);
		if (title == null || title.length() == 0) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		TextView tvMessage = (TextView) view.findViewById(R.id.message_dialog_message);
		tvMessage.setText(args.getString(ARG_MESSAGE, ""));

		view.findViewById(R.id.message_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (onOKClick != null) {
					onOKClick.onClick(v);
				}
			}
		});

		View vCancel = view.findViewById(R.id.message_dialog_cancel);
		if (getStyle() == DialogStyle.OK) {
			vCancel.setVisibility(View.GONE);
		} else {
			vCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		return view;
	}
}
