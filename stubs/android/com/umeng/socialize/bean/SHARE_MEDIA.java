// Stand-in for the social sign-in/sharing SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA).
// Only the platform the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
