package com.velvato.usr.utils;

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
		newStrings = (String[]) list.toArray(new String[0]);
		// Orders case-insensitively: the string whose lower-cased form sorts first goes first. The
		// input list is copied into the array.
		Arrays.sort(newStrings, new Comparator<String>() {
			public int compare(String object1, String object2) {
				String[] arr = new String[] { object1.toLowerCase(),
						object2.toLowerCase() };
				Arrays.sort(arr);
				if (object1.equalsIgnoreCase(arr[0])) {
					return -1;
				} else if (arr[0].equalsIgnoreCase(arr[1])) {
					return 0;
				}
				return 1;
			}
		});
		// Arrays.asList gives a fixed-size list backed by the array, so add or remove throws.
		List<String> tempArrList = Arrays.asList(newStrings);
		return tempArrList;
	}
}
