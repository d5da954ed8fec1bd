/*
 * Builds the HTTP Authorization header for a request by handing the url, method, user and token to
 * GStoneAuthProvider and wrapping the string it yields.
 */
package com.velvato.common.utils;

import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import com.velvato.common.net.GStoneAuthProvider;

/**
 * 认证头
 */
public class CryptoUtil {

	/**
	 * 生成请求的Authorization头
	 * @param url 请求地址（含参数）
	 * @param userId 用户ID
	 * @param token 服务接口密钥
	 * @param method GET或POST
	 * @return Authorization头
	 */
	public static Header genAuthHeader(String url, String userId, String token, String method) {
		// A new provider is made on every call, so no state carries over between requests.
		GStoneAuthProvider provider = new GStoneAuthProvider(userId, token);
		try {
			provider.init(url, method);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return new BasicHeader("Authorization", provider.getAuthorizationString());
	}
}
