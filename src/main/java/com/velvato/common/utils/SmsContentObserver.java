/*
 * Fills a verification-code field from an incoming SMS. Once registered on an SMS content Uri,
 * each onChange queries the inbox newest first. It skips a message already used, one older than
 * two minutes, or one without a code, and posts the code into the EditText on the UI thread.
 * lastSmsId is the only state kept between calls.
 */
package com.velvato.common.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码自动填写
 * 
 * 注册到 content://sms/ 上，收件箱有新短信时读取最新一条，正文含"验证码"且在两分钟内收到的，
 * 取出其中4到6位数字填进输入框。需要READ_SMS权限，没有权限时什么也不做。
 */
public class SmsContentObserver extends ContentObserver {

	/**
	 * Only the inbox is queried, so whatever else triggers onChange, only received messages are
	 * read.
	 */
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/** 只认两分钟内收到的短信 */
	private static final long MAX_AGE = 2 * 60 * 1000;
	/**
	 * Matches 4 to 6 digits that do not touch other digits: "验证码123456，5分钟内有效" gives "123456",
	 * while a run of 8 digits gives no match.
	 */
	private static final Pattern CODE_PATTERN = Pattern
			.compile("(?<![0-9])([0-9]{4,6})(?![0-9])");

	private final Activity activity;
	private final EditText codeEdit;
	/** 上次填写过的短信id，同一条短信不重复填写 */
	private long lastSmsId = -1;

	/**
	 * @param activity
	 *            输入框所在界面
	 * @param handler
	 *            回调onChange的线程
	 * @param codeEdit
	 *            验证码输入框
	 */
	public SmsContentObserver(Activity activity, Handler handler,
			EditText codeEdit) {
		super(handler);
		this.activity = activity;
		this.codeEdit = codeEdit;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// Sorting by date descending makes the first row the newest message; columns are read
			// by their position in the projection, so index 0 is _id, 1 is body and 2 is date.
			cursor = activity.getContentResolver().query(SMS_INBOX,
					new String[] { "_id", "body", "date" }, null, null,
					"date desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			long id = cursor.getLong(0);
			String body = cursor.getString(1);
			long date = cursor.getLong(2);
			if (id == lastSmsId || body == null) {
				return;
			}
			// date is in milliseconds, so MAX_AGE is 120000; a date of 0 or less skips the age
			// check.
			if (date > 0 && System.currentTimeMillis() - date > MAX_AGE) {
				return;
			}
			final String code = getVerifyCode(body);
			if (code == null) {
				return;
			}
			// Set only after a code was found, so a message without one is read again on the next
			// change, while a message already used is not filled in again when the provider
			// reports further changes.
			lastSmsId = id;
			// onChange runs on the handler's thread, which need not be the UI thread, and the
			// EditText may only be changed from the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codeEdit.setText(code);
					// Puts the text cursor after the code.
					codeEdit.setSelection(code.length());
				}
			});
		} catch (SecurityException e) {
			// 没有读短信权限
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path above, including the early returns.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 从短信正文中取验证码
	 * 
	 * @param body
	 *            短信正文
	 * @return 验证码，正文不是验证码短信时返回null
	 */
	private static String getVerifyCode(String body) {
		if (body == null || !body.contains("验证码")) {
			return null;
		}
		Matcher m = CODE_PATTERN.matcher(body);
		// The first matching run wins, so a 4-digit number that comes before the code in the body
		// would be taken instead.
		return m.find() ? m.group(1) : null;
	}
}
