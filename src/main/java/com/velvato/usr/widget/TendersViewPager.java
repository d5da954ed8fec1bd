/*
 * Works as a plain ViewPager, except that an IllegalArgumentException thrown while it decides
 * whether to intercept a touch is printed and treated as not intercepting.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 标书管理页的 ViewPager：可左右滑动切换，触摸分发中的异常只打印，不让页面崩溃。
 */
public class TendersViewPager extends ViewPager {

	public TendersViewPager(Context context) {
		super(context);
	}

	public TendersViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// 多点触控时 pointerIndex 越界
			e.printStackTrace();
			// Returning false lets the touch go on to the pages.
			return false;
		}
	}
}
