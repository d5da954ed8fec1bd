/*
 * Only forwards its three constructors to MyAwardsHorizontalScrollView and overrides nothing, so
 * every method and callback it has is inherited unchanged and layouts can use it under this name.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvato.common.widget.MyAwardsHorizontalScrollView;

/**
 * 标书图片横向滑动条（图片、证照缩略图），与 MyAwardsHorizontalScrollView 相同。
 * initDatas(adapter, count) 生成条目，OnItemClickListener 回调点击的条目下标。
 */
public class MyHorizontalScrollView extends MyAwardsHorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
