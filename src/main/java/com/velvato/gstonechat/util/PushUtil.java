/*
 * Counts received push messages per day and per mt/nt pair in a private preferences file. A
 * rolling, comma-separated list of the last 100 message ids makes sure a message is counted only
 * once. The method is synchronized, so two threads cannot both read the same count and write back
 * the same increment.
 */
package com.velvato.gstonechat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 推送消息统计
 * 
 * 按天、按消息类型（mt）和通知类型（nt）记录收到的推送条数，保存在配置文件中，键为"日期_mt_nt"，
 * 例如"20160308_20_9"。同一条消息（按消息id）只记一次。
 */
public final class PushUtil {

	private static final String PREFERENCE_NAME = "push_statistics";
	/** 最近记过的消息id，以逗号分隔 */
	private static final String KEY_RECENT_IDS = "recent_ids";
	/** 最多记住的消息id个数 */
	private static final int MAX_RECENT_IDS = 100;

	private PushUtil() {
	}

	/**
	 * 统计一条收到的消息
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            收到的消息
	 */
	public static synchronized void pushStatistics(Context context,
			EMMessage message) {
		if (context == null || message == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String msgId = message.getMsgId();
		String recent = pref.getString(KEY_RECENT_IDS, "");
		// A message without an id is always counted, because there is nothing to compare it with.
		if (!TextUtils.isEmpty(msgId)) {
			// Padding both sides with commas matches whole ids only. For example, recent "a1,b22"
			// becomes ",a1,b22,", which does not contain ",b2,", so "b2" is still counted.
			if (("," + recent + ",").contains("," + msgId + ",")) {
				// 已经统计过
				return;
			}
			recent = TextUtils.isEmpty(recent) ? msgId : recent + "," + msgId;
			String[] ids = recent.split(",");
			// Only the newest ids are kept. With 101 ids, copyOfRange(ids, 1, 101) drops the
			// oldest one.
			if (ids.length > MAX_RECENT_IDS) {
				recent = TextUtils.join(",", java.util.Arrays.copyOfRange(ids,
						ids.length - MAX_RECENT_IDS, ids.length));
			}
		}
		// Missing attributes are counted under 0.
		int msgType = message.getIntAttribute("mt", 0);
		int noticeType = message.getIntAttribute("nt", 0);
		// The day is the device's current date when the message is counted, not the message's own
		// time. Locale.US keeps the digits ASCII in the key.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US)
				.format(new Date());
		String key = day + "_" + msgType + "_" + noticeType;
		// The count and the updated id list go out in one commit, so they change together.
		pref.edit().putInt(key, pref.getInt(key, 0) + 1)
				.putString(KEY_RECENT_IDS, recent).commit();
	}
}
