/*
 * Reads and writes single string and float settings in one private SharedPreferences file that
 * every caller shares. Each call opens the file again, and writes go through apply(), so the new
 * value is visible at once and reaches disk in the background.
 */
package com.velvato.common.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppConfig {

	private static final String CFG_FILE = "gstoneconfig";

	public static String getAppSettingString(Context context, String key) {
		SharedPreferences preference = context.getSharedPreferences(
				CFG_FILE, Context.MODE_PRIVATE);
		// A key that was never set returns null.
		return preference.getString(key, null);
	}

	public static void setAppSettingString(Context context, String key,
			String value) {
		SharedPreferences preference = context.getSharedPreferences(
				CFG_FILE, Context.MODE_PRIVATE);
		preference.edit().putString(key, value).apply();
	}

	public static float getAppSettingFloat(Context context, String key) {
		SharedPreferences preference = context.getSharedPreferences(
				CFG_FILE, Context.MODE_PRIVATE);
		// A key that was never set returns 0, so an unset value looks the same as a stored 0.
		return preference.getFloat(key, 0);
	}

	public static void setAppSettingFloat(Context context, String key,
			float value) {
		SharedPreferences preference = context.getSharedPreferences(
				CFG_FILE, Context.MODE_PRIVATE);
		preference.edit().putFloat(key, value).apply();
	}
}
