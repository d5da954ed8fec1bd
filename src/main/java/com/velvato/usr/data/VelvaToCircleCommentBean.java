/*
 * Serializable comment bean whose fields are all Strings or longs, so default serialization
 * carries it inside its feed's comment list with nothing extra.
 */
package com.velvato.usr.data;

import java.io.Serializable;

/**
 * 圈子动态的一条评论。随动态（VelvaToCircleFeedBean）序列化传递。
 */
public class VelvaToCircleCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;// 评论人uri
	private String nickName;// 评论人名称
	private String content;// 评论内容
	private long time;// 评论时间（毫秒）
	/**
	 * Test against 0 to choose a plain comment or a reply; for example, 0 is a direct comment and
	 * 57 is a reply to comment 57.
	 */
	private long destination;// 回复的评论id，0 表示直接评论动态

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

	public long getDestination() {
		return destination;
	}

	public void setDestination(long destination) {
		this.destination = destination;
	}
}
