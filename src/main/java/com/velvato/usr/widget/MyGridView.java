/*
 * A GridView that reports the full height of all its rows when measured, for use inside a
 * scrolling parent.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 或 ListView 中使用的 GridView：高度按全部内容测量，自身不滚动。
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加上最大高度，让 GridView 把所有行都测量进去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because the mode
		// takes the top two bits. Within that limit the grid measures every row.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
