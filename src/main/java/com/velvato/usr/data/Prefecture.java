/*
 * Immutable listing entry set once through its five-argument constructor and read only through
 * getters.
 */
package com.velvato.usr.data;

/**
 * 招标专区的一条招标：发布人或单位、标题、投标数、截止时间和中标人。
 */
public class Prefecture {

	private String nameOrUnit;// 发布人或单位
	private String title;// 标题
	private int count;// 投标数
	/**
	 * A long count of milliseconds, unlike the string dates in Inviting and Compiler, so it can go
	 * straight to date formatting.
	 */
	private long time;// 投标截止时间（毫秒）
	private String bidderName;// 中标人

	public Prefecture(String nameOrUnit, String title, int count, long time,
			String bidderName) {
		super();
		this.nameOrUnit = nameOrUnit;
		this.title = title;
		this.count = count;
		this.time = time;
		this.bidderName = bidderName;
	}

	public String getNameOrUnit() {
		return nameOrUnit;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public long getTime() {
		return time;
	}

	public String getBidderName() {
		return bidderName;
	}
}
