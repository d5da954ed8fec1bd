/*
 * Wraps the chat SDK as a process-wide singleton; init must run first, since it stores the context
 * through which the credential and notification-setting accessors read preferences. login signs in
 * asynchronously. On success it saves the name and password to the default shared preferences,
 * loads cached groups and conversations, fetches groups from the server and then sets the static
 * logged-in flag, which logout clears. The sound and vibrate settings are kept in PreferenceUtils
 * and pushed into the SDK's chat options whenever they change.
 */
package com.velvato.gstonechat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.velvato.gstonechat.data.User;
import com.velvato.gstonechat.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 聊天库：封装环信SDK的初始化、登录注销与消息提醒设置
 */
public final class GStoneChatLib {
	/**
	 * Keys under which login stores the credentials in the app's default shared preferences.
	 */
	private static final String PREF_PWD = "chatpwd";
	private static final String PREF_USERNAME = "chatusername";

	/**是否已登录聊天服务器*/
	private static boolean isLogined = false;
	
	private static GStoneChatLib instance = null;
	private GStoneChatLib() {}

	public static synchronized GStoneChatLib getInstance() {
		if (instance == null) {
			instance = new GStoneChatLib();
		}
		return instance;
	}

	public static boolean getIsLogined(){
		return isLogined;
	}

	public EMChatOptions getOptions() {
		return EMChatManager.getInstance().getChatOptions();
	}

	private Context appContext = null;
	private String userName = null;
	private String password = null;
	private boolean isInit = false;

	/**
	 * 初始化聊天库
	 * 
	 * @param context
	 * @return 取不到当前进程名时返回false
	 */
	public synchronized boolean init(Context context) {
		// Repeated calls return true without touching the SDK again; a failed process-name lookup
		// leaves isInit false, so a later call retries.
		if (!isInit) {
			appContext = context;
			int pid = android.os.Process.myPid();
			String processAppName = getAppName(pid);
			// 取不到当前进程名时不初始化SDK
			if (processAppName == null || processAppName.equals("")) {
				return false;
			}
			EMChat.getInstance().setDebugMode(true);
			// 初始化环信SDK
			EMChat.getInstance().init(appContext);
			// 设置sdk操作的默认选项， 包括通知和声音提示
			final EMChatOptions options = EMChatManager.getInstance()
					.getChatOptions();
			// 不自动接受好友邀请
			options.setAcceptInvitationAlways(false);
			// 新消息打开系统通知栏提醒
			options.setNotificationEnable(true);
			// 设置notification消息的声音提醒.
			options.setNoticeBySound(true);
			// notification消息的震动提醒
			options.setNoticedByVibrate(true);
			// 免提模式
			options.setUseSpeaker(true);

			isInit = true;
		}

		return true;
	}

	/**
	 * 返回当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		// Read from preferences once and then cached; it stays null until a username has been
		// stored.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(
					appContext).getString(PREF_USERNAME, null);
		}
		return userName;
	}

	public void setUserName(String username) {
		// A null name is ignored, and the cache changes only if commit returns true, so memory and
		// preferences stay in step.
		if (username != null) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(appContext);
			if (pref.edit().putString(PREF_USERNAME, username).commit()) {
				this.userName = username;
			}
		}
	}

	/**
	 * 返回当前登陆用户的密码
	 * 
	 * @return
	 */
	public String getPassword() {
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(
					appContext).getString(PREF_PWD, null);
		}
		return password;
	}

	/**
	 * Unlike setUserName, the value is written without a null check; the cache is updated only on
	 * a successful commit.
	 */
	public void setPassword(String pwd) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		if (pref.edit().putString(PREF_PWD, pwd).commit()) {
			this.password = pwd;
		}
	}

	/**
	 * 获取新消息声音提醒设置
	 * 
	 * @return
	 */
	public boolean getNoticeSound() {
		// Reads the stored preference, not the SDK option, which init always sets to true whatever
		// this value is.
		return PreferenceUtils.getInstance(appContext).getSettingMsgSound();
	}

	public void setNoticeSound(boolean on) {
		PreferenceUtils.getInstance(appContext).setSettingMsgSound(on);
		final EMChatOptions options = EMChatManager.getInstance()
				.getChatOptions();
		options.setNoticeBySound(on);
	}
	
	/**
	 * 获取新消息震动提醒设置
	 * 
	 * @return
	 */
	public boolean getNoticeVibrate() {
		return PreferenceUtils.getInstance(appContext).getSettingMsgVibrate();
	}
	
	public void setNoticeVibrate(boolean on) {
		PreferenceUtils.getInstance(appContext).setSettingMsgVibrate(on);
		final EMChatOptions options = EMChatManager.getInstance()
				.getChatOptions();
		options.setNoticedByVibrate(on);
	}

	/**
	 * 获取指定进程ID的进程名
	 * 
	 * @param pID
	 * @return
	 */
	private String getAppName(int pID) {
		// Scans the running processes and returns the name of the first entry whose pid matches,
		// or null if none does.
		String processName = null;
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	// handle sdk authentication
	/**
	 * 登陆聊天服务器
	 * 
	 * @param mid
	 * @param mpwd
	 * @param callback
	 */
	public void login(final String mid, final String mpwd, final GStoneChatCallback callback) {
		// The SDK reports the outcome through this callback later, so nothing here blocks;
		// callback may be null.
		EMChatManager.getInstance().login(mid, mpwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// 设置用户id
				setUserName(mid);
				// 设置密码
				setPassword(mpwd);
				// ** 第一次登录或者之前logout后,加载所有本地群和回话
				// ** manually load all local groups and
				// conversations in case we are auto login
				try {
					// 加载群组缓存
					EMGroupManager.getInstance().loadAllGroups();
					// 加载聊天记录缓存
					EMChatManager.getInstance().loadAllConversations();
					// 好友列表
					List<String> usernames = EMChatManager.getInstance()
							.getContactUserNames();
					// Each contact becomes a User keyed by its name and given an index header by
					// setUserHearder.
					Map<String, User> userlist = new HashMap<String, User>();
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						setUserHearder(username, user);
						userlist.put(username, user);
					}

					// 获取群组列表(sdk会把群聊列表同步到本地)
					EMGroupManager.getInstance().getGroupsFromServer();
					isLogined = true;
					if(callback == null)
						return;
					callback.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null)
						callback.onFail();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				if(callback == null)
					return;
				callback.onFail();
			}
		});
	}
	
	/**
	 * 注销聊天账号
	 */
	public void logout() {
		// SDK errors are only printed; the flag is cleared either way.
		try {
			EMChatManager.getInstance().logout();
		} catch (Exception e) {
			e.printStackTrace();
		}

		isLogined = false;
	}

	
	/**
	 * set head
	 * 
	 * @param username
	 * @param user
	 */
	private static void setUserHearder(String username, User user) {
		// The header is the letter used to index a contact. It is taken from the nick if that is
		// non-empty, else from the username, which must then be non-empty because charAt(0) and
		// substring(0, 1) need a character.
		String headerName = "";
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals(Constant.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Upper-cased first letter of the pinyin target of the name's first character.
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase(Locale.getDefault()));
			char header = user.getHeader().toLowerCase(Locale.getDefault())
					.charAt(0);
			// Anything that is not a Latin letter after lower-casing falls back to "#", so every
			// header except the new-friends entry is A–Z or "#".
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
}
