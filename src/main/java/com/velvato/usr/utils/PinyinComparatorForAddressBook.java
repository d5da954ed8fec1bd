package com.velvato.usr.utils;

import com.velvato.usr.data.ContactInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 通讯录按拼音首字母排序
 * 
 * 先比首字母，"#"（非字母开头）排在最后；首字母相同时按名称的中文排序规则比较。
 */
public class PinyinComparatorForAddressBook implements Comparator<ContactInfo> {

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(ContactInfo o1, ContactInfo o2) {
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
