/*
 * Converts density-independent pixels to whole screen pixels using the display density of the
 * given context.
 */
package com.velvato.common.utils;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public final class UnitUtils {

	private UnitUtils() {
	}

	/**
	 * dp转px
	 * 
	 * @param context
	 *            上下文
	 * @param dpValue
	 *            dp值
	 * @return 按屏幕密度换算并四舍五入后的像素值
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest; for example 10.3dp at density 2.0 gives
		// 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}
}
