package com.velvato.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velvato.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现账号输入框下方弹出的历史账号列表：addItems 加入账号，shoAsDropDown 在输入框下方显示，
 * 点一行回调 setOnItemClickListener 的监听器（parent.getItemAtPosition 取到账号字符串）。
 */
public class WithDrawPopwindow extends PopupWindow {

	private ListView listView;
	private ArrayAdapter<String> adapter;
	private List<String> items = new ArrayList<String>();

	public WithDrawPopwindow(Activity context) {
		super(context);
		listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, R.layout.row_sheet_item, items);
		listView.setAdapter(adapter);

		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				R.color.widget_sheet_bg)));
		// 不抢输入框的焦点，点外面关闭
		setFocusable(false);
		setOutsideTouchable(true);
	}

	public void addItems(List<String> accounts) {
		if (accounts != null) {
			items.addAll(accounts);
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** 在 anchor 正下方显示，宽度与 anchor 相同；没有账号时不显示 */
	public void shoAsDropDown(View anchor) {
		if (items.isEmpty() || isShowing()) {
			return;
		}
		setWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}

	public void disMiss() {
		if (isShowing()) {
			dismiss();
		}
	}
}
