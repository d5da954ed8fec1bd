// Stand-in for the social sign-in/sharing SDK's service factory (com.umeng.socialize.controller.UMServiceFactory).
// One service per descriptor; it keeps which platforms have a handler added and refuses every
// request, since no platform client or server is reachable here.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	/** Status passed to UMDataListener.onComplete when there is no authorization to use. */
	public static final int STATUS_NOT_AUTHORIZED = 401;

	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	/** App id of each platform whose handler was added (see addPlatform). */
	private static final Map<SHARE_MEDIA, String> PLATFORMS = new EnumMap<SHARE_MEDIA, String>(
			SHARE_MEDIA.class);

	private UMServiceFactory() {
	}

	/** The service for this descriptor, the same object on every call. */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new LocalSocialService(descriptor);
			SERVICES.put(descriptor, service);
		}
		return service;
	}

	/** Records that a handler for the platform was added, with its app id. */
	public static synchronized void addPlatform(SHARE_MEDIA platform, String appId) {
		PLATFORMS.put(platform, appId);
	}

	/** True once a handler for the platform was added. */
	public static synchronized boolean isPlatformAdded(SHARE_MEDIA platform) {
		return PLATFORMS.containsKey(platform);
	}

	static class LocalSocialService implements UMSocialService {

		private final String descriptor;

		LocalSocialService(String descriptor) {
			this.descriptor = descriptor;
		}

		@Override
		public void doOauthVerify(Context context, SHARE_MEDIA platform,
				SocializeListeners.UMAuthListener listener) {
			if (listener == null) {
				return;
			}
			listener.onStart(platform);
			SocializeException e;
			if (!isPlatformAdded(platform)) {
				e = new SocializeException(SocializeException.PLATFORM_NOT_CONFIGURED,
						"no handler added for " + platform);
			} else {
				e = new SocializeException(SocializeException.CLIENT_NOT_INSTALLED,
						"the client app for " + platform + " is not installed");
			}
			listener.onError(e, platform);
		}

		@Override
		public void getPlatformInfo(Context context, SHARE_MEDIA platform,
				SocializeListeners.UMDataListener listener) {
			if (listener == null) {
				return;
			}
			listener.onStart();
			listener.onComplete(STATUS_NOT_AUTHORIZED, null);
		}

		@Override
		public String toString() {
			return "UMSocialService[" + descriptor + "]";
		}
	}
}
