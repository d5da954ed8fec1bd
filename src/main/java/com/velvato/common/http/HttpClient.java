/*
 * Extends the async HTTP client so every request carries the "v" query parameter with the API
 * version. The User-Agent is built from the client type, the app VERSION, the OS version, the
 * device model and the device serial. The auth variants sign the exact URL string they send:
 * CryptoUtil builds a header from that URL, the user id, the token and the method. GET folds all
 * params into the signed URL. POST signs a URL that carries only "v" and sends the params as the
 * body.
 */
package com.velvato.common.http;

import android.os.Build;
import android.util.Log;

import com.velvato.common.config.Config;
import com.velvato.common.utils.CryptoUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpClient extends AsyncHttpClient {

	public final static String TYPE_USER = "usr";
	public final static String TYPE_EXPERT = "exp";

	private String type;
	private String apiVersion;
	private String token;
	private Integer userId;

	private String getUrlWithVersion(String url) {
		RequestParams params = new RequestParams();
		params.put("v", apiVersion);
		return getUrlWithQueryString(false, url, params);
	}
	
	/**
	 * This constructor leaves userId and token null, so getWithAuth on such a client always
	 * returns null.
	 */
	public HttpClient(String type, String version) {
		this.type = type;
		apiVersion = version;
		String userAgent = type + "/" + Config.VERSION + "/" 
				+ System.getProperty("os.version") + "/"+  android.os.Build.MODEL
				+ "/" + android.os.Build.SERIAL;
		setUserAgent(userAgent);
	}
	
	public HttpClient(String type, String version, Integer userId, String token) {
		this.type = type;
		this.apiVersion = version;
		this.userId = userId;
		this.token = token;
		String userAgent = type + "/" + Config.VERSION + "/"
				+ System.getProperty("os.version") + "/" + android.os.Build.MODEL
				+ "/" + android.os.Build.SERIAL;
		setUserAgent(userAgent);
	}

	@Override
	public RequestHandle get(String url,
							 RequestParams params, ResponseHandlerInterface responseHandler) {
		Log.v("get", getUrlWithVersion(url));
		return super.get(getUrlWithVersion(url), params, responseHandler);
	}

	public RequestHandle getWithAuth(String url,
									 RequestParams params, ResponseHandlerInterface responseHandler) {
		// Returns null instead of a request handle when credentials are missing, and treats an id
		// of -1 as no user. Callers must check the result.
		if (userId == null || userId.intValue() == -1 || token == null) {
			Log.e("getWithAuth", "require userId and token");
			return null;
		}
		if (params == null) {
			params = new RequestParams();
		}
		// A "v" the caller supplies is kept and not replaced.
		if (!params.has("v")) {
			params.put("v", apiVersion);
		}
		// Params are folded into the URL before signing, and params passed to super.get is null,
		// so the server sees exactly the URL the header was made from.
		String authUrl = getUrlWithQueryString(false, url, params);
		Log.v("getWithAuth", authUrl);
		Header header = CryptoUtil.genAuthHeader(
				authUrl,
				String.valueOf(userId), token, "GET");
		return super.get(null, authUrl, new Header[]{header}, null, responseHandler);
	}

	public RequestHandle postWithAuth(String url,
									  RequestParams params, ResponseHandlerInterface responseHandler) {
		// 将v参数拼到url上
		RequestParams urlParams = new RequestParams();
		urlParams.put("v", apiVersion);
		String authUrl = getUrlWithQueryString(false, url, urlParams);
		Log.v("postWithAuth", authUrl);

		Header header = CryptoUtil.genAuthHeader(
				authUrl,
				String.valueOf(userId), token, "POST");
		// The form params travel in the body; only the URL and the method go into the auth header.
		return super.post(null, authUrl, new Header[]{header}, params, null, responseHandler);
	}

	public RequestHandle postWithAuth(String url,
									  JSONObject params, ResponseHandlerInterface responseHandler) {
		// 将v参数拼到url上
		RequestParams urlParams = new RequestParams();
		urlParams.put("v", apiVersion);
		String authUrl = getUrlWithQueryString(false, url, urlParams);
		Log.v("postWithAuth", authUrl);

		Header header = CryptoUtil.genAuthHeader(
				authUrl,
				String.valueOf(userId), token, "POST");
		// The JSON text is encoded with the platform default charset, which is UTF-8 on Android.
		ByteArrayEntity entity = new ByteArrayEntity(params.toString().getBytes());
		return super.post(null, authUrl, new Header[]{header}, entity, "application/json", responseHandler);
	}
}
