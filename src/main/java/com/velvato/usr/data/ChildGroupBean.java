/*
 * Mutable group record linking an id and a name to its MemberInfo members. The getter returns the
 * stored list itself, so changes made through it change the group.
 */
package com.velvato.usr.data;

import com.velvato.gstonechat.data.MemberInfo;

import java.util.List;

/**
 * 客户子分组：分组id、名称和成员。
 */
public class ChildGroupBean {

	private String id;// 分组id
	private String name;// 分组名称
	private List<MemberInfo> mMemberInfoList;// 分组成员

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MemberInfo> getmMemberInfoList() {
		return mMemberInfoList;
	}

	public void setmMemberInfoList(List<MemberInfo> mMemberInfoList) {
		this.mMemberInfoList = mMemberInfoList;
	}
}
