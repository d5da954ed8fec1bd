/*
 * Immutable pair of case text and a millisecond timestamp, fixed by the constructor and without
 * setters.
 */
package com.velvato.usr.data;

/**
 * 典型案例列表项：内容和时间戳（毫秒）。
 */
public class TypicalCase {

	private String content;// 案例内容
	private long timewstamp;// 时间戳（毫秒）

	public TypicalCase(String content, long timewstamp) {
		super();
		this.content = content;
		this.timewstamp = timewstamp;
	}

	public String getContent() {
		return content;
	}

	public long getTimewstamp() {
		return timewstamp;
	}
}
