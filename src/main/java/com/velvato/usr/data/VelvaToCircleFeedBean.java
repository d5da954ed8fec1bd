/*
 * Mutable feed post. Scalar fields have setters, while the picture, like and comment lists are
 * created with the object and exposed only through getters, so callers fill or edit each feed's
 * own lists in place.
 */
package com.velvato.usr.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子的一条动态。以 ArrayList 经 Intent 的 "feedbeans" 传递，所以可序列化。
 */
public class VelvaToCircleFeedBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long feedId;
	private String uri;
	private String nickName;
	private String headPath;
	private String content;
	private long time;
	/**
	 * The lists are created at declaration, so a fresh bean never returns null from its list
	 * getters, and default serialization writes them along with the rest of the post.
	 */
	private ArrayList<String> pictureList = new ArrayList<String>();
	private ArrayList<VelvaToCircleFeedLoveBean> loveList = new ArrayList<VelvaToCircleFeedLoveBean>();
	/**
	 * To keep newest-first order, insert at the front, for example add(0, comment), so index 0
	 * stays the latest comment.
	 */
	private ArrayList<VelvaToCircleCommentBean> commentList = new ArrayList<VelvaToCircleCommentBean>();// 评论，最新的在前

	public ArrayList<VelvaToCircleCommentBean> getCommentList() {
		return commentList;
	}

	public long getFeedId() {
		return feedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public ArrayList<String> getPictureList() {
		return pictureList;
	}

	public ArrayList<VelvaToCircleFeedLoveBean> getLoveList() {
		return loveList;
	}
}
