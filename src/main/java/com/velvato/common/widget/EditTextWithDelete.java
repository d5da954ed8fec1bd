/*
 * Extends EditText so its right compound drawable acts as a clear button. Focus changes and text
 * changes both re-evaluate whether the icon is shown. A touch released over the icon's area
 * empties the field.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvato.common.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点一下清空内容。
 * 布局里设置了 drawableRight 时用它作清除图标，否则用 R.drawable.edit_text_with_delete_clear。
 */
public class EditTextWithDelete extends EditText {

	private Drawable deleteDrawable;
	private boolean hasFocus;

	public EditTextWithDelete(Context context) {
		super(context);
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable, so an icon set in the layout is reused as the clear
		// button.
		deleteDrawable = getCompoundDrawables()[2];
		if (deleteDrawable == null) {
			deleteDrawable = getResources().getDrawable(R.drawable.edit_text_with_delete_clear);
		}
		// setCompoundDrawables uses the drawable's bounds as given, so they are set once here to
		// its intrinsic size.
		deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(),
				deleteDrawable.getIntrinsicHeight());
		// Seeds the focus state, since onFocusChanged only reports later changes.
		hasFocus = isFocused();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the clear below, so emptying the field hides
				// the icon.
				updateDeleteIcon();
			}
		});
		updateDeleteIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Cached because onFocusChanged is the point where focus changes are delivered to this
		// view.
		hasFocus = focused;
		updateDeleteIcon();
	}

	/** 有焦点且有内容时才显示清除图标 */
	private void updateDeleteIcon() {
		if (deleteDrawable == null) {
			// 父类构造过程中 setText 会触发到这里，此时还没初始化
			return;
		}
		boolean visible = hasFocus && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; left, top and bottom drawables are passed back unchanged.
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? deleteDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only while the icon is showing, meaning the view is focused and has text.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			// 点在右侧图标所在的区域内（含右内边距）就清空
			int iconLeft = getWidth() - getPaddingRight()
					- deleteDrawable.getBounds().width();
			// For a 300-pixel-wide field with 10 pixels of right padding and a 40-pixel icon,
			// releases at x >= 250 clear the text.
			if (event.getX() >= iconLeft) {
				setText("");
			}
		}
		// The event still reaches EditText, so normal cursor and focus handling continue after a
		// clear.
		return super.onTouchEvent(event);
	}
}
