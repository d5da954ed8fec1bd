// Stand-in for the social sign-in/sharing SDK's handler for the WEIXIN platform
// (com.umeng.socialize.weixin.controller.UMWXHandler). Holds the app id;
// addToSocialSDK records the platform as added so the service knows it is configured.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public class UMWXHandler {

	private final String appId;

	/** The secret is not kept: nothing here ever exchanges it for a token. */
	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
	}

	/** Adds this platform, with its app id, to the service factory's configured platforms. */
	public void addToSocialSDK() {
		UMServiceFactory.addPlatform(SHARE_MEDIA.WEIXIN, appId);
	}

	/** Nothing to switch: no token is ever issued here, so none is ever refreshed. */
	public void setRefreshTokenAvailable(boolean available) {
	}
}
