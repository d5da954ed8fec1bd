/*
 * Sizes a swipeable pager to its tallest page when the parent leaves the height open; a fixed
 * height measures as in a plain ViewPager.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 工作室主页的 ViewPager：可左右滑动；高度为 wrap_content（例如放在 ScrollView 里）时，
 * 按最高的一页测量高度，固定高度或 match_parent 时与普通 ViewPager 相同。
 */
public class MyHomeViewPager extends ViewPager {

	public MyHomeViewPager(Context context) {
		super(context);
	}

	public MyHomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each page is measured at the pager's full width with no height limit, so pages 300 and
		// 450 px tall give an exact height of 450.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			int childWidthSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				if (child.getMeasuredHeight() > height) {
					height = child.getMeasuredHeight();
				}
			}
			// With no pages, or only pages that measure 0 tall, the original height spec passes
			// through unchanged.
			if (height > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
						MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
