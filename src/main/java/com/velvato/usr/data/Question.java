package com.velvato.usr.data;

public class Question {

	public String title;
	public int qid;
	public String content;
	public long timestamp;
	public String mediaUrl;
	public int expertId;
	public String userName;
	
	/**
	 * title is not set here and stays null. ei fills expertId and un fills userName.
	 */
	public Question(int qid, String content, long timestamp, int ei, String un, String mediaUrl) {
		this.qid = qid;
		this.content = content;
		this.timestamp = timestamp;
		this.mediaUrl = mediaUrl;
		this.expertId = ei;
		this.userName = un;
	}
}
