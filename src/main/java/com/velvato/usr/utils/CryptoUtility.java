/*
 * A static forwarder: genAuthHeader passes its four arguments straight to
 * com.velvato.common.utils.CryptoUtil.genAuthHeader and returns that header, adding no logic of
 * its own.
 */
package com.velvato.usr.utils;

import com.velvato.common.utils.CryptoUtil;

import org.apache.http.Header;

/**
 * 请求认证头（与com.velvato.common.utils.CryptoUtil相同，保留给原来调用这个类的代码）
 */
public final class CryptoUtility {

	private CryptoUtility() {
	}

	/**
	 * 生成请求的Authorization头
	 * 
	 * @param url
	 *            请求地址（含参数）
	 * @param userId
	 *            用户ID
	 * @param token
	 *            服务接口密钥
	 * @param method
	 *            GET或POST
	 * @return Authorization头
	 */
	public static Header genAuthHeader(String url, String userId, String token,
			String method) {
		return CryptoUtil.genAuthHeader(url, userId, token, method);
	}
}
