/*
 * Thin wrapper around AsyncHttpClient that sets Authorization and Content-Type headers before each
 * GET or POST. It hands the response straight to the caller's loopj handler, with no network
 * check, dialog or result-code parsing. Headers are set on the shared client, so they stay in
 * force for later requests.
 */
package com.velvato.common.net;

import android.content.Context;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public final class NetHttpClient {

	public static String UA = null;
	private AuthProvider authProvider;
	private String contentType = "application/json";
	private AsyncHttpClient client = new AsyncHttpClient();

	public NetHttpClient() {
		if (UA != null) {
			client.setUserAgent(UA);
		}
	}

	/**
	 * @param enableAuthorization 是否以当前登录用户签名请求
	 * @return NetHttpClient 实例
	 */
	public static NetHttpClient create(boolean enableAuthorization) {
		NetHttpClient instance = new NetHttpClient();
		// When auth is requested but no user is logged in, the instance sends requests without an
		// Authorization header.
		if (enableAuthorization && AppContext.isLogined()) {
			AppUser user = AppContext.getCurrentUser();
			instance.setAuthProvider(new GStoneAuthProvider(user.getUid(), user.getToken()));
		}
		return instance;
	}

	private void ensureHttpClient(String url, String method) {
		// GStoneAuthProvider signs the request's URL and method
		if (authProvider instanceof GStoneAuthProvider) {
			// A malformed URL is only printed: init throws before changing anything, so the
			// provider signs with its previous URL and method, or returns an empty string if it
			// never had one.
			try {
				((GStoneAuthProvider) authProvider).init(url, method);
			} catch (java.net.MalformedURLException e) {
				e.printStackTrace();
			}
		}
		if (authProvider != null) {
			client.addHeader("Authorization",
					authProvider.getAuthorizationString());
		}
		client.addHeader("Content-Type", contentType);
	}

	public void addHeader(String name, String value) {
		client.addHeader(name, value);
	}
	
	public void setAuthProvider(AuthProvider authProvider) {
		this.authProvider = authProvider;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public void get(Context context, String urlString,
			ResponseHandlerInterface rsp) {
		ensureHttpClient(urlString, "GET");
		client.get(context, urlString, rsp);
	}

	public void post(Context context, String urlString,
			RequestParams params, ResponseHandlerInterface rsp) {
		ensureHttpClient(urlString, "POST");
		// Params are sent as given, unlike GStoneHttpClient, which switches them to the JSON
		// streamer.
		client.post(context, urlString, params, rsp);
	}

	public void cancel(Context context) {
		if (client != null) {
			client.cancelRequests(context, true);
		}
	}

	public void cancelAll(Context context) {
		if (client != null) {
			client.cancelAllRequests(true);
		}
	}
}
