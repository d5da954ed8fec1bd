/*
 * Stand-in for the chat SDK (no registry serves it): the logged-in user's chat groups. The chat
 * server holds the groups (the app's backend creates them there); this side keeps a local copy per
 * user in memory. Server calls are synchronous on the calling thread.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMGroupManager {
	private static EMGroupManager instance;

	/** user name -> (group id -> group) */
	private final Map<String, Map<String, EMGroup>> localGroups = new HashMap<String, Map<String, EMGroup>>();

	private EMGroupManager() {
	}

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	private synchronized Map<String, EMGroup> local() {
		String user = EMChatManager.getInstance().currentUser();
		String key = user == null ? "" : user;
		Map<String, EMGroup> groups = localGroups.get(key);
		if (groups == null) {
			groups = new LinkedHashMap<String, EMGroup>();
			localGroups.put(key, groups);
		}
		return groups;
	}

	/** Makes the logged-in user's local groups current (they are kept in memory). */
	public void loadAllGroups() {
		local();
	}

	/** The local copy of a group, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		return local().get(groupId);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		if (group != null) {
			local().put(group.getGroupId(), group);
		}
	}

	/** The group as the server has it, or null when the server has no such group. */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		String[] session = EMChatManager.getInstance().session();
		try {
			JSONObject rsp = ChatHttp.get("group", "user", session[0], "token", session[1], "id", groupId);
			return EMGroup.fromJson(rsp.getJSONObject("group"));
		} catch (EaseMobException e) {
			if (e.getErrorCode() == 404) {
				return null;
			}
			EMChatManager.getInstance().checkConflict(e);
			throw e;
		} catch (JSONException e) {
			throw new EaseMobException(500, e.getMessage());
		}
	}

	/** Joins the logged-in user to a group on the server and keeps the group locally. */
	public void joinGroup(String groupId) throws EaseMobException {
		String[] session = EMChatManager.getInstance().session();
		try {
			JSONObject req = new JSONObject();
			req.put("user", session[0]);
			req.put("token", session[1]);
			req.put("id", groupId);
			JSONObject rsp = ChatHttp.post("group/join", req);
			createOrUpdateLocalGroup(EMGroup.fromJson(rsp.getJSONObject("group")));
		} catch (EaseMobException e) {
			EMChatManager.getInstance().checkConflict(e);
			throw e;
		} catch (JSONException e) {
			throw new EaseMobException(500, e.getMessage());
		}
	}

	/** The groups the logged-in user is a member of; they replace the local copies. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String[] session = EMChatManager.getInstance().session();
		List<EMGroup> groups = new ArrayList<EMGroup>();
		try {
			JSONObject rsp = ChatHttp.get("groups", "user", session[0], "token", session[1]);
			JSONArray arr = rsp.getJSONArray("groups");
			for (int i = 0; i < arr.length(); i++) {
				groups.add(EMGroup.fromJson(arr.getJSONObject(i)));
			}
		} catch (EaseMobException e) {
			EMChatManager.getInstance().checkConflict(e);
			throw e;
		} catch (JSONException e) {
			throw new EaseMobException(500, e.getMessage());
		}
		synchronized (this) {
			Map<String, EMGroup> local = local();
			local.clear();
			for (EMGroup g : groups) {
				local.put(g.getGroupId(), g);
			}
		}
		return groups;
	}
}
