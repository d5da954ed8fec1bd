/*
 * Mutable review bean passed whole between screens. ReviewsListAdapter reads nickname, timestep,
 * content and uri to build a row, and also uses uri as the stem of the avatar file name.
 */
package com.velvato.usr.data;

import java.io.Serializable;

/**
 * 用户之间的一条评价。经 Intent 的 "item" 传到评价详情，所以可序列化。
 */
public class ReviewsData implements Serializable {

	/**
	 * The fixed serialVersionUID keeps Intent round-trips working across builds as long as the
	 * field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int rid;// 评价id
	private String uri;// 评价人uri
	private String nickname;// 评价人昵称
	private String headPath;// 评价人头像路径
	private int certifiStatus;// 评价人认证状态
	private String content;// 评价内容
	/**
	 * ReviewsListAdapter passes this value to Util.ts2Date for display.
	 */
	private long timestep;// 评价时间

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestep() {
		return timestep;
	}

	public void setTimestep(long timestep) {
		this.timestep = timestep;
	}
}
