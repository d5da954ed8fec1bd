/*
 * Static helpers that wrap server and chat calls used across the app. Requests go through
 * GStoneHttpClient with JSON parameters, and each IJSONCallback turns a failure into a toast from
 * ErrorCode.getErrorCodeDescription. The chat-group helpers all end in createGroupAndChat, which
 * asks the server for a group id and opens the group chat screen. Third-party login saves the user
 * through AppContext and then calls LoginEM. Exceptions while building a request are printed, and
 * nothing is sent or shown.
 */
package com.velvato.usr.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.usr.activity.AppUpdateFragment;
import com.velvato.usr.activity.MainActivity;
import com.velvato.usr.config.Config;
import com.velvato.usr.config.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络相关的常用操作：聊天登录、短信验证码、版本检查、与专家或客服开聊天群、第三方登录
 */
public final class HttpUtility {

	private static final String TAG = "HttpUtility";

	/** 客服"小绿"所在的聊天群类型 */
	public static final int GROUP_TYPE_SERVICE = 4;
	/** 用户与专家的聊天群类型 */
	public static final int GROUP_TYPE_EXPERT = 1;
	/** 客服的显示名称 */
	public static final String SERVICE_NAME = "小绿";

	private static AsyncHttpClient client;

	private HttpUtility() {
	}

	/**
	 * 共用的HTTP客户端
	 */
	public static synchronized AsyncHttpClient getClient() {
		// The client is created on first use and then shared. The user agent is set only if
		// GStoneHttpClient.UA was already known at that moment, and it is not updated later.
		if (client == null) {
			client = new AsyncHttpClient();
			if (GStoneHttpClient.UA != null) {
				client.setUserAgent(GStoneHttpClient.UA);
			}
		}
		return client;
	}

	// ---------------------------------------------------------------- 聊天登录

	/**
	 * 登录聊天服务器：账号是用户的mid，密码是token的MD5（Utility.getStrMD5）。
	 * 
	 * @param mid
	 *            聊天账号，为空时不登录
	 * @param token
	 *            用户的服务接口密钥
	 */
	public static void LoginEM(String mid, String token) {
		// An empty mid or a null token skips the login quietly. The password sent is the MD5 of
		// token, and no result callback is passed.
		if (TextUtils.isEmpty(mid) || token == null) {
			return;
		}
		GStoneChatLib.getInstance().login(mid, Utility.getStrMD5(token), null);
	}

	// ---------------------------------------------------------------- 短信验证码

	/**
	 * 给手机号发送短信验证码
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param context
	 *            上下文，用于提示
	 */
	public static void getSMVerifyCode(String phoneNumber, Context context) {
		// Sends an SMS code with no calling code and no loading dialog.
		getSMVerifyCode(null, null, phoneNumber, context, false);
	}

