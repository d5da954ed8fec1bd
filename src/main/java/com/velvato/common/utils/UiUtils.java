/*
 * Builds background drawables in code: makeShapDrawable makes a rounded rectangle from color and
 * dimension resources, and makeStateListDrawable makes a background that switches on press or
 * focus; the shapes can be passed into the state list.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 用代码生成控件背景
 */
public final class UiUtils {

	private UiUtils() {
	}

	/**
	 * 生成圆角矩形背景
	 * 
	 * @param context
	 *            上下文
	 * @param fillColorRes
	 *            填充色资源id
	 * @param strokeColorRes
	 *            描边颜色资源id，null表示不描边
	 * @param strokeWidthRes
	 *            描边宽度(dimen)资源id，null时描边宽1像素
	 * @param cornerRadiusRes
	 *            圆角半径(dimen)资源id
	 * @return 背景
	 */
	public static Drawable makeShapDrawable(Context context, int fillColorRes,
			Integer strokeColorRes, Integer strokeWidthRes, int cornerRadiusRes) {
		Resources res = context.getResources();
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// Resource values are read once here, so later changes to the resources do not affect this
		// drawable.
		drawable.setColor(res.getColor(fillColorRes));
		// getDimension returns pixels as a float, already converted from dp or sp.
		drawable.setCornerRadius(res.getDimension(cornerRadiusRes));
		// Without a stroke color no stroke is drawn and strokeWidthRes is ignored.
		if (strokeColorRes != null) {
			// getDimensionPixelSize rounds to whole pixels; with no width resource the stroke is 1
			// pixel whatever the screen density.
			int width = strokeWidthRes == null ? 1 : res
					.getDimensionPixelSize(strokeWidthRes);
			drawable.setStroke(width, res.getColor(strokeColorRes));
		}
		return drawable;
	}

	/**
	 * 生成按下时换背景的状态背景
	 * 
	 * @param normal
	 *            平常的背景
	 * @param pressed
	 *            按下（或获得焦点）时的背景
	 * @return 状态背景
	 */
	public static StateListDrawable makeStateListDrawable(Drawable normal,
			Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so pressed wins over focused,
		// and the empty set, which matches every state, must be added last or it would hide the
		// others.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}
}
