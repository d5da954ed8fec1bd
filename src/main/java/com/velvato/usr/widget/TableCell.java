/*
 * Plain mutable holder with public fields; nothing here checks that type matches the class of
 * value.
 */
package com.velvato.usr.widget;

/**
 * TableRowView 的一个单元格：type 0 为文字（value 显示为字符串），type 1 为图片（value 为 Integer 资源 id）。
 * width 和 height 直接用作单元格的布局宽高（像素或 LayoutParams 常量）。
 */
public class TableCell {
	public Object value;
	public int width;
	public int height;
	public int type;

	public TableCell(Object value, int width, int height, int type) {
		this.value = value;
		this.width = width;
		this.height = height;
		this.type = type;
	}
}
