/*
 * Shows a bottom-anchored list dialog whose rows come from a string array resource, with a
 * separate cancel item. Both constructors run the same order: window styling, then content, then
 * wiring. A tapped row is forwarded to an optional listener before the dialog closes.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvato.common.R;

import java.util.Arrays;
import java.util.List;

/**
 * 底部选择框，列出 R.array.file_chooser_items（我的文档、我的证书）。
 * 点一行先把点击交给 setOnDialogItemClickListener 的监听器（position 为数组下标），再关闭。
 */
public class FileChooserDialog extends Dialog {
	private ListView lv;
	private AdapterView.OnItemClickListener onDialogItemClick;

	public FileChooserDialog(Context context) {
		super(context);
		// Called before setContentView because it requests a window feature.
		setWindowStyle();
		// 与拍照/相册选择框同一个底部列表布局
		setContentView(R.layout.dialog_photo_chooser);
		initialize();
	}

	public FileChooserDialog(Context context, int theme) {
		super(context, theme);
		setWindowStyle();
		setContentView(R.layout.dialog_photo_chooser);
		initialize();
	}

	/** 必须在 setContentView 之前调用 */
	private void setWindowStyle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wnd = getWindow();
		wnd.setGravity(Gravity.BOTTOM);
		// The transparent window background lets the layout's own background show at the screen
		// bottom.
		wnd.setBackgroundDrawableResource(R.color.transparent);
		wnd.setWindowAnimations(R.style.menu_sheet_style);
	}

	private void initialize() {
		lv = (ListView) findViewById(R.id.lvItems);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener, a row tap only closes the dialog.
				if (onDialogItemClick != null) {
					onDialogItemClick.onItemClick(parent, view, position, id);
				}
				// Dismissed after the listener returns, so the listener runs while the dialog is
				// still showing.
				dismiss();
			}
		});

		findViewById(R.id.item_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Row positions follow the resource array's order, which is what listeners receive as
		// position.
		List<String> items = Arrays.asList(getContext().getResources().getStringArray(
				R.array.file_chooser_items));
		lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.row_sheet_item, items));
	}

	/**
	 * May be set after construction; the row handler reads the field at tap time.
	 */
	public void setOnDialogItemClickListener(AdapterView.OnItemClickListener onItemClick) {
		onDialogItemClick = onItemClick;
	}
}
