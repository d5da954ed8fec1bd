package com.velvato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滑动的图片条：initDatas 用 Adapter 的 getView 生成前 count 个条目并横向排开，
 * 点击条目时回调 OnItemClickListener（带条目下标）。
 * 布局里可以给它放一个 LinearLayout 作为容器，没有时自动创建。
 */
public class MyAwardsHorizontalScrollView extends HorizontalScrollView {

	/** 条目点击回调，pos 是条目在 Adapter 中的下标 */
	public interface OnItemClickListener {
		void onClick(View view, int pos);
	}

	private OnItemClickListener onItemClickListener;
	private ViewGroup container;

	public MyAwardsHorizontalScrollView(Context context) {
		super(context);
	}

	public MyAwardsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAwardsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * 用 adapter 重新生成全部条目，替换原有内容。count 超过 adapter 的条目数时按 adapter 的算。
	 */
	public void initDatas(Adapter adapter, int count) {
		ViewGroup box = getContainer();
		box.removeAllViews();
		if (adapter == null) {
			return;
		}
		int n = Math.min(count, adapter.getCount());
		for (int i = 0; i < n; i++) {
			View item = adapter.getView(i, null, box);
			final int pos = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 监听器在点击时读取，所以 initDatas 之后再设置也有效
					if (onItemClickListener != null) {
						onItemClickListener.onClick(v, pos);
					}
				}
			});
			box.addView(item);
		}
		scrollTo(0, 0);
	}

	private ViewGroup getContainer() {
		if (container == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
				container = (ViewGroup) getChildAt(0);
			} else {
				LinearLayout box = new LinearLayout(getContext());
				box.setOrientation(LinearLayout.HORIZONTAL);
				addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
				container = box;
			}
		}
		return container;
	}
}
