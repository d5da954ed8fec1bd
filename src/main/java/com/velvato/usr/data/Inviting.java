/*
 * Tender row built once through its constructor. Only isSave can change afterwards, through
 * setIsSave, so a list can switch one row's editing state without rebuilding the item.
 */
package com.velvato.usr.data;

/**
 * 招标管理“招标中”列表中的一条招标。
 */
public class Inviting {

	private String title;// 标题
	/**
	 * Milliseconds are held as text, so parse with Long.parseLong before formatting; for example,
	 * "1500000000000" becomes 1500000000000L.
	 */
	private String date;// 投标截止时间（毫秒数的字符串）
	private String endDate;// 公示截止时间（毫秒数的字符串）
	private int tenderId;// 招标id
	private int count;// 投标数
	private boolean isSave;// 该行是否处于编辑状态

	public Inviting(String title, String date, String endDate, int tenderId,
			int count, boolean isSave) {
		super();
		this.title = title;
		this.date = date;
		this.endDate = endDate;
		this.tenderId = tenderId;
		this.count = count;
		this.isSave = isSave;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public int getTenderId() {
		return tenderId;
	}

	public int getCount() {
		return count;
	}

	public boolean getIsSave() {
		return isSave;
	}

	public void setIsSave(boolean isSave) {
		this.isSave = isSave;
	}
}
