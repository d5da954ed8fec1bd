package com.velvato.gstonechat;

import android.content.Intent;

import com.easemob.chat.EMConversation;
import com.velvato.gstonechat.data.ChatGroupInfo;

/**
 * 会话列表页面的宿主Activity支持的接口
 */
public interface IChatHistoryActivity {

	/**
	 * 点击一个会话
	 */
	void onChatItemClick(EMConversation conversation);

	/**
	 * 点击一个群组
	 */
	void onChatGroupItemClick(ChatGroupInfo group);

	/**
	 * 列表发来的命令，如30：打开搜索
	 */
	void onCommand(int commandId, Intent data);
}
