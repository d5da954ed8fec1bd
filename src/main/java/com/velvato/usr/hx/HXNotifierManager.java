/*
 * Builds and clears status-bar alerts for incoming chat messages. onNewMsg reads the sender and
 * notice type from message attributes and builds a notification that opens MainActivity on a tab
 * chosen by getMainTab. It throttles sound and vibration and posts the alert under an id derived
 * from the type. cancelNotiflerByNoticeType removes that id, and also the XIAOMI_NOTIFY_ID alert
 * when NOTICE_MESSAGE has the same type. Both methods get their Context from getAppContext, which
 * caches it in a static field.
 */
package com.velvato.usr.hx;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.LogUtil;
import com.velvato.gstonechat.NoticeType;
import com.velvato.gstonechat.util.PreferenceUtils;
import com.velvato.usr.R;
import com.velvato.usr.activity.MainActivity;
import com.velvato.usr.activity.VelvaToCircleFeedListFragment;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新消息的通知栏提醒。
 * 
 * 每种通知类型（消息属性 "nt"，聊天消息为 0）占一个通知，同类的新通知替换旧的；
 * 进入某类通知对应的界面时用 cancelNotiflerByNoticeType 清掉该类通知。
 * 小米手机的通知由 BadgeUtil.sendToXiaoMi 以固定 id 发出，它把所提醒的消息存进 NOTICE_MESSAGE，
 * 清除同类通知时一并清掉。
 */
public class HXNotifierManager {

	private static final String TAG = "HXNotifierManager";

	/** 通知 id = NOTIFY_ID_BASE + 通知类型 */
	private static final int NOTIFY_ID_BASE = 0x4800;

	/** BadgeUtil.sendToXiaoMi 所用的通知 id */
	private static final int XIAOMI_NOTIFY_ID = 127630;

	/** 两次响铃震动的最小间隔（毫秒） */
	private static final long SOUND_INTERVAL = 2 * 1000;

	/** 最近一次在通知栏提醒的消息 */
	public static EMMessage NOTICE_MESSAGE = null;

	private static HXNotifierManager instance = null;

	private static Context appContext = null;

	private long lastSoundTime = 0;

	private HXNotifierManager() {
	}

	public static synchronized HXNotifierManager getInstance() {
		if (instance == null) {
			instance = new HXNotifierManager();
		}
		return instance;
	}

