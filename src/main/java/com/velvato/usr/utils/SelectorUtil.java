/*
 * Builds, in code, a rounded green button background whose fill changes with the view's pressed
 * and enabled states.
 */
package com.velvato.usr.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 用代码生成按钮的状态背景
 */
public final class SelectorUtil {

	/** 主题绿色 */
	private static final int COLOR_NORMAL = 0xFF2DB77A;
	/** 按下时的深绿色 */
	private static final int COLOR_PRESSED = 0xFF23935F;
	/** 不可用时的灰色 */
	private static final int COLOR_DISABLED = 0xFFC8C8C8;
	/** 圆角半径(dp) */
	private static final float CORNER_DP = 4f;

	private SelectorUtil() {
	}

	/**
	 * 默认按钮背景：绿色圆角，按下时变深，不可用时变灰
	 * 
	 * @param context
	 *            上下文
	 * @return 状态背景
	 */
	public static StateListDrawable defBg(Context context) {
		// Converts the corner radius from dp to pixels, so 4dp at density 2.0 gives 8px.
		float radius = CORNER_DP
				* context.getResources().getDisplayMetrics().density;
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the disabled state must come
		// first and a disabled button stays gray even when pressed. The empty set matches every
		// state, so it must be last.
		drawable.addState(new int[] { -android.R.attr.state_enabled },
				round(COLOR_DISABLED, radius));
		drawable.addState(new int[] { android.R.attr.state_pressed },
				round(COLOR_PRESSED, radius));
		drawable.addState(new int[] {}, round(COLOR_NORMAL, radius));
		return drawable;
	}

	/**
	 * A new GradientDrawable is created on every call, so each background gets its own drawable.
	 */
	private static Drawable round(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}
}
