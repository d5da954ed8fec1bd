/*
 * Plain holder for one circle notification about a feed post: who acted, on which feed, what they
 * wrote, when, and whether it has been read. It has no logic of its own; every field is a simple
 * getter and setter pair. Several int fields stand for flags or types, as the field comments say,
 * so callers compare numbers instead of booleans or enums.
 */
package com.velvato.common.data;

/**
 * 圈子通知：别人对我的动态的评论或点赞（通知类型 15）。
 */
public class CircleNotice {

	private int commentType;// 0 评论，1 点赞
	private long feedId;// 动态id
	/**
	 * Read state is an int, not a boolean, so it is checked by number.
	 */
	private int hasRead;// 是否已读
	private int notifyType;// 通知类型
	private String uri;// 评论人uri
	private String feedContent;// 动态内容
	private long commentTime;// 评论时间
	private String name;// 评论人名称
	private String commentContent;// 评论内容
	/**
	 * This is the receiving user's uri, separate from uri, which belongs to the person who
	 * commented.
	 */
	private String currentUserUri;// 当前用户uri
	private String headPath;// 评论人头像路径
	/**
	 * The commenter's certification state is a number whose values are not spelled out in this
	 * class.
	 */
	private int certifiStatus;// 评论人认证状态

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public long getFeedId() {
		return feedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getFeedContent() {
		return feedContent;
	}

	public void setFeedContent(String feedContent) {
		this.feedContent = feedContent;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCurrentUserUri() {
		return currentUserUri;
	}

	public void setCurrentUserUri(String currentUserUri) {
		this.currentUserUri = currentUserUri;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public int getCertifiStatus() {
		return certifiStatus;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}
}