	/**
	 * 在通知栏提醒一条新消息；自己发出的消息不提醒
	 * 
	 * @param message
	 */
	public synchronized void onNewMsg(EMMessage message) {
		// onNewMsg passes no context, so it relies on one cached by an earlier
		// cancelNotiflerByNoticeType call or on the reflective fallback. With neither, the message
		// is dropped silently.
		Context context = getAppContext(null);
		if (context == null || message == null) {
			return;
		}
		// Messages whose "f" attribute equals the signed-in user's uri are skipped. With nobody
		// signed in, every message raises an alert.
		String fromUri = message.getStringAttribute("f", "");
		if (AppContext.getCurrentUser() != null
				&& fromUri.equals(AppContext.getCurrentUser().getUri())) {
			return;
		}
		int noticeType = message.getIntAttribute("nt", 0);

		PackageManager pm = context.getPackageManager();
		String title = String.valueOf(pm.getApplicationLabel(context
				.getApplicationInfo()));
		String contentText = context.getString(R.string.chat_new_message_notify);
		// 推送扩展中带了标题时，用它作通知内容
		String noticeContent = message.getStringAttribute("em_apns_ext", "");
		if (!TextUtils.isEmpty(noticeContent)) {
			// Malformed JSON in em_apns_ext is only printed, and the default new-message text
			// stays in place.
			try {
				JSONObject jObj = new JSONObject(noticeContent);
				if (jObj.has("em_push_title")) {
					contentText = jObj.optString("em_push_title");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("main_tab", getMainTab(noticeType));
		if (noticeType == 0) {
			mainIntent.putExtra("group_id", message.getTo());
		}
		// The request code equals the notification id, so each notice type keeps a single
		// PendingIntent. FLAG_UPDATE_CURRENT swaps in the latest extras, such as a newer group_id
		// for type 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				NOTIFY_ID_BASE + noticeType, mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		builder.setTicker(contentText);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);

		// 开启声音和震动时，距上次响铃超过2秒才再次响铃震动
		long now = System.currentTimeMillis();
		if (now - lastSoundTime > SOUND_INTERVAL) {
			PreferenceUtils preference = PreferenceUtils.getInstance(context);
			int defaults = 0;
			if (preference.getSettingMsgSound()) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (preference.getSettingMsgVibrate()) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			// When both settings are off, no defaults are set and lastSoundTime stays put, so a
			// later message can ring right away. Example: alerts at 0 ms and 1500 ms ring once,
			// and a third at 2600 ms rings again.
			if (defaults != 0) {
				builder.setDefaults(defaults);
				lastSoundTime = now;
			}
		}

		// NOTICE_MESSAGE is recorded before posting. Even a failed notify leaves this message as
		// the one cancelNotiflerByNoticeType compares against.
		NOTICE_MESSAGE = message;
		try {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFY_ID_BASE + noticeType, builder.build());
		} catch (Exception e) {
			// 没有通知权限时只记录
			LogUtil.e(TAG, "onNewMsg: " + e.getMessage());
		}
	}

	/**
	 * 清除某类通知在通知栏中的提醒
	 * 
	 * @param context
	 * @param noticeType
	 *            通知类型，如 7 为余额变动、15 为圈子消息
	 */
	public static void cancelNotiflerByNoticeType(Context context,
			int noticeType) {
		Context c = getAppContext(context);
		if (c == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		// Example: type 15 cancels NOTIFY_ID_BASE + 15. If the last alerted message also had nt
		// 15, the XIAOMI_NOTIFY_ID alert is cancelled too and NOTICE_MESSAGE is cleared.
		nm.cancel(NOTIFY_ID_BASE + noticeType);
		EMMessage last = NOTICE_MESSAGE;
		if (last != null && last.getIntAttribute("nt", 0) == noticeType) {
			nm.cancel(XIAOMI_NOTIFY_ID);
			NOTICE_MESSAGE = null;
		}
	}

	/**
	 * 通知对应的主界面标签，与 BadgeUtil 的小米通知一致
	 */
	private static int getMainTab(int noticeType) {
		// Circle notices open TAB_CIRCLE. Friend, trade and type 16 notices open TAB_ME, chat
		// messages (type 0) open TAB_MESSAGE, and anything else opens TAB_HOME.
		if (noticeType == VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE) {
			return MainActivity.TAB_CIRCLE;
		} else if (noticeType == NoticeType.FRIEND_APPLY || noticeType == NoticeType.FRIEND_CONFIRM || noticeType == 16
				|| noticeType == NoticeType.TRADE) {
			return MainActivity.TAB_ME;
		} else if (noticeType == 0) {
			return MainActivity.TAB_MESSAGE;
		}
		return MainActivity.TAB_HOME;
	}

	/**
	 * 取程序的 Context：优先用传入的；都没有时取当前进程的 Application
	 */
	private static synchronized Context getAppContext(Context context) {
		// A supplied context always replaces the cached one. Its application context is used when
		// available, so no activity is kept in the static field.
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context
					.getApplicationContext() : context;
		}
		if (appContext == null) {
			// Reflection on ActivityThread.currentApplication is the fallback. If it fails, null
			// is returned and the callers return without acting.
			try {
				Class<?> activityThread = Class
						.forName("android.app.ActivityThread");
				Method method = activityThread.getMethod("currentApplication");
				appContext = (Context) method.invoke(null);
			} catch (Exception e) {
				LogUtil.e(TAG, "currentApplication: " + e.getMessage());
			}
		}
		return appContext;
	}
}
