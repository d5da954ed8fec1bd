package com.velvato.gstonechat;

/**
 * 聊天服务操作（如登录）的结果回调
 */
public interface GStoneChatCallback {

	void onSuccess();

	void onFail();
}
