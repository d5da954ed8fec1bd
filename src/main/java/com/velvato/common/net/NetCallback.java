package com.velvato.common.net;

/**
 * 网络回调Callback。
 * 
 */
public interface NetCallback<T> {

	/**
	 * 成功时的回调，一般是处理服务器返回的json包。
	 * 
	 * @param response 结果
	 */
	public void onSuccess(T response);
	/**
	 * 错误处理。
	 * 
	 * @param code 错误码
	 * @param desc 错误描述
	 */
	public abstract void onFailure(int code, String desc);
}
