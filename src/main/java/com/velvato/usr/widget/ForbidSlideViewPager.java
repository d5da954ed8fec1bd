/*
 * A ViewPager whose swipe paging stays off until setIsCanSlide(true) is called. While the flag is
 * false, both touch handlers return false, so the pager neither intercepts nor consumes touches.
 * Touch dispatch is wrapped so an exception from the normal pager handling is printed and the
 * event is reported as unhandled.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ForbidSlideViewPager extends ViewPager {
	private boolean mIsCanSlide = false;

	public ForbidSlideViewPager(Context context) {
		super(context);
	}

	public ForbidSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsCanSlide(boolean isCanSlide) {
		this.mIsCanSlide = isCanSlide;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsCanSlide) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mIsCanSlide) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/** Swallows exceptions thrown while dispatching touch events. **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			ret = super.dispatchTouchEvent(ev);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
