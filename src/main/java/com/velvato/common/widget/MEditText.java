/*
 * Extends EditText so its right compound drawable becomes a tappable tip icon that fires a
 * callback instead of moving the cursor. Touches are split by x position: the icon's strip is
 * consumed here, and everything else goes to EditText.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvato.common.R;

/**
 * 右侧带提示图标的输入框：点图标时调用 call 回调（例如弹出说明），点其他地方照常输入。
 * 布局里设置了 drawableRight 时用它作图标，否则用 R.drawable.m_edit_text_tip。
 */
public class MEditText extends EditText {

	/** 点击右侧提示图标时的回调 */
	public interface ICallBack {
		void call();
	}

	/** 由使用者直接赋值；为 null 时点图标什么也不做 */
	public ICallBack call;

	public MEditText(Context context) {
		super(context);
		init();
	}

	public MEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; a layout-supplied one is kept as the icon.
		Drawable[] drawables = getCompoundDrawables();
		if (drawables[2] == null) {
			Drawable tip = getResources().getDrawable(R.drawable.m_edit_text_tip);
			// Bounds must be set because setCompoundDrawables uses them as given.
			tip.setBounds(0, 0, tip.getIntrinsicWidth(), tip.getIntrinsicHeight());
			setCompoundDrawables(drawables[0], drawables[1], tip, drawables[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable tip = getCompoundDrawables()[2];
		// The icon strip runs from the icon's left edge to the view's right edge, including the
		// right padding.
		if (tip != null && event.getX() >= getWidth() - getPaddingRight()
				- tip.getBounds().width()) {
			// 图标区域的触摸不交给输入框，抬起时回调
			if (event.getAction() == MotionEvent.ACTION_UP && call != null) {
				call.call();
			}
			// Every action in the strip is consumed, not just the release, so touching the icon
			// never places the cursor or focuses the field.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
