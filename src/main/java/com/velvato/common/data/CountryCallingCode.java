/*
 * Plain holder pairing a country or region name with its calling code and the pinyin first letter
 * used to sort or group the list.
 */
package com.velvato.common.data;

/**
 * 国家或地区的电话区号。
 */
public class CountryCallingCode {

	private String name;// 国家或地区名称
	private String code;// 区号
	private String sortLetters;// 名称拼音首字母

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
