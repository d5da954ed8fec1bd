/*
 * Runs WeChat sign-in through the Umeng social SDK: the constructor registers the WeChat handler
 * with the shared login service, and weixinLogin then starts authorization. On success a second
 * request fetches the user's profile, and its nickname joins the uid, access token and expiry from
 * the authorization Bundle in a call to HttpUtility.loginBy3rds. Each stage reports progress with
 * a toast on the held Activity.
 */
package com.velvato.usr.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

/**
 * 微信登录
 * 
 */
public class LoginByWX {

	/**
	 * 在微信开放平台中注册的AppId、AppSecret
	 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

	/**
	 * 微信登录需要的变量
	 */
	private UMWXHandler wxHandler;
	/**
	 * Service obtained with the "com.umeng.login" descriptor; weixinLogin uses it for both the
	 * authorization and the profile request.
	 */
	private UMSocialService mController;

	private Activity activity;

	public LoginByWX(Activity activity) {
		this.activity = activity;
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		// 添加微信平台
		wxHandler = new UMWXHandler(activity, WEIXIN_APP_ID, WEIXIN_APP_SECRET);
		// Registers the handler with the SDK before any login call uses the WeChat platform.
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
	}

	/**
	 * 微信登录
	 */
	public void weixinLogin() {

		mController.doOauthVerify(activity, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(activity, "授权开始", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// 只记录授权结果的键，不记录access_token
						Log.v("weixin", value.keySet().toString());
						Toast.makeText(activity, "授权完成", Toast.LENGTH_SHORT)
								.show();
						// 获取相关授权信息
						mController.getPlatformInfo(activity,
								SHARE_MEDIA.WEIXIN,
								new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										Toast.makeText(activity, "获取平台数据开始...",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// The profile is used only for status 200 with a non-null
										// map. The token values still come from the outer Bundle
										// value, which the inner listener captures.
										if (status == 200 && info != null) {

											Log.v("info", info.toString());

											// 第三方登录，3 表示微信
											HttpUtility
													.loginBy3rds(
															activity,
															3,
															value.getString("uid"),
															(String) info
																	.get("nickname"),
															value.getString("access_token"),
															value.getString("expires_in"));

											// Dumps every profile entry as key=value lines to the
											// debug log.
											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												sb.append(key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");
											}
											Log.d("TestData", sb.toString());
										} else {
											// Any other status is only logged: no toast is shown
											// and loginBy3rds is not called.
											Log.d("TestData", "发生错误：" + status);
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
