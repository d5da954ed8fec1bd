package com.velvato.common.net;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * RequestHandler的回调：先交出响应体，再报告结果码
 */
public interface AsyncCallback {

	/**
	 * @param entity 响应体
	 */
	public void onGetResponse(HttpEntity entity);

	/**
	 * @param statusCode HTTP状态码，或RequestHandler自己的错误码
	 * @param response 响应，出错时可为null
	 */
	public void dispatchResponse(int statusCode, HttpResponse response);
}