	/**
	 * 发送验证码（短信或语音电话）
	 * 
	 * 以JSON体POST到/comm/Verify.do：pn手机号，t为0短信、1语音，cc国家区号（不含"+"，可省略）。
	 * 
	 * @param type
	 *            null或0发短信，1打语音电话
	 * @param callingCode
	 *            国家区号，如"+86"，null时不传
	 * @param phoneNumber
	 *            手机号
	 * @param context
	 *            上下文，用于提示
	 * @param showLoading
	 *            是否显示加载框（context须为Activity）
	 */
	public static void getSMVerifyCode(Integer type, String callingCode,
			String phoneNumber, final Context context, boolean showLoading) {
		// Any type other than 1, including null, sends an SMS.
		final boolean voice = type != null && type.intValue() == 1;
		try {
			JSONObject params = new JSONObject();
			params.put("pn", phoneNumber);
			params.put("t", voice ? 1 : 0);
			if (!TextUtils.isEmpty(callingCode)) {
				// Example: " +86 " is trimmed and loses its plus sign, so cc becomes "86".
				params.put("cc", callingCode.trim().replace("+", ""));
			}
			GStoneHttpClient.create(false).post(context,
					Config.URL_GET_VERIFYCODE, params, new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							// The toast matches the channel: a hint to answer the call for voice,
							// and a hint to check SMS otherwise.
							ToastUtils.makeText(context, voice ? "请注意接听语音来电"
									: "验证码已发送，请注意查收短信");
						}

						@Override
						public void onFailure(int code, String desc) {
							ToastUtils.makeText(context,
									ErrorCode.getErrorCodeDescription(code));
						}
					}, showLoading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- 版本检查

	/**
	 * 检查新版本，用升级对话框显示结果（已是最新版本或升级提示）
	 * 
	 * GET /comm/Update.do?t=type，返回ver最新版本号、f是否强制升级、url安装包地址。
	 * 
	 * @param type
	 *            客户端类型，1表示本应用
	 * @param context
	 *            上下文
	 * @param fm
	 *            显示对话框用的FragmentManager
	 */
	public static void checkUpdate(int type, final Context context,
			final FragmentManager fm) {
		String url = Config.URL_UPDATE + "&t=" + type;
		try {
			GStoneHttpClient.create(false).get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Bundle bundle = new Bundle();
					bundle.putString("version",
							response.optString("ver", Config.VERSION));
					bundle.putInt("is_force", response.optInt("f", 0));
					bundle.putString("url", response.optString("url", ""));
					AppUpdateFragment fragment = new AppUpdateFragment();
					fragment.setArguments(bundle);
					try {
						// commitAllowingStateLoss lets the dialog be added even after the activity
						// has saved its state. Any remaining IllegalStateException is only
						// printed.
						fm.beginTransaction().add(fragment, "app_update")
								.commitAllowingStateLoss();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String desc) {
					ToastUtils.makeText(context,
							ErrorCode.getErrorCodeDescription(code));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- 聊天群

	/**
	 * 打开与客服"小绿"的聊天（未登录时提示登录）
	 * 
	 * @param activity
	 *            当前界面
	 */
	public static void createClientChat(final Activity activity) {
		// Without a login, the login prompt is shown and no request is made. With a login, the
		// group holds only the current user's uri and is titled SERVICE_NAME.
		if (!AppContext.isLogined()) {
			Utility.showRequireLoginDialog(activity);
			return;
		}
		createGroupAndChat(activity, GROUP_TYPE_SERVICE, SERVICE_NAME,
				AppContext.getCurrentUser().getUri());
	}

	/**
	 * 打开与专家的聊天（已购买过服务时使用）
	 * 
	 * @param activity
	 *            当前界面
	 * @param uid
	 *            用户id
	 * @param expId
	 *            专家id
	 * @param expName
	 *            专家名称，作为聊天标题
	 */
	public static void doChat(Activity activity, int uid, int expId,
			String expName) {
		// Members are the user and expert ids with their Constant prefixes. For example, uid 12
		// and expId 34 give PREFIX_UID + 12 and PREFIX_UID_EXP + 34.
		createGroupAndChat(activity, GROUP_TYPE_EXPERT, expName,
				Constant.PREFIX_UID + uid, Constant.PREFIX_UID_EXP + expId);
	}

	/**
	 * 建立（或取回已有的）用户与专家的聊天群并打开聊天
	 * 
	 * @param activity
	 *            当前界面
	 * @param uid
	 *            用户id
	 * @param expId
	 *            专家id
	 * @param serviceName
	 *            刚购买的服务名称，作为聊天标题；null表示免费的初步咨询
	 */
	public static void getGroupDataAndChat(Activity activity, int uid,
			int expId, String serviceName) {
		// This sends the same request as doChat and differs only in the title, which falls back to
		// the preliminary-consultation label when serviceName is null or empty.
		String title = TextUtils.isEmpty(serviceName) ? "初步咨询" : serviceName;
		createGroupAndChat(activity, GROUP_TYPE_EXPERT, title,
				Constant.PREFIX_UID + uid, Constant.PREFIX_UID_EXP + expId);
	}

	/**
	 * POST /usr/CreateGroup.do：ml成员列表，t群类型；返回gi群id
	 */
	private static void createGroupAndChat(final Activity activity, int type,
			final String title, String... members) {
		if (activity == null) {
			return;
		}
		try {
			JSONObject params = new JSONObject();
			JSONArray ml = new JSONArray();
			// Each member string becomes one element of ml, in the order given.
			for (String member : members) {
				ml.put(member);
			}
			params.put("ml", ml);
			params.put("t", type);
			GStoneHttpClient.create(true).post(activity,
					com.velvato.common.config.Config.getCreateGroupUrl(), params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							String groupId = response.optString("gi", "");
							// No chat opens and nothing is shown when the reply lacks gi or the
							// activity is already finishing.
							if (TextUtils.isEmpty(groupId) || activity.isFinishing()) {
								return;
							}
							IntentUtils.goGroupChatActivity(activity, groupId, title, null, -1);
						}

						@Override
						public void onFailure(int code, String desc) {
							ToastUtils.makeText(activity,
									ErrorCode.getErrorCodeDescription(code));
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- 第三方登录

	/**
	 * 用第三方账号登录：POST /usr/3rd.do，成功后保存登录用户、登录聊天并进入主界面
	 * 
	 * @param activity
	 *            登录界面，登录成功后关闭
	 * @param type
	 *            第三方平台，3表示微信
	 * @param uid
	 *            第三方账号id
	 * @param nickName
	 *            第三方昵称
	 * @param accessToken
	 *            第三方授权token
	 * @param expiresIn
	 *            授权有效期
	 */
	public static void loginBy3rds(final Activity activity, int type,
			String uid, String nickName, String accessToken, String expiresIn) {
		try {
			JSONObject params = new JSONObject();
			params.put("t", type);
			params.put("uid", uid);
			params.put("n", nickName);
			params.put("k", accessToken);
			params.put("e", expiresIn);
			// epid carries the device id from Utility.getDeviceId alongside the third-party
			// credentials.
			params.put("epid", Utility.getDeviceId(activity));
			GStoneHttpClient.create(false).post(activity, Config.URL_3RD_LOGIN,
					params, new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								// The user object u and its uid are required. If either is
								// missing, getJSONObject or getInt throws and a login-failed toast
								// is shown before anything is saved.
								JSONObject js = response.getJSONObject("u");
								AppUser user = new AppUser();
								user.setUid(js.getInt("uid"));
								user.setPn(js.optString("pn", ""));
								user.setPayPwd(js.optInt("p"));
								user.setToken(js.optString("k"));
								user.setMid(js.optString("ja"));
								user.setName(js.optString("n"));
								// The user is saved through AppContext.signin before the chat
								// login and before the switch to MainActivity. The chat account
								// comes from ja and the token from k.
								AppContext.signin(activity, user);
								LoginEM(user.getMid(), user.getToken());
								Intent intent = new Intent(activity, MainActivity.class);
								// CLEAR_TOP removes the screens above an existing MainActivity,
								// and finishing the login screen keeps it out of the back stack.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(intent);
								activity.finish();
							} catch (JSONException e) {
								Log.e(TAG, "3rd login: " + e.getMessage());
								ToastUtils.makeText(activity, "登录失败");
							}
						}

						@Override
						public void onFailure(int code, String desc) {
							ToastUtils.makeText(activity,
									ErrorCode.getErrorCodeDescription(code));
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
