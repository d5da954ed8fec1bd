/*
 * Keeps the signed-in user's account, token, id, grade, push alias and payment-password code in
 * the "user_info" SharedPreferences file. Static methods read and write that file through any
 * Context, and save also mirrors the token, id, grade and alias into static fields. Instance
 * getters read through a preferences handle cached at construction. Missing ints come back as -1
 * from the static getters but 0 from the instance getters.
 */
package com.velvato.usr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.easemob.EMCallBack;
import com.velvato.common.utils.Util;

public class User {

	private Context context;
	private SharedPreferences pref;
	private static final String PREFERENCES_NAME = "user_info";

	public static final String USER_ID = "user_id";
	public static final String TOKEN = "token";
	public static final String GRADE = "grade";
	public static final String USER_ACCOUNT = "user_account";
	public static final String USER_PASSWOERD = "user_password";

	public static final String JPUSH_ALIAS = "jpush_alias";

	public static final String PAY_PWD = "pay_pwd";

	/**
	 * In-memory copies set here only by save, the alias also by getMID's lazy load; logout clears
	 * the file but leaves these as they are.
	 */
	public static String token = null;
	public static int user_id = -1;
	public static int grade = -1;
	public static String jpushAlias = null;

	public User(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
	}

	/**
	 * 保存帐号和密码，密码进行加密
	 * 
	 * @param context
	 * @param account
	 *            帐号
	 * @param pwd_normal
	 *            明文密码
	 */
	@SuppressLint("NewApi")
	public static void saveAccoutnData(Context context, String account,
			String pwd_normal) {
		// Stores whatever Utility.encripher returns, so getPassword later yields that stored form,
		// not the plain password.
		String password = Utility.encripher(pwd_normal);
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_ACCOUNT, account);
		editor.putString(USER_PASSWOERD, password);
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	@SuppressLint("NewApi")
	public static void save(Context context, String token, int user_id,
			int grade, String jpushAlias) {
		// With a null context nothing is written and the static fields keep their old values.
		if (null != context) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);

			SharedPreferences.Editor editor = pref.edit();
			editor.putString(User.TOKEN, token);
			editor.putInt(User.USER_ID, user_id);
			editor.putInt(User.GRADE, grade);
			editor.putString(JPUSH_ALIAS, jpushAlias);
			editor.apply();

			User.token = token;
			User.user_id = user_id;
			User.grade = grade;
			User.jpushAlias = jpushAlias;
		}
	}

	public static void savePayPwd(Context context, int pay_pwd_code) {
		if (null != context) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(PAY_PWD, pay_pwd_code);
			editor.apply();
		}
	}

	public static int getPay_Pwd_Status(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// -1 means no payment-password code has been saved.
		return pref.getInt(PAY_PWD, -1);
	}

	@SuppressLint("NewApi")
	public static void logout(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Clears every key in the file, including the saved account, password and payment code.
		editor.clear();
		editor.apply();
	}

	public static boolean isLogin(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);
			// Logged in means a non-empty stored token; a null context gives false.
			String token = pref.getString(TOKEN, "");
			return !token.equals("");
		}
		return false;
	}

	public static String getToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// Returns null when no token is stored, while the instance getToken returns "".
		return pref.getString(TOKEN, null);
	}

	public static int getUser_id(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getInt(USER_ID, -1);
	}

	public static int getGrade(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getInt(GRADE, -1);
	}

	public static String getPhoneNum(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString(USER_ACCOUNT, "");

	}

	public static String getPassword(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString(USER_PASSWOERD, "");
	}

	public static String getMID(Context context) {
		// Reads the file only while the cached alias is null or empty. A stored alias then stays
		// cached, and a missing one is looked up again on every call.
		if (null == jpushAlias || "".equals(jpushAlias)) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE);
			jpushAlias = pref.getString(JPUSH_ALIAS, null);

		}

		return jpushAlias;
	}

	public int getUserId() {
		return pref.getInt(USER_ID, 0);
	}

	public String getToken() {
		return pref.getString(TOKEN, "");
	}

	public int getGrade() {
		return pref.getInt(GRADE, 0);
	}

	public String getJpushAlias() {
		return pref.getString(JPUSH_ALIAS, null);
	}

	public void loginEasemob(EMCallBack cb) {
		String username = getJpushAlias();
		// A missing token reaches Util.getMD5 as "" because the instance getToken defaults to it;
		// String.valueOf below prints a null alias as "null".
		String password = Util.getMD5(getToken()).toUpperCase();
		Log.v("username", String.valueOf(username));
	}
}
