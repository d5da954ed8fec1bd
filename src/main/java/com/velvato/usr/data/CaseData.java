/*
 * Mutable holder for one case entry whose time and description are both plain strings, set and
 * read through matching accessors.
 */
package com.velvato.usr.data;

/**
 * 专家的典型案例：时间和案例描述。
 */
public class CaseData {

	private String time;// 时间
	private String description;// 案例描述

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
