package com.velvato.gstonechat.util;

import com.velvato.common.context.AppContext;
import com.velvato.gstonechat.data.MemberInfo;

import java.util.List;

/**
 * 聊天相关的通用方法
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * 没有群名称时用成员名拼出群名称
	 * 
	 * 只有一个成员时用他的名称；多个成员时用当前用户以外的成员名称，以空格分隔。
	 * 
	 * @param members
	 *            群成员
	 * @return 群名称，没有成员时返回""
	 */
	public static String formatGroupName(List<MemberInfo> members) {
		if (members == null || members.isEmpty()) {
			return "";
		}
		// With a single member, that name is used even if it belongs to the current user.
		if (members.size() == 1) {
			String name = members.get(0).getName();
			return name == null ? "" : name;
		}
		// When nobody is logged in, mid stays null and no member is left out.
		String mid = AppContext.isLogined() ? AppContext.getCurrentUser()
				.getMid() : null;
		StringBuilder names = new StringBuilder();
		for (MemberInfo member : members) {
			if (mid != null && mid.equals(member.getMid())) {
				continue;
			}
			if (member.getName() == null) {
				continue;
			}
			// The space is added only between names, so skipped members leave no extra spaces.
			if (names.length() > 0) {
				names.append(' ');
			}
			names.append(member.getName());
		}
		return names.toString();
	}
}
