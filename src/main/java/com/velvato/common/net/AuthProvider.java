package com.velvato.common.net;

/**
 * 认证接口
 * @see com.velvato.common.net.GStoneAuthProvider
 */
public interface AuthProvider {
	
	/**
	 * 生成auth的串
	 * @return 认证串
	 */
	public String getAuthorizationString();

}
