/*
 * Text helpers: an empty test, a phone mask, and setup that turns an EditText into a read-only,
 * selectable display.
 */
package com.velvato.common.utils;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 各种文本的辅助工具类
 * 
 */
public final class TextUtil {

	/**
	 * @param text
	 *            文本
	 * @return 文本为空则返回true, 否则返回false
	 */
	public static boolean isEmpty(String text) {
		// Only null and "" count as empty; " " does not.
		return text == null || "".equals(text);
	}

	/**
	 * 把手机号的第4到第10位改成'*'
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return 改后的电话号码
	 */
	public static String maskPhoneNumber(String phoneNumber) {
		final char[] arr = phoneNumber.toCharArray();
		// Overwrites indices 3 to 9, seven chars, so "12345678901" becomes "123*******1"; input
		// shorter than 10 chars throws.
		Arrays.fill(arr, 3, 10, '*');
		return new String(arr);
	}

	/** 只读、单行显示（如标题） */
	public static final int INPUT_READ_ONLY_SINGLE_LINE = 0x02;
	/** 只读、多行显示（如描述） */
	public static final int INPUT_READ_ONLY_MULTI_LINE = 0x04;

	/**
	 * 把输入框设成只读的展示框：不弹键盘、不能修改，但文字可以选中复制。
	 * 
	 * @param editText
	 *            输入框
	 * @param id
	 *            输入框的控件id，输入框还没有id时设上
	 * @param type
	 *            INPUT_READ_ONLY_SINGLE_LINE 单行显示，超出部分以省略号结尾；
	 *            INPUT_READ_ONLY_MULTI_LINE 多行显示，按内容自动换行
	 */
	public static void setEdittextInputType(EditText editText, int id, int type) {
		if (editText == null) {
			return;
		}
		// A view that already has an id keeps it.
		if (editText.getId() == View.NO_ID) {
			editText.setId(id);
		}
		// Both branches call setInputType before the key listener is cleared below, because
		// setInputType installs a new listener. Only the multi-line bit is tested, so any other
		// value gives single-line.
		if ((type & INPUT_READ_ONLY_MULTI_LINE) != 0) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editText.setSingleLine(false);
			editText.setHorizontallyScrolling(false);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setSingleLine(true);
			editText.setEllipsize(android.text.TextUtils.TruncateAt.END);
		}
		// 去掉按键监听后不能再输入，文字仍可选中复制
		editText.setKeyListener(null);
		editText.setCursorVisible(false);
		editText.setTextIsSelectable(true);
	}
}
