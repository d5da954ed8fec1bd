package com.velvato.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的 ListView：Adapter 实现 PinnedSectionListAdapter，
 * isItemViewTypePinned 返回 true 的类型是分组标题。列表滚动时，当前分组的标题画在列表顶部，
 * 下一个标题上来时把它顶上去。吸顶的标题只是画出来的，点击落到下面的行上。
 */
public class PinnedSectionListView extends ListView {

	/** 带分组标题的 Adapter */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/** viewType 为 getItemViewType 返回的类型；返回 true 表示该类型的行是分组标题 */
		boolean isItemViewTypePinned(int viewType);
	}

	/** 上次画的吸顶标题及其类型，-1 表示没有 */
	private int pinnedType = -1;
	private View pinnedView;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedType = -1;
		pinnedView = null;
		super.setAdapter(adapter);
	}

	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof PinnedSectionListAdapter) {
			return (PinnedSectionListAdapter) adapter;
		}
		return null;
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int adapterPosition) {
		if (adapterPosition < 0 || adapterPosition >= adapter.getCount()) {
			return false;
		}
		return adapter.isItemViewTypePinned(adapter.getItemViewType(adapterPosition));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		PinnedSectionListAdapter adapter = getPinnedAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int headers = getHeaderViewsCount();
		int first = getFirstVisiblePosition() - headers;
		if (first < 0) {
			return;
		}
		if (first >= adapter.getCount()) {
			return;
		}
		// 第一个可见行所在分组的标题
		int section = first;
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		// 标题本身就是第一行且完全露出时不用再画
		View firstChild = getChildAt(0);
		if (section == first && firstChild.getTop() >= getPaddingTop()) {
			return;
		}

		// 每次都重新绑定，数据变了也能画出最新的标题；同类型时复用上次的 View
		int type = adapter.getItemViewType(section);
		pinnedView = adapter.getView(section, type == pinnedType ? pinnedView : null, this);
		pinnedType = type;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());

		// 下一个标题到达吸顶标题底部时把它往上推
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(adapter, first + i)) {
				View next = getChildAt(i);
				int bottom = getPaddingTop() + pinnedView.getMeasuredHeight();
				if (next.getTop() < bottom) {
					offset = next.getTop() - bottom;
				}
				break;
			}
		}

		int saved = canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
