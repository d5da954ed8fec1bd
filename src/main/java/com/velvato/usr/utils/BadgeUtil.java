/*
 * Shows an unread count on the launcher icon, choosing a path from Build.MANUFACTURER.
 * setBadgeCount limits the count to 0–99 and dispatches it. Two of the paths send a broadcast
 * naming the launcher activity, which getLauncherClassName resolves. The sendToXiaoMi path instead
 * posts a notification whose count is set by reflection, and falls back to a broadcast when that
 * fails. The static LAST_NOTIFY_TIME is shared by all callers, so sound and vibration happen at
 * most once per two seconds; sendToXiaoMi also clears MessageUtil.IS_HAS_NEW_NOTICE. For the first
 * manufacturer, setBadgeCount does nothing, so that device only gets a badge through sendToXiaoMi.
 */
package com.velvato.usr.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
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
import com.velvato.usr.hx.HXNotifierManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面图标设置数量
 * 小米，索爱，三星
 *
 */
public class BadgeUtil {
	
	public static String TAG = "BadgeUtil";
	/**
	 * Time in milliseconds of the last call allowed to sound. Starting at 0 means the very first
	 * call always sounds.
	 */
	public static long LAST_NOTIFY_TIME = 0;
	
    public static void setBadgeCount(Context context, int count, Class<?> cls) {
    	setBadgeCount(context, count, cls, false);
    }
	/**
	 * 设置数量角标
	 * @param context
	 * @param count 需要显示的数量
	 * @param cls 应用的launch activity
	 * @param needPlay 是否需要响铃
	 */
    public static void setBadgeCount(Context context, int count, Class<?> cls, boolean needPlay) {
        // Counts of zero or less become 0 and larger counts are capped at 99, so 150 shows as 99
        // and 7 stays 7.
        if(count <= 0) {
            count = 0;
        }else{
            count = Math.max(0, Math.min(count, 99));
        }

        // 小米的角标通过 sendToXiaoMi 单独设置
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
        	
        }else if(Build.MANUFACTURER.equalsIgnoreCase("sony")) {
        	
           // This branch matches the manufacturer by case-insensitive equality, while the next one
           // uses contains on the lowercased name, so any manufacturer string containing that text
           // takes it.
           sendToSony(context, count, cls);
           
        }else if(Build.MANUFACTURER.toLowerCase().contains("samsung")){
        	
        	 sendToSamsumg(context, count, cls);
        }
       
    }
    /**
     * 开放给程序强制设置三星角标
     * @param count
     */
    public static void setSamsungBadgeCount(Context context, int count, Class cls){
    	 // Applies the same 0–99 limit as setBadgeCount, but runs only the contains-based
    	 // manufacturer branch, so callers can update that badge without going through the other
    	 // checks.
    	 if(count <= 0) {
             count = 0;
         }else{
             count = Math.max(0, Math.min(count, 99));
         }
    	if(Build.MANUFACTURER.toLowerCase().contains("samsung")){
       	 sendToSamsumg(context, count, cls);
       }
    }
    
    /**
     * 在小米上通过通知栏设置图标数字
     * @param context
     * @param count
     * @param cls 点击通知后打开的activity
     */
	public static void sendToXiaoMi(Context context, EMMessage msg, int count,
			Class cls) {

		// 每次设置小米角标时重置新通知标记
		MessageUtil.IS_HAS_NEW_NOTICE = false;

		// isSound is true only when more than 2000 ms passed since the previous sounding call. For
		// calls at 10000 and 11500 ms, the first sounds and stores 10000; the second sees a gap of
		// 1500 and stays silent. The timestamp is stored before the self-message return below, so
		// even a skipped call restarts the window.
		boolean isSound = false;
		if (System.currentTimeMillis() - LAST_NOTIFY_TIME > 2 * 1000) {
			LAST_NOTIFY_TIME = System.currentTimeMillis();
			isSound = true;
		}
		LogUtil.i(TAG, "sendToXiaoMi count:" + count);
		// The application label becomes the notification title; contentText starts as the generic
		// new-message string.
		PackageManager pm = context.getPackageManager();
		String appname = (String) pm.getApplicationLabel(context
				.getApplicationInfo());
		String contentText = context
				.getString(R.string.chat_new_message_notify);
		if (msg != null) {

			// A message whose f attribute equals the current user's uri returns here, before any
			// notification or badge change.
			String fromUri = msg.getStringAttribute("f",
					"");
			if (fromUri.equals(AppContext.getCurrentUser().getUri())) {
				// 自己发出的消息不提示
				LogUtil.e(TAG,
						"onNewMsg fromUri.equals(AppContext.getCurrentUser().getUri()) ："
								+ fromUri);
				return;
			}

			LogUtil.i(TAG, "msg get to: " + msg.getTo());
			// The message is kept in a static field of HXNotifierManager before the notification
			// is built.
			HXNotifierManager.NOTICE_MESSAGE = msg;
			// em_apns_ext is parsed as JSON and only its em_push_title key replaces the text.
			// Malformed JSON is printed and the default text is kept.
			String noticeContent = msg.getStringAttribute("em_apns_ext", "");
			if (!TextUtils.isEmpty(noticeContent)) {
				JSONObject jObj;
				try {
					jObj = new JSONObject(noticeContent);
					if (jObj.has("em_push_title")) {
						contentText = jObj.optString("em_push_title");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		Notification notification = null;
		// Starts true and is cleared only in the catch block, so finally posts the notification
		// only when every step in the try succeeded.
		boolean isMiUIV6 = true;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(appname);
			builder.setContentText(contentText);
			builder.setTicker("您有" + count + "未读消息");
			builder.setOngoing(true);
			builder.setAutoCancel(false);
			// 添加notification默认图标
			builder.setSmallIcon(R.drawable.add_friend);

			// The tab to open follows the nt attribute. Circle notices open TAB_CIRCLE. Friend
			// apply, friend confirm, 16 and trade open TAB_ME. 0 opens TAB_MESSAGE with getTo as
			// group_id. Anything else, or a null message, opens TAB_HOME.
			Intent mainIntent = new Intent(context, cls);
			if (null != msg) {
				int notify_type = msg.getIntAttribute("nt", 0);

				if (notify_type == VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE) {
					mainIntent.putExtra("main_tab", MainActivity.TAB_CIRCLE);
				} else if (notify_type == NoticeType.FRIEND_APPLY || notify_type == NoticeType.FRIEND_CONFIRM
						|| notify_type == 16 || notify_type == NoticeType.TRADE) {
					mainIntent.putExtra("main_tab", MainActivity.TAB_ME);
				} else if (notify_type == 0) {
					mainIntent.putExtra("main_tab", MainActivity.TAB_MESSAGE);
					mainIntent.putExtra("group_id", msg.getTo());
				} else {
					mainIntent.putExtra("main_tab", MainActivity.TAB_HOME);
				}
				mainIntent.putExtra("message", msg);
			} else {
				mainIntent.putExtra("main_tab", MainActivity.TAB_HOME);
			}

			// A random request code gives every PendingIntent its own identity, so
			// FLAG_UPDATE_CURRENT never replaces the extras of an earlier pending intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					UUID.randomUUID().hashCode(), mainIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentIntent(pendingIntent);
			notification = builder.build();
			// Assigning rather than OR-ing discards the flags the builder set, including the
			// ongoing one, leaving only auto-cancel.
			notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后清除通知

			// 开启声音和震动时，距上次通知超过2秒才响铃震动
			if (PreferenceUtils.getInstance(context).getSettingMsgSound()
					&& PreferenceUtils.getInstance(context)
							.getSettingMsgVibrate()) {
				// Defaults are set only when both sound and vibration settings are on and isSound
				// is true; otherwise the notification is silent.
				LogUtil.e(TAG, "isSound:" + isSound);
				if (isSound)
					notification.defaults = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_SOUND;
			}

			// 通过反射调用miui的extraNotification设置角标数值
			Field field = notification.getClass().getDeclaredField(
					"extraNotification");
			// The object must have a field extraNotification with a setMessageCount(int) method.
			// If any lookup, access or invoke fails, control jumps to the catch, which sends the
			// broadcast instead.
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod(
					"setMessageCount", int.class);
			method.invoke(extraNotification, count);

		} catch (Exception e) {
			e.printStackTrace();
			isMiUIV6 = false;
			LogUtil.i(TAG, "sendToXiaoMi:miui 6之前的版本");
			// 以下为兼容低版本的原生android
			Intent localIntent = new Intent(
					"android.intent.action.APPLICATION_MESSAGE_UPDATE");
			// The component is written as package name, a slash, then the launcher activity's
			// class name.
			localIntent
					.putExtra(
							"android.intent.extra.update_application_component_name",
							context.getPackageName() + "/"
									+ getLauncherClassName(context));
			localIntent.putExtra(
					"android.intent.extra.update_application_message_text",
					count);
			context.sendBroadcast(localIntent);
		} finally {
			// The fixed id means each call replaces the previously posted notification instead of
			// adding another.
			if (notification != null && isMiUIV6) {
				// 使用固定id，避免和其他通知冲突
				nm.notify(127630,
						notification);
				LogUtil.i(TAG, "notification!=null && isMiUIV6 ");
			}
		}

	}
    
    /**
     * Sends nothing when no launcher activity resolves. A count of 0 sends SHOW_MESSAGE false to
     * hide the badge, and the count is passed as a string.
     */
    private static void sendToSony(Context context, int count,Class cls){
        String launcherClassName=getLauncherClassName(context);
        if(launcherClassName==null){
            return;
        }
        boolean isShow=true;
        if(count==0){
            isShow=false;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);//是否显示
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);//启动页
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));//数字
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());//包名
        context.sendBroadcast(localIntent);

    }

    /**
     * Broadcasts the count as an int together with the package and launcher class names. Nothing
     * is sent if no launcher activity resolves.
     */
    private static void sendToSamsumg(Context context, int count,Class cls){
        String launcherClassName=getLauncherClassName(context);
        LogUtil.i(TAG, "launcherClassName:"+launcherClassName);
        if(launcherClassName==null){
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
        
    }


    /**
     * 角标重置
     * @param context
     */
    public static void resetBadgeCount(Context context,Class cls) {
        // Sends 0, which hides the badge on the broadcast paths; on the first-manufacturer path it
        // changes nothing.
        setBadgeCount(context, 0,cls);
    }

    /**
     * 获取程序的启动activity
     * @param context
     * @return
     */
    private static String getLauncherClassName(Context context) {

        PackageManager packageManager = context.getPackageManager();

        // Asks for this package's MAIN/LAUNCHER activity, first limited to default-category
        // matches and then with no flags. It returns null only if both lookups fail, and the
        // broadcast senders then skip.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null){
            resolveInfo = packageManager.resolveActivity(intent, 0);
        }
        if (resolveInfo == null){
            return null;
        }
        return resolveInfo.activityInfo.name;
    }
    
}
