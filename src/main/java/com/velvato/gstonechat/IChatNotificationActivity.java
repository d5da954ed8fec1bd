package com.velvato.gstonechat;

import com.easemob.chat.EMMessage;

/**
 * 通知列表页面的宿主Activity支持的接口
 */
public interface IChatNotificationActivity {

	/**
	 * 点击一条通知
	 */
	void onChatItemClick(EMMessage message);
}
