/*
 * Button layouts a dialog can use: confirm only, or confirm plus cancel.
 */
package com.velvato.common;

/**
 * MessageDialog 的按钮样式：OK 只有“确定”，OK_CANCEL 有“确定”和“取消”。
 */
public enum DialogStyle {
	OK,
	OK_CANCEL
}
