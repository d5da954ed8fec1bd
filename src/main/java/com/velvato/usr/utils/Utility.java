/*
 * Shared app helpers: input checks for phone numbers and passwords, hashing of passwords and
 * tokens into hex strings, display text, a stable device id, avatar file names and display, and
 * login prompts. Most text and avatar methods simply pass through to common-module helpers. The
 * hashing path runs through digest and hex, which encode text as UTF-8, hash it and print
 * lowercase hex. getDeviceId is the only method that keeps state, stored in a private preferences
 * file.
 */
package com.velvato.usr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.Util;
import com.velvato.usr.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 应用常用工具：账号输入校验、密码加密、头像显示、登录提示等
 */
public final class Utility {

	/** 手机号：1开头的11位数字 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9][0-9]{9}$");
	/** 密码：6到16位英文或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/** 保存设备标识的配置文件 */
	private static final String PREF_DEVICE = "device_info";
	/**
	 * The key under which the fallback device id is stored in the PREF_DEVICE preferences file.
	 */
	private static final String KEY_DEVICE_ID = "device_id";

	private Utility() {
	}

	// ---------------------------------------------------------------- 校验

	/**
	 * 是否是11位手机号
	 */
	public static boolean checkCellphone(String phone) {
		// The input is trimmed before matching, so " 13812345678 " passes. The second digit must
		// be 3 to 9, so "12345678901" fails.
		return phone != null && CELLPHONE.matcher(phone.trim()).matches();
	}

	/**
	 * 密码是否是6到16位英文或数字
	 */
	public static boolean checkPwd(String pwd) {
		// There is no trimming here, so a leading or trailing space makes the password invalid.
		return pwd != null && PASSWORD.matcher(pwd).matches();
	}

	/**
	 * @return 字符串不为null且含有非空白字符时返回true
	 */
	public static boolean isNotBlank(String str) {
		return !Util.isBlank(str);
	}

	// ---------------------------------------------------------------- 加密

	/**
	 * 密码加密：登录、注册、改密码时只向服务器发送（和在本地保存）这个值，不发送明文密码。
	 * 
	 * @param pwd
	 *            明文密码
	 * @return UTF-8编码的密码的SHA-256，64位小写十六进制；pwd为null时按""计算
	 */
	public static String encripher(String pwd) {
		// SHA-256 yields 32 bytes, which hex prints as 64 characters.
		return hex(digest("SHA-256", pwd == null ? "" : pwd));
	}

	/**
	 * 字符串的MD5，32位小写十六进制
	 */
	public static String getMD5(String str) {
		return Util.getMD5(str);
	}

