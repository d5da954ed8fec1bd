/*
 * Holds one settings object tied to the application context and reads or writes two boolean flags
 * in a private preferences file. Reads fall back to true when a flag was never stored. Each setter
 * commits before returning, so a read right after a write sees the new value.
 */
package com.velvato.gstonechat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天设置（新消息的声音、震动提醒），保存在配置文件中（单例）
 */
public final class PreferenceUtils {

	private static final String PREFERENCE_NAME = "gstonechat_settings";
	private static final String KEY_MSG_SOUND = "msg_sound";
	private static final String KEY_MSG_VIBRATE = "msg_vibrate";

	private static PreferenceUtils instance;

	/**
	 * Kept so that getInstance can tell whether the cached object belongs to the context it is
	 * given.
	 */
	private final Context appContext;
	private final SharedPreferences pref;

	private PreferenceUtils(Context appContext) {
		this.appContext = appContext;
		pref = appContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * @param context
	 *            上下文（取它的Application）
	 */
	public static synchronized PreferenceUtils getInstance(Context context) {
		// Falls back to the given context when it reports no application context.
		Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		// The cached object is replaced when a different context arrives, so it always belongs to
		// the context passed in last.
		if (instance == null || instance.appContext != appContext) {
			instance = new PreferenceUtils(appContext);
		}
		return instance;
	}

	/**
	 * @return 新消息是否响铃，默认是
	 */
	public boolean getSettingMsgSound() {
		return pref.getBoolean(KEY_MSG_SOUND, true);
	}

	public void setSettingMsgSound(boolean on) {
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		pref.edit().putBoolean(KEY_MSG_SOUND, on).commit();
	}

	/**
	 * @return 新消息是否震动，默认是
	 */
	public boolean getSettingMsgVibrate() {
		return pref.getBoolean(KEY_MSG_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean on) {
		pref.edit().putBoolean(KEY_MSG_VIBRATE, on).commit();
	}
}
