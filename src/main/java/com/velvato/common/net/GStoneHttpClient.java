/*
 * Sends REST requests through one AsyncHttpClient and reports the results to an IJSONCallback.
 * Each get or post first checks connectivity through NetworkManager and may show a shared loading
 * dialog. ensureHttpClient then sets Content-Type and, when enabled, an Authorization header
 * signed for that URL and method. A JSON object reply is read as a business result: field "c"
 * equal to ErrorCode.SUCCESS or 0 goes to onSuccess, and anything else goes to onFailure with "c"
 * and "d". The dialog, the toast and the last context are fields shared by every request from one
 * instance.
 */
package com.velvato.common.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.velvato.common.R;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.NetworkManager;
import com.velvato.common.widget.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用web service的http类
 * 
 */
public class GStoneHttpClient {

	/**
	 * UA，不为空时设置为请求的User-Agent
	 */
	public static String UA = null;
	
	/**
	 * There is one dialog per instance, created with the context of the first call that asks for
	 * loading and reused afterwards, even for other contexts.
	 */
	private CustomProgressDialog dlgLoading;
	/**
	 * Either passed to create or built from the logged-in user on the first signed request; once
	 * set, it is reused for every later request.
	 */
	private GStoneAuthProvider provider;
	
	private AsyncHttpClient client;
	// 是否需要认证
	private boolean enableAuthorization;
	// 是否不提示消息
	private boolean silence;
	/**
	 * Used both for the Content-Type header and as the entity type in the JSON post.
	 */
	private String contentType = "application/json";
	/**
	 * Recorded by ensureHttpClient; the response handlers use it to build failure toasts.
	 */
	private Context ctx;
	/**
	 * Kept so the previous toast can be cancelled before a new one is shown, which stops messages
	 * from piling up.
	 */
	private Toast toast;

	/**
	 * 构造函数
	 */
	public GStoneHttpClient() {
		// UA is read only here, so changing it later leaves existing instances unchanged.
		client = new AsyncHttpClient();
		if (UA != null) {
			client.setUserAgent(UA);
		}
	}

	/**
	 * 获取实例
	 * @return GStoneHttpClient 实例
	 */
	public static GStoneHttpClient create() {
		// With neither authorization nor a provider, requests carry only the Content-Type header
		// and any headers added by hand.
		return create(false, null);
	}


	/**
	 * @param enableAuthorization 是否需要认证
	 * @return GStoneHttpClient 实例
	 */
	public static GStoneHttpClient create(boolean enableAuthorization) {
		return create(enableAuthorization, null);
	}

	/**
	 * @param enableAuthorization 是否需要认证
	 * @param provider 设置认证的共享秘密
	 * @return GStoneHttpClient 实例
	 */
	public static GStoneHttpClient create(boolean enableAuthorization,
			GStoneAuthProvider provider) {
		GStoneHttpClient instance = new GStoneHttpClient();

		instance.enableAuthorization = enableAuthorization;
		// A null provider is allowed; ensureHttpClient then builds one from the current user if
		// someone is logged in.
		instance.provider = provider;

		return instance;
	}

