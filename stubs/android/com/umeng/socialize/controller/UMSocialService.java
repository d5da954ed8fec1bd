// Stand-in for the social sign-in/sharing SDK's service (com.umeng.socialize.controller.UMSocialService).
// Obtained from UMServiceFactory; no platform is reachable here, so requests report failure.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {

	/**
	 * Asks the platform to authorize this app. Calls listener.onStart, then listener.onError:
	 * with PLATFORM_NOT_CONFIGURED when no handler was added for the platform, otherwise with
	 * CLIENT_NOT_INSTALLED.
	 */
	void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener);

	/**
	 * Asks the platform for the signed-in user's profile. Calls listener.onStart, then
	 * listener.onComplete(STATUS_NOT_AUTHORIZED, null): no authorization is ever granted here.
	 */
	void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener);
}
