/*
 * Holds only a request-code constant; the private constructor keeps the class from being
 * instantiated.
 */
package com.velvato.usr.adapter;

/**
 * 名	　称：联系人分组
 * 目前只提供打开分组成员页（ChildGroupMembersActivity）时使用的请求码。
 */
public final class ChildGroupAdapter {

	/** 打开分组成员页的请求码（与常用联系人页的 4、分组成员页的 5 不同） */
	public static final int SHOW_CHILD_GROUP_MEMBER_REQUEST = 6;

	private ChildGroupAdapter() {
	}
}
