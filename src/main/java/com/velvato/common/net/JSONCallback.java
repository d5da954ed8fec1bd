/*
 * Turns loopj text responses into JSON results. onSuccess(int, Header[], String) parses the body
 * and routes by the "c" code to onSuccess(JSONObject) or onFailure(int, String). The library's
 * failure callback is narrowed to onFailure(int). Subclasses override only the callbacks they
 * need, since the failure ones default to doing nothing.
 */
package com.velvato.common.net;

import com.loopj.android.http.TextHttpResponseHandler;
import com.velvato.common.config.ErrorCode;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetHttpClient 的 json 回调：响应体按 json 对象解析，业务码（"c"）为 0、1000 或没有时算成功，
 * 其他业务码连同描述（"d"）交给 onFailure(code, description)；
 * 网络错误、HTTP 状态码不是 2xx 或响应体不是 json 对象时交给 onFailure(err)。
 * 回调在创建它的线程的 Looper 上执行（一般是主线程）。
 */
public abstract class JSONCallback extends TextHttpResponseHandler {

	/** onFailure(err) 的错误码：响应体不是 json 对象 */
	public static final int ERROR_PARSE = -1;

	/** onFailure(err) 的错误码：连不上服务器（没有 HTTP 状态码） */
	public static final int ERROR_NETWORK = 0;

	public JSONCallback() {
		// Passes UTF-8 as the charset the library uses to turn the response body into a String.
		super("UTF-8");
	}

	/**
	 * 成功回调
	 * @param json 服务器返回的 json 对象
	 */
	public abstract void onSuccess(JSONObject json);

	/**
	 * 业务失败回调
	 * @param code 业务错误码（"c"）
	 * @param description 错误描述（"d"，没有时为""）
	 */
	public void onFailure(int code, String description) {

	}

	/**
	 * 请求失败回调
	 * @param err HTTP 状态码，连不上服务器时为 ERROR_NETWORK，响应体不能解析时为 ERROR_PARSE
	 */
	public void onFailure(int err) {

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JSONObject json;
		try {
			// A null body is parsed as "" and fails like any body that is not a JSON object, such
			// as a JSON array; both end in ERROR_PARSE.
			json = new JSONObject(responseString == null ? "" : responseString);
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(ERROR_PARSE);
			return;
		}
		// 和 GStoneHttpClient 一样：没有 "c" 时 optInt 得 0，也算成功
		int code = json.optInt("c");
		if (code == 0 || code == ErrorCode.SUCCESS) {
			onSuccess(json);
		} else {
			// A missing "d" reaches onFailure as an empty string.
			onFailure(code, json.optString("d"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (throwable != null) {
			throwable.printStackTrace();
		}
		// The HTTP status is passed on unchanged as err; the headers and body of the failed
		// response are dropped.
		onFailure(statusCode);
	}
}
