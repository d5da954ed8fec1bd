/*
 * Shows a list of chat groups, where each row has the group name, member names and member count.
 * The two load methods build ChatGroupInfo items from group-list JSON, with parseGroup reading
 * each object and calling formatGroupName when the group name is empty. The parsed items then
 * replace the adapter's list in place. getView reads that same list by position, so callers must
 * call notifyDataSetChanged after load.
 */
package com.velvato.gstonechat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.gstonechat.R;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天群列表。每行显示群名称、成员名字和人数；没有群名称时用成员名字组成群名称。
 * 数据可以直接给出，也可以由群列表接口的 JSON（gi 群id，gn 群名称，oi/on 群主，
 * ei/en 专家，mb 成员数组：i 成员id，t 类型，n 名字）解析。
 */
public class ChatGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChatGroupInfo> list;

	public ChatGroupAdapter(Context context, List<ChatGroupInfo> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		// A non-null list is kept by reference, so a later load clears and refills the caller's
		// own list.
		this.list = list == null ? new ArrayList<ChatGroupInfo>() : list;
	}

	/**
	 * 由群列表 JSON 生成适配器
	 */
	public static ChatGroupAdapter load(Context context, JSONArray arr) throws JSONException {
		ChatGroupAdapter adapter = new ChatGroupAdapter(context, new ArrayList<ChatGroupInfo>());
		adapter.load(arr);
		return adapter;
	}

	/**
	 * 用群列表 JSON 替换现有数据（调用者随后 notifyDataSetChanged）。
	 * 某一项缺少 gi、mb 或成员缺少 i、t 时抛出 JSONException，现有数据不变。
	 */
	public void load(JSONArray arr) throws JSONException {
		List<ChatGroupInfo> groups = new ArrayList<ChatGroupInfo>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				groups.add(parseGroup(arr.getJSONObject(i)));
			}
		}
		// The list is cleared and refilled, not reassigned, so any list shared through the
		// constructor sees the new data.
		list.clear();
		list.addAll(groups);
	}

	private static ChatGroupInfo parseGroup(JSONObject obj) throws JSONException {
		ChatGroupInfo item = new ChatGroupInfo();
		item.setGroupId(obj.getString("gi"));
		item.setOwnerId(obj.optString("oi"));
		// optInt and optString return 0 and an empty string for missing keys, so only gi and mb
		// are required.
		item.setExpertId(obj.optInt("ei"));
		item.setGroupName(obj.optString("gn"));
		item.setOwnerName(obj.optString("on"));
		item.setExpertName(obj.optString("en"));

		ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
		JSONArray memberArr = obj.getJSONArray("mb");
		for (int j = 0; j < memberArr.length(); j++) {
			JSONObject memberObj = memberArr.getJSONObject(j);
			MemberInfo member = new MemberInfo();
			member.setMid(memberObj.getString("i"));
			member.setType(memberObj.getInt("t"));
			member.setName(memberObj.optString("n"));
			members.add(member);
		}
		item.setMembers(members);

		// A missing gn comes back as an empty string rather than null, so the length check is what
		// triggers the fallback name.
		if (item.getGroupName() == null || item.getGroupName().length() == 0) {
			item.setGroupName(formatGroupName(members));
		}
		return item;
	}

	/**
	 * 没有群名称时的名称：只有一个成员时是当前用户的名字，否则是除当前用户外成员名字，以空格分开
	 */
	private static String formatGroupName(List<MemberInfo> members) {
		AppUser user = AppContext.getCurrentUser();
		// With a single member, the current user's name is returned whenever a user exists,
		// whatever that member's mid is.
		if (members.size() == 1) {
			return user == null ? members.get(0).getName() : user.getName();
		}
		// With no current user, mid is null and equals never matches, so every member's name is
		// used.
		String mid = user == null ? null : user.getMid();
		StringBuffer nickBuf = new StringBuffer();
		for (MemberInfo member : members) {
			// For members with mids 1, 2 and 3 named A, B and C, and current user mid 2, the
			// result is "A C".
			if (member.getMid() != null && member.getMid().equals(mid)) {
				continue;
			}
			if (nickBuf.length() > 0) {
				nickBuf.append(" ");
			}
			nickBuf.append(member.getName());
		}
		return nickBuf.toString();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatGroupInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever load reorders or replaces items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(android.R.id.icon);
			holder.tvName = (TextView) convertView.findViewById(android.R.id.title);
			holder.tvMembers = (TextView) convertView.findViewById(android.R.id.text1);
			holder.tvCount = (TextView) convertView.findViewById(android.R.id.text2);
			// The drawable from the inflated layout is saved so that each bind resets a recycled
			// row to it.
			holder.defaultAvatar = holder.ivAvatar.getDrawable();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatGroupInfo item = list.get(position);
		// Names and count come from getExistMembers, so a null result shows an empty member line
		// and "0人".
		ArrayList<MemberInfo> members = item.getExistMembers();
		StringBuffer names = new StringBuffer();
		if (members != null) {
			for (MemberInfo member : members) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(member.getName());
			}
		}
		holder.tvName.setText(item.getGroupName());
		holder.tvMembers.setText(names.toString());
		holder.tvCount.setText((members == null ? 0 : members.size()) + "人");
		holder.ivAvatar.setImageDrawable(holder.defaultAvatar);
		return convertView;
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvMembers;
		TextView tvCount;
		Drawable defaultAvatar;
	}

}
