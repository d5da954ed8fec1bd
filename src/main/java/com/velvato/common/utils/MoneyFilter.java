/*
 * Checks each edit of a money field by building the text the field would hold after the edit, then
 * accepting it, rewriting it or undoing it as a whole.
 */
package com.velvato.common.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入限制
 * 
 * 只能输入数字和一个小数点，小数点后最多两位，整数部分最多8位，不能以多个0开头；
 * 开头输入小数点时自动补成"0."。
 */
public class MoneyFilter implements InputFilter {

	/** 小数位数上限 */
	private static final int DECIMAL_DIGITS = 2;
	/** 整数位数上限 */
	private static final int INTEGER_DIGITS = 8;

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// result is the whole field after the edit: the kept text before dstart, the inserted
		// source, then the kept text after dend.
		String input = source.subSequence(start, end).toString();
		String result = dest.subSequence(0, dstart) + input
				+ dest.subSequence(dend, dest.length());
		// Clearing the field is always allowed.
		if (result.length() == 0) {
			return null;
		}
		// Only when the whole field would be "." is the typed dot replaced with "0."; typing "."
		// after "5" gives "5.", which isValid accepts.
		if (".".equals(result)) {
			// 只输入了小数点
			return "0.";
		}
		// Returning null keeps the edit. Otherwise the text being replaced is returned, which
		// undoes the edit: typing "3" at the end of "12.45" is refused, and so is deleting the "0"
		// of "0.5", because ".5" has no integer part.
		if (isValid(result)) {
			return null;
		}
		// 不合法的输入整体拒绝
		return dest.subSequence(dstart, dend);
	}

	private static boolean isValid(String text) {
		int dot = text.indexOf('.');
		// Two dots have different first and last indexes, so "1.2.3" is rejected.
		if (dot != text.lastIndexOf('.')) {
			return false;
		}
		String intPart = dot < 0 ? text : text.substring(0, dot);
		String decPart = dot < 0 ? "" : text.substring(dot + 1);
		// "123456789" has 9 integer digits and ".5" has none, so both are rejected; "5." has an
		// empty decimal part and passes.
		if (intPart.length() == 0 || intPart.length() > INTEGER_DIGITS
				|| decPart.length() > DECIMAL_DIGITS) {
			return false;
		}
		// Only ASCII digits count, so signs, spaces and full-width digits are refused.
		for (int i = 0; i < intPart.length(); i++) {
			if (intPart.charAt(i) < '0' || intPart.charAt(i) > '9') {
				return false;
			}
		}
		for (int i = 0; i < decPart.length(); i++) {
			if (decPart.charAt(i) < '0' || decPart.charAt(i) > '9') {
				return false;
			}
		}
		// "00"、"012"这样的整数部分不允许
		return !(intPart.length() > 1 && intPart.charAt(0) == '0');
	}
}
