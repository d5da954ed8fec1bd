/*
 * Three independent string helpers: a case-insensitive sort of a list, full-width to half-width
 * conversion, and truncation with a trailing "..."; none of them keeps state.
 */
package com.velvato.common.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StringUtil {
	
	/**
	 * 字符串字典序
	 * 
	 * @param list
	 *            传入ArrayList
	 * @return 传出ArrayList
	 */
	public List<String> ZiDianOrder(List<String> list) {
		String[] newStrings = null;
		newStrings = list.toArray(new String[0]);
		// Compares lowercased copies: strings equal ignoring case give 0, otherwise the one that
		// comes first after lowercasing goes first. For example, ["b","A","a"] becomes
		// ["A","a","b"], and the tied pair keeps its input order because object sorting is stable.
		Arrays.sort(newStrings, new Comparator<String>() {
			public int compare(String object1, String object2) {
				String[] arr = new String[] { object1.toLowerCase(),
						object2.toLowerCase() };
				Arrays.sort(arr);
				if (arr[0].equalsIgnoreCase(arr[1])) {
					return 0;
				} else if (object1.equalsIgnoreCase(arr[0])) {
					return -1;
				}
				return 1;
			}
		});
		// The list is fixed-size and backed by the array, so add or remove throws.
		return Arrays.asList(newStrings);
	}

	/**
	 * 全角字符转半角字符
	 * 
	 * 全角空格转成半角空格，其余全角ASCII字符（！到～）转成对应的半角字符，例如"ＡＢ，１"转成"AB,1"。
	 * 中文字符不变。
	 * 
	 * @param input
	 *            原字符串
	 * @return 转换后的字符串，null时返回""
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Shifts the char down by 0xFEE0, so U+FF21 'Ａ' becomes 0x41 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * 截取前6个字符，超出部分以"..."代替
	 * 
	 * @param str
	 *            原字符串
	 * @return 截取后的字符串，null时返回""
	 */
	public static String subStringForSix(String str) {
		return subStringForNum(str, 6);
	}

	/**
	 * 截取前num个字符，超出部分以"..."代替，例如("北京市朝阳区律师事务所", 6)得到"北京市朝阳区..."
	 * 
	 * @param str
	 *            原字符串
	 * @param num
	 *            保留的字符数
	 * @return 截取后的字符串，null时返回""
	 */
	public static String subStringForNum(String str, int num) {
		if (str == null) {
			return "";
		}
		// A negative num returns str whole, and num 0 turns a non-empty string into just "...".
		if (num < 0 || str.length() <= num) {
			return str;
		}
		return str.substring(0, num) + "...";
	}
}
