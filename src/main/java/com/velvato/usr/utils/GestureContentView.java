/*
 * Square container for a single GestureDrawline. It builds the drawline with the given mode,
 * password and callback, sizes it as a square, centres it horizontally, and forwards
 * clearDrawlineState to it.
 */
package com.velvato.usr.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 手势密码控件：正方形的九宫格，放进指定的容器中使用
 */
public class GestureContentView extends ViewGroup {

	private final GestureDrawline gestureDrawline;

	/**
	 * @param context
	 *            上下文
	 * @param isVerify
	 *            true校验模式（与passWord比较），false输入模式
	 * @param passWord
	 *            校验模式下的密码（GesturePassword.getGesturePassword的值）
	 * @param callBack
	 *            结果回调
	 */
	public GestureContentView(Context context, boolean isVerify,
			String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord,
				callBack);
		addView(gestureDrawline);
	}

	/**
	 * 放进容器：容器中原来的手势控件会先移除，宽度占满容器，高度与宽度相同
	 * 
	 * @param parent
	 *            容器
	 */
	public void setParentView(ViewGroup parent) {
		// The loop walks backwards, so removing a child does not shift the indexes still to be
		// visited. Only other GestureContentView instances are removed.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child instanceof GestureContentView && child != this) {
				parent.removeViewAt(i);
			}
		}
		// Adding is skipped when this view is already in parent, so calling setParentView twice
		// does not add it twice.
		if (getParent() != parent) {
			parent.addView(this, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 延时清除连线，清除后可以重新画
	 * 
	 * @param delayTime
	 *            延时（毫秒），0表示立即清除
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int size = width;
		// The square side is the full width unless a bounded height is smaller. Example: width
		// 1080 with AT_MOST 900 gives a 900 square child, while this view measures 1080 by 900.
		if (heightMode != MeasureSpec.UNSPECIFIED && heightSize > 0
				&& heightSize < size) {
			size = heightSize;
		}
		int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		gestureDrawline.measure(childSpec, childSpec);
		setMeasuredDimension(width, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = gestureDrawline.getMeasuredWidth();
		// This centres the square: with width 1080 and side 900, the child spans x from 90 to 990.
		int left = (r - l - size) / 2;
		gestureDrawline.layout(left, 0, left + size, size);
	}
}