	/**
	 * 检测网络状态是否打开
	 * @param context 上下文
	 * @return 网络状态
	 */
	private boolean checkNetworkConnection(Context context) {
		boolean flag = true;
		// A null context counts as connected and shows no toast.
		if (context != null) {
			// Reuses the shared toast field and cancels any message still on screen.
			if (!NetworkManager.isNetworkOpen(context)) {
				flag = false;
				if (toast != null) {
					toast.cancel();
				}
				String text = context.getString(R.string.error_no_network);
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		return flag;
	}

	/**
	 * 确认client 登陆状态
	 * @param context 上下文
	 * @param url 服务起地址
	 * @param method 方法
	 * @throws MalformedURLException url格式不正确
	 */
	private void ensureHttpClient(Context context, String url, String method)
			throws MalformedURLException {
		// With a null context no header is set for this call, and headers from earlier calls
		// remain on the client.
		if (context == null) {
			return;
		} else {
			ctx = context;
		}
		if (enableAuthorization) {
			if (provider != null) {
				// init must run first because the signature covers this request's URL, method and
				// host.
				provider.init(url, method);
				client.addHeader("Authorization",
						provider.getAuthorizationString());
			} else {
				// When nobody is logged in, no Authorization header is added in this call.
				if (AppContext.isLogined()) {
					AppUser user = AppContext.getCurrentUser();
					// The new provider is stored in the field, so later requests on this instance
					// keep signing with this user's id and token.
					provider = new GStoneAuthProvider(user.getUid(),
							user.getToken());
					provider.init(url, method);
					client.addHeader("Authorization",
							provider.getAuthorizationString());
				}

			}
		}
		// Set on every call, so a setContentType change takes effect on the next request.
		client.addHeader("Content-Type", contentType);
	}

	/**
	 * 获取client
	 * @return AsyncHttpClient实例
	 */
	public AsyncHttpClient getClient(){
		// Headers added directly on the returned client apply to every later request from this
		// instance.
		return client;
	}
	/**
	 * 添加 头信息
	 * @param name 参数名
	 * @param value 参数值
	 */
	public void addHeader(String name, String value) {
		client.addHeader(name, value);
	}

	/**
	 * @return 获取是否用认证
	 */
	public boolean getEnableAuthorization() {
		return enableAuthorization;
	}
	
	/**
	 * @param enable 设置是否开启认证
	 */
	public void setEnableAuthorization(boolean enable) {
		// Read only by ensureHttpClient, so the change applies from the next request.
		enableAuthorization = enable;
	}
	
	/**
	 * 设置contentType类型
	 * @param contentType contentType的名
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @param silence 设置是否不提示信息
	 */
	public void setSilence(boolean silence) {
		// Silence only suppresses the toast on text failures; the callback is still invoked.
		this.silence = silence;
	}
	
	/**
	 * 提交get的rest请求
	 * @param context 上下文
	 * @param urlString  服务路径
	 * @param rsp 回调
	 * @throws MalformedURLException
	 */
	public void get(Context context, String urlString,final IJSONCallback rsp) throws MalformedURLException{
		get(context, urlString, rsp, false);
	}
	/**
	 * 提交get的rest请求
	 * @param context 上下文
	 * @param urlString  服务路径
	 * @param rsp 回调
	 * @param showLoading
	 * @throws MalformedURLException
	 */
	public void get(Context context, String urlString,final IJSONCallback rsp,boolean showLoading) throws MalformedURLException{
		//检测网络
		if(!checkNetworkConnection(context)){
			// The no-argument failure callback is the only notice when the network is off; no
			// request is sent.
			rsp.onFailure();
			return;
		}
		
		if(showLoading == true){
			if (dlgLoading == null) {
				// The dialog is shown before the request is queued and closed by whichever handler
				// method runs.
				dlgLoading = new CustomProgressDialog(context, "");
			}
			dlgLoading.show();
		}
		// Must come before client.get so that the Authorization header is computed for this URL
		// and GET.
		ensureHttpClient(context, urlString, "GET");
		client.get(context, urlString, new JsonHttpResponseHandler() {

			// This overload also shows a toast. The JSON-object failure overload calls
			// rsp.onFailure() without one; the JSON-array one only dismisses the dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						// Any exception from dismiss is printed and ignored, so the callback below
						// still runs.
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				rsp.onFailure();
				// The toast uses ctx from the latest ensureHttpClient call, which may belong to a
				// different screen than the one that started this request.
				if (silence == false && ctx != null) {
					if (toast != null) {
						toast.cancel();
					}
					// 提示消息或上报错误
					Log.v("onFailure:", statusCode + responseString);
					String text = ctx.getString(R.string.error_unknown);
					toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(rsp != null){
					rsp.onFailure();
				}
			}

			// An array reply only closes the dialog; rsp is not called.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				//业务完成情况判断标准
				if(rsp != null){
					try {
						// optInt gives 0 when "c" is missing or not a number, so {} counts as
						// success. {"c":5,"d":"x"} calls onFailure(5, "x"), and a missing "d"
						// becomes "".
						int code = response.optInt("c");
						if (ErrorCode.SUCCESS == code || 0 == code) {
							rsp.onSuccess(response);
						} else {
							String desc = response.optString("d");
							rsp.onFailure(code, desc);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// A plain-text success only closes the dialog; rsp is not called.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			protected Object parseResponse(byte[] responseBody)
					throws JSONException {
				// Parsing is left to the library unchanged.
				return super.parseResponse(responseBody);
			}
			
		});
	}
	
	/**
	 * 提交post的rest请求
	 * @param context 上下文
	 * @param urlString  服务路径
	 * @param json json报文
	 * @param rsp 回调
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 */
	public void post(Context context, String urlString,final JSONObject json,final IJSONCallback rsp) throws MalformedURLException, UnsupportedEncodingException{
		post(context, urlString, json, rsp, false);
	}
	/**
	 * 提交post的rest请求
	 * @param context 上下文
	 * @param urlString  服务路径
	 * @param json json报文
	 * @param rsp 回调
	 * @param showLoading
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 */
	public void post(Context context, String urlString,final JSONObject json,final IJSONCallback rsp,boolean showLoading) throws MalformedURLException, UnsupportedEncodingException{
		//检测网络
		if(!checkNetworkConnection(context)){
			rsp.onFailure();
			return;
		}
		if(showLoading == true){
			if (dlgLoading == null) {
				dlgLoading = new CustomProgressDialog(context, "");
			}
			dlgLoading.show();
		}
		ensureHttpClient(context, urlString, "POST");
		// The body is the JSON text encoded as UTF-8; json must not be null, since toString is
		// called on it.
		StringEntity entity = new StringEntity(json.toString(),"UTF-8");
		// contentType is passed as the entity's type, alongside the header set by
		// ensureHttpClient.
		client.post(context, urlString,entity,contentType,new JsonHttpResponseHandler() {

			// Unlike get, this text-failure path writes no log line before the toast.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				rsp.onFailure();
				if (silence == false && ctx != null) {
					if (toast != null) {
						toast.cancel();
					}
					// 提示消息或上报错误
					String text = ctx.getString(R.string.error_unknown);
					toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			// An array error body only closes the dialog; rsp is not notified.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// The JSON error body is not passed on; rsp gets the no-argument failure.
				if(rsp != null){
					rsp.onFailure();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				//业务完成情况判断标准
				if(rsp != null){
					try {
						int code = response.optInt("c");
						// Same rule as in get: a code of 0 or ErrorCode.SUCCESS counts as success.
						if (ErrorCode.SUCCESS == code || 0 == code) {
							rsp.onSuccess(response);
						} else {
							String desc = response.optString("d");
							rsp.onFailure(code, desc);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			protected Object parseResponse(byte[] responseBody)
					throws JSONException {
				return super.parseResponse(responseBody);
			}
			
		});
		if(showLoading == true){
			if (dlgLoading == null) {
				dlgLoading = new CustomProgressDialog(context, "");
			}
			dlgLoading.show();
		}
	}

	/**
	 * 提交post的rest请求
	 * @param context 上下文
	 * @param urlString  服务路径
	 * @param params 请求参数
	 * @param rsp 回调
	 * @throws MalformedURLException url格式不正确异常
	 * @throws UnsupportedEncodingException 编码异常
	 */
	public void post(Context context, String urlString,final RequestParams params,final IJSONCallback rsp) throws MalformedURLException, UnsupportedEncodingException{
		post(context, urlString, params, rsp, false);
	}
	/**
	 * 提交post的rest请求
	 * @param context 上下文
	 * @param urlString  服务路径
	 * @param params 请求参数
	 * @param rsp 回调
	 * @param showLoading 是否显示提示信息
	 * @throws MalformedURLException url格式不正确异常
	 */
	public void post(Context context, String urlString,final RequestParams params,final IJSONCallback rsp,boolean showLoading) throws MalformedURLException{
		//检测网络
		if(!checkNetworkConnection(context)){
			rsp.onFailure();
			return;
		}
		// Headers are set before the body is prepared, so the signature depends only on the URL
		// and method, not on params.
		ensureHttpClient(context, urlString, "POST");
		if(params != null){
			// The JSON streamer makes loopj send the params as a JSON body instead of form fields.
			params.setUseJsonStreamer(true);
		}
		// No content type argument is passed here, unlike the JSON post.
		client.post(context, urlString,params,new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				rsp.onFailure();
				if (silence == false && ctx != null) {
					if (toast != null) {
						toast.cancel();
					}
					// 提示消息或上报错误
					Log.v("onFailure:", statusCode + responseString);
					String text = ctx.getString(R.string.error_unknown);
					toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			// Unlike the other handlers, this one skips super and only closes the dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// A JSON error body is passed to rsp as text, with the HTTP status as the code.
				// Without a body, rsp.onFailure() is called.
				if(errorResponse != null){
					rsp.onFailure(statusCode, errorResponse.toString());
				} else if(rsp != null){
					rsp.onFailure();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				//业务完成情况判断标准
				if(rsp != null){
					try {
						int code = response.optInt("c");
						if (ErrorCode.SUCCESS == code || 0 == code) {
							rsp.onSuccess(response);
						} else {
							String desc = response.optString("d");
							rsp.onFailure(code, desc);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try{
						dlgLoading.dismiss();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			protected Object parseResponse(byte[] responseBody)
					throws JSONException {
				return super.parseResponse(responseBody);
			}
			
		});
		// In this overload the dialog is shown only after the request has been queued.
		if(showLoading == true){
			if (dlgLoading == null) {
				dlgLoading = new CustomProgressDialog(context, "");
			}
			dlgLoading.show();
		}
	}
	
	/**
	 * 取消
	 * @param context 上下文
	 */
	public void cancel(Context context){
		if(client != null){
			// Cancels only the requests started with this context; true lets running ones be
			// interrupted.
			client.cancelRequests(context, true);
		}
	}
	
	/**
	 * 取消全部请求
	 * @param context 上下文
	 */
	public void cancelAll(Context context){
		if(client != null){
			// The context is ignored; every request on this client is cancelled.
			client.cancelAllRequests(true);
		}
	}
}
