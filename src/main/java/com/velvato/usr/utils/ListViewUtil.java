/*
 * Sets a ListView's height to the sum of its rows, so the list does not scroll on its own inside a
 * parent that scrolls.
 */
package com.velvato.usr.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView工具
 */
public final class ListViewUtil {

	private ListViewUtil() {
	}

	/**
	 * 按所有行的高度设置ListView的高度，使它放在ScrollView里时能完整显示（须在setAdapter之后调用）
	 * 
	 * @param listView
	 *            列表
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the first layout the width is 0, so rows are measured with no width limit. Once
		// laid out, rows are held to the content width.
		int width = listView.getWidth() - listView.getPaddingLeft()
				- listView.getPaddingRight();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Every row is inflated again with no convertView, so the cost grows with the
			// adapter's count.
			View item = adapter.getView(i, null, listView);
			// Rows inflated without a parent have no layout params, so defaults are supplied for
			// measure to use: match-parent width and wrap-content height.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, three rows of 50px with a 2px divider and
		// 4px padding top and bottom give 150 + 4 + 8 = 162. An empty adapter gives just the
		// padding.
		int height = totalHeight + listView.getDividerHeight()
				* Math.max(count - 1, 0) + listView.getPaddingTop()
				+ listView.getPaddingBottom();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
