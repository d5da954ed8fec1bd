/*
 * Serializable value object for one like on a circle feed post: the liker's uri and display name,
 * read and written only through plain getters and setters.
 */
package com.velvato.usr.data;

import java.io.Serializable;

/**
 * 圈子动态的一个赞。随动态（VelvaToCircleFeedBean）序列化传递。
 */
public class VelvaToCircleFeedLoveBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;// 点赞人uri
	private String nickName;// 点赞人名称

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
}
