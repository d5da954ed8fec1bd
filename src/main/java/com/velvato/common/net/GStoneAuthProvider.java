/*
 * Builds an HMAC-SHA1 Authorization header value for one request from a user id and a shared
 * token. init records the URL, method and host, and must run before getAuthorizationString.
 * getAuthorizationString adds a fresh timestamp in seconds and a random UUID nonce, signs them and
 * formats the header. Any failure yields an empty string.
 */
package com.velvato.common.net;

import com.loopj.android.http.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 串加key, 方法, 域名
 */
public class GStoneAuthProvider implements AuthProvider {
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 服务接口密钥
	 */
	private String token;
	/**
	 * HMAC-SHA-1算法
	 */
	private static final String HMAC = "HmacSHA1";
	
	private String method;
	private String host;
	private URL uri;

	public GStoneAuthProvider(int userId, String token) {
		this.userId = String.valueOf(userId);
		this.token = token;
	}
	
	public GStoneAuthProvider(String account, String token) {
		this.userId = account;
		this.token = token;
	}

	/**
	 * ts时间戳是从1970年1月1日00:00:00到现在的秒数
	 * nonce随机生成的UUID串
	 * 利用请求路径，生成的str, mac = （用户令牌id+ ts + nonce + method + host + url）
	 * @param ts 时间戳
	 * @param nonce 随机串
	 * @return 返回编码后的串
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private String generateMacString(String ts, String nonce)
			throws NoSuchAlgorithmException, InvalidKeyException {
		StringBuilder sb = new StringBuilder();
		sb.append(this.userId).append(ts).append(nonce)
				.append(this.method).append(this.host).append(uri.getFile());
		Mac mac = Mac.getInstance(HMAC);
		mac.init(new SecretKeySpec(this.token.getBytes(), HMAC));
		byte[] signature = mac.doFinal(sb.toString().getBytes());
		// NO_WRAP keeps the Base64 text on one line so it fits in a header.
		return Base64.encodeToString(signature, Base64.NO_WRAP);
	}

	public void init(String url, String method) throws MalformedURLException{
		uri = new URL(url);
		this.method = method;
		this.host = uri.getHost();
	}

	/* (非 Javadoc)
	 * @see com.velvato.common.net.AuthProvider#getAuthorizationString()
	 */
	@Override
	public String getAuthorizationString() {
		String authStr = "";
		try {
			long ts = System.currentTimeMillis() / 1000;
			String tss = String.valueOf(ts);
			String nonce = UUID.randomUUID().toString();
			String mac = generateMacString(tss, nonce);
			authStr = String.format(
					"MAC id=\"%1$s\",ts=\"%2$s\",nonce=\"%3$s\",mac=\"%4$s\"",
					this.userId, tss, nonce, mac);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If init was never called, uri is null, the exception is caught above, and the empty
		// string is returned.
		return authStr;
	}
}
