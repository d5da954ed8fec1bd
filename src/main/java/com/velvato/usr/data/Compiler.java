/*
 * One tender row whose two constructors fill different fields for different lists. The
 * title-date-id form leaves count, company and groupId at 0 or null, while the won-list form
 * leaves date null, so callers must use the getters that match the constructor they called.
 */
package com.velvato.usr.data;

/**
 * 招标管理列表（编辑中、流标、已中标）中的一条招标。
 */
public class Compiler {

	private String title;// 标题
	private String date;// 投标截止时间（毫秒数的字符串）
	private int tenderId;// 招标id
	private int count;// 投标数
	private String company;// 中标单位
	private long groupId;// 中标后的群聊id

	/**
	 * 编辑中、流标列表：标题、截止时间、招标id。
	 */
	public Compiler(String title, String date, int tenderId) {
		super();
		this.title = title;
		this.date = date;
		this.tenderId = tenderId;
	}

	/**
	 * 已中标列表：标题、招标id、投标数、中标单位、群聊id。
	 */
	public Compiler(String title, int tenderId, int count, String company,
			long groupId) {
		super();
		this.title = title;
		this.tenderId = tenderId;
		this.count = count;
		this.company = company;
		this.groupId = groupId;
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

	public String getCompany() {
		return company;
	}

	public long getGroupId() {
		return groupId;
	}
}
