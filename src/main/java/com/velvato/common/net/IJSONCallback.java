package com.velvato.common.net;

import org.json.JSONObject;

/**
 * 网络json串的回调
 * 
 */
public abstract class IJSONCallback {

	/**
	 * 成功回调
	 * @param response json报文
	 */
	public abstract void onSuccess(JSONObject response);
	
	/**
	 * 失败回调
	 * @param code 错误码
	 * @param desc 错误描述
	 */
	public abstract void onFailure(int code, String desc);
	
	/**
	 * 失败回调
	 */
	public void onFailure() {

	}
}