	/**
	 * 聊天服务的登录密码用的MD5
	 * 
	 * @param str
	 *            原文（用户的token）
	 * @return 32位大写十六进制
	 */
	public static String getStrMD5(String str) {
		// Locale.US keeps the upper-casing of the hex letters independent of the device language.
		return Util.getMD5(str).toUpperCase(Locale.US);
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			// SHA-256 and UTF-8 are required on every Java platform, so these checked exceptions
			// are not expected and are rethrown unchecked.
			return MessageDigest.getInstance(algorithm).digest(
					text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xFF maps a negative byte into 0..255, so (byte) -1 gives 255 and
			// prints "ff" rather than "ffffffff".
			int v = b & 0xFF;
			// Values below 16 get a leading zero, so 10 prints "0a" and every byte takes exactly
			// two characters.
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 文字

	/**
	 * 服务器返回码的提示文字，见ErrorCode
	 */
	public static String getErrorCodeDescription(int code) {
		return ErrorCode.getErrorCodeDescription(code);
	}

	/**
	 * 专家类型名称
	 * 
	 * @param expertType
	 *            1律师 2会计师
	 * @return "律师"、"会计师"，其他类型返回""
	 */
	public static String getExpType(int expertType) {
		return AppContext.getUserTypeName(expertType);
	}

	/**
	 * 当前时间，用于列表"最近更新"的显示
	 * 
	 * @return 形如2016-03-08 14:05
	 */
	public static String getCurrentTime() {
		// A new SimpleDateFormat is made on each call, because instances are not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/**
	 * 设备标识（注册时上报）
	 * 
	 * 取系统的ANDROID_ID；取不到时生成一个随机标识保存起来，之后一直用它。
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-empty ANDROID_ID is always preferred, so the stored fallback is read only when the
		// system value is missing.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences pref = context.getSharedPreferences(PREF_DEVICE,
				Context.MODE_PRIVATE);
		id = pref.getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			// The fallback is a random UUID without dashes, 32 hex characters. commit writes
			// synchronously, so later calls return the same id.
			id = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	// ---------------------------------------------------------------- 头像

	/**
	 * 头像文件名
	 * 
	 * @param prefix
	 *            "u"用户 "e"专家
	 * @param id
	 *            用户或专家id
	 * @return 如e12.png
	 */
	public static String getAvatarUrl(String prefix, int id) {
		// For example, "e" and 12 give "e12.png".
		return prefix + id + ".png";
	}

	/**
	 * 显示头像，没有默认图
	 * 
	 * @param activity
	 *            界面
	 * @param filename
	 *            头像文件名，如u12.png
	 * @param imageView
	 *            显示头像的控件
	 */
	public static void setAvatar(Activity activity, String filename,
			ImageView imageView) {
		// 0 is passed as the default resource, meaning no placeholder image.
		Util.setAvatar(activity, filename, imageView, 0);
	}

	/**
	 * 显示头像，本地没有缓存时先显示默认图
	 * 
	 * @param activity
	 *            界面
	 * @param filename
	 *            头像文件名，如u12.png
	 * @param imageView
	 *            显示头像的控件
	 * @param defaultRes
	 *            默认头像资源id
	 */
	public static void setAvatar(Activity activity, String filename,
			ImageView imageView, int defaultRes) {
		Util.setAvatar(activity, filename, imageView, defaultRes);
	}

	/**
	 * 显示专家头像
	 * 
	 * @param activity
	 *            界面
	 * @param expertId
	 *            专家id
	 * @param imageView
	 *            显示头像的控件
	 */
	public static void setExpAvatar(Activity activity, int expertId,
			ImageView imageView) {
		Util.setExpAvatar(activity, expertId, imageView, 0);
	}

	// ---------------------------------------------------------------- 提示

	/**
	 * 在屏幕中间显示一张提示图（如"密码错误"、"已删除"的图片提示）
	 * 
	 * @param context
	 *            上下文
	 * @param drawableRes
	 *            提示图资源id
	 */
	public static void showToast(Context context, int drawableRes) {
		ImageView image = new ImageView(context);
		image.setImageResource(drawableRes);
		// The application context keeps the toast from holding on to the Activity. The original
		// context is used only when no application context is available.
		Toast toast = new Toast(context.getApplicationContext() != null ? context
				.getApplicationContext() : context);
		// The toast has no text, so a custom view is needed to show the image.
		toast.setView(image);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 提示需要先登录，用户选"登录"时打开登录页
	 * 
	 * @param activity
	 *            当前界面
	 */
	public static void showRequireLoginDialog(Activity activity) {
		showRequreLoginDialog(activity, LoginActivity.class);
	}

	/**
	 * 提示需要先登录，用户选"登录"时打开指定的登录页
	 * 
	 * @param activity
	 *            当前界面
	 * @param loginActivity
	 *            登录页
	 */
	public static void showRequreLoginDialog(final Activity activity,
			final Class<?> loginActivity) {
		// Showing a dialog on a finishing Activity can fail with a window token error, so the
		// prompt is skipped in that case.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("您还没有登录，请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The current Activity stays open behind the login screen.
						activity.startActivity(new Intent(activity, loginActivity));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
