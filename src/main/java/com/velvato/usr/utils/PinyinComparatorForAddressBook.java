/*
 * Orders ContactInfo entries for the address book by passing their sort letters and names to the
 * shared calling-code comparison helper.
 */
package com.velvato.usr.utils;

import com.velvato.common.utils.PinyinComparatorForCallingCode;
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

	/**
	 * One Chinese-locale Collator is created per comparator and reused for every compare call.
	 */
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(ContactInfo o1, ContactInfo o2) {
		return PinyinComparatorForCallingCode.compare(collator, o1.getSortLetters(), o1.getName(),
				o2.getSortLetters(), o2.getName());
	}
}
