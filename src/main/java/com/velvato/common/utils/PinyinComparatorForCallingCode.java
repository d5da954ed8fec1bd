/*
 * Orders country calling codes for an indexed list: compare(o1, o2) hands off to the static
 * compare, which groups entries by sort letter with "#" last, then orders names inside a group
 * with a Chinese-locale Collator.
 */
package com.velvato.common.utils;

import com.velvato.common.data.CountryCallingCode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 国家区号按拼音首字母排序
 * 
 * 先比首字母，"#"（非字母开头）排在最后；首字母相同时按名称的中文排序规则比较。
 */
public class PinyinComparatorForCallingCode implements
		Comparator<CountryCallingCode> {

	/**
	 * One Collator per comparator, reused for every compare call during a sort.
	 */
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(CountryCallingCode o1, CountryCallingCode o2) {
		return compare(collator, o1.getSortLetters(), o1.getName(), o2.getSortLetters(), o2.getName());
	}

	/** 先比首字母（null 当作 "#"，排在最后），再按名称的中文排序规则比较；通讯录也用 */
	public static int compare(Collator collator, String l1, String n1, String l2, String n2) {
		l1 = l1 == null ? "#" : l1;
		l2 = l2 == null ? "#" : l2;
		// "A" against "B" is negative through String.compareTo, and "B" against "#" gives -1 so
		// "#" entries go last; when both letters are null they count as "#" and fall through to
		// the name comparison.
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		// Null names compare as empty strings, so they come first within their letter group.
		return collator.compare(n1 == null ? "" : n1, n2 == null ? "" : n2);
	}
}
