package com.velvato.gstonechat;

import android.content.Intent;

import com.velvato.gstonechat.activity.ChatFragment;

/**
 * 聊天处理平台：聊天Activity支持使用的接口
 */
public interface IChatActivity {
	/**
	 * Returns the ChatFragment this chat activity works with.
	 */
	ChatFragment getFragment();
	/**
	 * 设置正在播放的消息ID，用于处理消息状态
	 * @param msgId
	 */
	void setPlayMsgId(String msgId);
	/**
	 * 获取正在播放的消息ID，用于处理消息状态
	 * @return
	 */
	String getPlayMsgId();

	/**
	 * 消息中点击头像时，回调触发本事件
	 * 
	 * @param username
	 */
	void onAvatarClick(String username);
	/**
	 * receive Request Command
	 *
	 */
	void onCommand(int cmdType, Intent intent);
}
