package com.velvato.common.widget;

/**
 * 为 SwipeMenuListView 的每一行创建侧滑菜单：在 create 里向 menu 加 SwipeMenuItem。
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
