/*
 * Plain holder for one chat group: its id, name, owner, expert and current members, filled through
 * setters. Only the id, name and members can be read back, because the owner and expert fields
 * have setters only. The member list starts out empty instead of null.
 */
package com.velvato.gstonechat.data;

import java.util.ArrayList;

/**
 * 聊天群：群id、名称、群主、专家和现有成员。
 */
public class ChatGroupInfo {

	private String groupId;// 群id
	private String groupName;// 群名称
	private String ownerId;// 群主id
	private String ownerName;// 群主名称
	private int expertId;// 专家id
	private String expertName;// 专家名称
	private ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();// 现有成员

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	/**
	 * 群里现有的成员。
	 */
	public ArrayList<MemberInfo> getExistMembers() {
		// Returns the list that is held here, so a caller that adds to it changes this group's
		// members.
		return members;
	}

	public void setMembers(ArrayList<MemberInfo> members) {
		// Keeps the given list itself, so a null here makes getExistMembers return null.
		this.members = members;
	}
}
