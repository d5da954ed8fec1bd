/*
 * Holds the process-wide session in static fields: the signed-in user and the environment (user or
 * expert) that decides the path segment of the Config URLs. init must run first: it loads the
 * saved user JSON through AppConfig and sets the environment. signin replaces the user, saves it
 * and the last phone number, then starts two asynchronous requests that later set and re-save the
 * service flags. signout clears only the saved user.
 */
package com.velvato.common.context;

import android.content.Context;

import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.config.Constant;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;

import java.net.MalformedURLException;

import org.json.JSONObject;

public final class AppContext {

	public final static int ENV_TYPE_USR = 1;
	public final static int ENV_TYPE_EXP = 2;
	
	/**
	 * Stays 0 until init. With 0, both name getters return "".
	 */
	private static int envType = 0;

	private final static String USR_KEY = "usr";
	private final static String RECENT_ACCOUNT = "recent";
	
	private static AppUser usr;
	
	public static void init(Context context, int type) {
		// init current user
		String userJson = AppConfig.getAppSettingString(context, USR_KEY);
		// A new AppUser is always assigned, even when nothing was saved, so usr is non-null from
		// init until signout.
		usr = new AppUser();
		usr.loadFromString(userJson);
		envType = type;
	}

	public static AppUser getCurrentUser() {
		return usr;
	}

	public static int getEnvType() {
		return envType;
	}

	public static String getEnvTypeName() {
		String typeStr = "";
		switch (envType) {
		case ENV_TYPE_USR:
			typeStr = "usr";
			break;
		case ENV_TYPE_EXP:
			typeStr = "exp";
			break;
		default:
			break;
		}
		return typeStr;
	}

	public static String getEnvTypeSName() {
		String typeStr = "";
		switch (envType) {
		case ENV_TYPE_USR:
			typeStr = "u";
			break;
		case ENV_TYPE_EXP:
			typeStr = "e";
			break;
		default:
			break;
		}
		return typeStr;
	}

	public static String getUserTypeName(int userType) {
		String typeName = "";

		switch (userType) {
		case Constant.USR_TYPE_LAWYER:
			typeName = "律师";
			break;
		case Constant.USR_TYPE_ACCOUNTANT:
			typeName = "会计师";
			break;
		default:
			break;
		}
		
		return typeName;
	}

	public static String getRecentAccount(Context context) {
		return AppConfig.getAppSettingString(context, RECENT_ACCOUNT);
	}

	public static boolean isLogined() {
		// A uid of 0 counts as not signed in, as does a null user after signout.
		return usr != null && usr.getUid() != 0;
	}
	
	public static void saveCurrentUser(Context context) {
		AppConfig.setAppSettingString(context, USR_KEY, usr.toString());
	}
	
	public static void signin(Context context, AppUser _usr) {
		usr = _usr;
		// The user is saved before the flag requests start; each later response saves it again
		// with its flag set.
		saveCurrentUser(context);
		
		// save recent sign account
		AppConfig.setAppSettingString(context, RECENT_ACCOUNT,
				_usr.getPn());
		// The application context is passed so the pending callbacks keep no reference to an
		// activity.
		loadServiceAuthority(context.getApplicationContext(), _usr);
	}

	/**
	 * Sets the user's company (21) and personal (23) service flags from the end dates that the
	 * server holds: a date still ahead means the service is held, anything else that it is not.
	 */
	private static void loadServiceAuthority(final Context context, final AppUser user) {
		// Both requests are sent at once. Each callback uses its captured type to decide which of
		// the two flags to set.
		for (final int type : new int[] { 21, 23 }) {
			try {
				GStoneHttpClient.create(true).get(context, Config.getLegalServiceLimitDateUrl(type), new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						// A missing "dt" reads as 0, so the service counts as not held. A date one
						// second behind now gives false.
						boolean held = json.optLong("dt") > System.currentTimeMillis();
						if (type == 21) {
							user.setAuthCompanyService(held);
						} else {
							user.setAuthPersonalService(held);
						}
						// kept only while this user is still the one signed in
						if (usr == user) {
							saveCurrentUser(context);
						}
					}

					@Override
					public void onFailure(int code, String desc) {
					}
				});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void signout(Context context) {
		// RECENT_ACCOUNT is left in place, so getRecentAccount still returns the last phone number
		// after signing out.
		usr = null;
		// save login account
		AppConfig.setAppSettingString(context, USR_KEY, null);
	}

	public static int getCurrntUserType() {
		// Requires a current user; after signout usr is null.
		return getCurrentUser().getUserType();
	}

	/**
	 * @return 当前用户是否已开通企业法务（365）服务
	 */
	public static boolean hasCompanyServiceAuthourity() {
		// isLogined is checked first, so usr is never dereferenced when it is null.
		return isLogined() && usr.isAuthCompanyService();
	}

	/**
	 * @return 当前用户是否已开通个人家事（365）服务
	 */
	public static boolean hasPersonalServiceAuthourity() {
		return isLogined() && usr.isAuthPersonalService();
	}

	/**
	 * @return 当前用户是否为365高级账户（已开通企业或个人服务）
	 */
	public static boolean is365AdvencedAccount() {
		return hasCompanyServiceAuthourity() || hasPersonalServiceAuthourity();
	}
}
