/*
 * On each received broadcast, creates a WeChat API handle from the given context and registers an
 * app ID with the WeChat client.
 */
package com.velvato.usr.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 该类的唯一功能就是通过IWXAPI.registerApp向微信终端注册
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The app ID argument here is null, so the ID reaches WeChat only through the registerApp
		// call below.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WECHAT_APP_ID");

	}

}
