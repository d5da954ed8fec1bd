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

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(CountryCallingCode o1, CountryCallingCode o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		String n1 = o1.getName() == null ? "" : o1.getName();
		String n2 = o2.getName() == null ? "" : o2.getName();
		return collator.compare(n1, n2);
	}
}
