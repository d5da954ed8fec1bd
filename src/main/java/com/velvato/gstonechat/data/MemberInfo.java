/*
 * Plain data holder for one member of a group or grouping: its id, type, name, avatar path,
 * certification status and how it is drawn in a list. Every getter and setter passes the value
 * through unchecked. showType is the only field whose values are listed here.
 */
package com.velvato.gstonechat.data;

/**
 * 群成员 / 分组成员。
 */
public class MemberInfo {

	private String mid;// 成员id（uri）
	private int type;// 成员类型
	private String name;// 名称
	private String headPath;// 头像路径
	private int certifiStatus;// 认证状态
	private int showType;// 列表中的显示类型：0 小绿，1 添加，2 删除，3 空位

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
