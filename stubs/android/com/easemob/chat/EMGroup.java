/*
 * Stand-in for the chat SDK (no registry serves it): a chat group as the chat server knows it:
 * id, name, owner and members. On the wire {"id", "name", "owner", "members": [...]}.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMGroup {
	private final String groupId;
	private String groupName;
	private String owner;
	private final List<String> members = new ArrayList<String>();

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	static EMGroup fromJson(JSONObject json) {
		EMGroup group = new EMGroup(json.optString("id"));
		group.groupName = json.optString("name", "");
		group.owner = json.optString("owner", "");
		JSONArray arr = json.optJSONArray("members");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				group.members.add(arr.optString(i));
			}
		}
		return group;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return Collections.unmodifiableList(members);
	}
}
