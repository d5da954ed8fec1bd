/*
 * Mutable rating record matching one cached row; its fields start at 0 or null and are filled
 * through setters.
 */
package com.velvato.usr.data;

/**
 * 专家收到的一条评价：评价人、星级、内容和时间。本地缓存在 reviews 表（见 db.Reviews）。
 */
public class ReviewInfo {

	private int id;// 本地记录id
	private String name;// 评价人名称
	/**
	 * A whole count of stars, so a fractional value from a RatingBar must be rounded before it is
	 * stored.
	 */
	private int stars;// 星级
	private String content;// 评价内容
	private long timestamp;// 评价时间

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
