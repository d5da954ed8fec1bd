/*
 * Forwards the three standard View constructors to EditTextWithDelete and adds no behavior of its
 * own.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvato.common.widget.EditTextWithDelete;

/**
 * 带清除按钮的搜索输入框，与 common 的 EditTextWithDelete 相同。
 */
public class ClearEditText extends EditTextWithDelete {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
