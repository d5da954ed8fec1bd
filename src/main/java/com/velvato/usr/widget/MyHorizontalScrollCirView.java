/*
 * Adds no behaviour of its own: each constructor hands its arguments straight to the matching
 * MyAwardsHorizontalScrollView constructor, so layouts can name this widget separately and it
 * works exactly as its parent class.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvato.common.widget.MyAwardsHorizontalScrollView;

/**
 * 新朋友头像横向滑动条（圆形头像），与 MyAwardsHorizontalScrollView 相同。
 * initDatas(adapter, count) 生成条目，OnItemClickListener 回调点击的条目下标。
 */
public class MyHorizontalScrollCirView extends MyAwardsHorizontalScrollView {

	public MyHorizontalScrollCirView(Context context) {
		super(context);
	}

	public MyHorizontalScrollCirView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollCirView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
