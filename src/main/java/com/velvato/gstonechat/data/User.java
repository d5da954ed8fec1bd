/*
 * Plain holder for a chat contact. The nick field has a getter but no setter in this class, so it
 * can be read but never assigned here.
 */
package com.velvato.gstonechat.data;

/**
 * 聊天联系人：用户名、昵称和通讯录索引字母。
 */
public class User {

	private String username;// 聊天用户名
	private String nick;// 昵称
	private String header;// 索引字母，"#" 表示非字母开头

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
