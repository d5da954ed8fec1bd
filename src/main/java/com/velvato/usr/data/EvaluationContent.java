/*
 * Mutable record of one rating given to an expert, with accessors and a toString that prints every
 * field for logging.
 */
package com.velvato.usr.data;

/**
 * 对专家的一条评价：评价人、内容、时间、星级和所咨询的问题。
 */
public class EvaluationContent {

	private String userName;// 评价人名称
	private String content;// 评价内容
	private long timestamp;// 评价时间（毫秒）
	/**
	 * A whole number of stars, so a half-star value taken from a RatingBar must be rounded before
	 * it is stored.
	 */
	private int ratingbarData;// 星级
	private String question;// 所咨询的问题

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public int getRatingbarData() {
		return ratingbarData;
	}

	public void setRatingbarData(int ratingbarData) {
		this.ratingbarData = ratingbarData;
	}

	public String getQuestion() {
		return question;
	}

	@Override
	public String toString() {
		return "EvaluationContent [userName=" + userName + ", content="
				+ content + ", timestamp=" + timestamp + ", ratingbarData="
				+ ratingbarData + ", question=" + question + "]";
	}
}
