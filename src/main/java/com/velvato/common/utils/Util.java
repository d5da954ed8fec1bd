/*
 * Collects static helpers that screens call directly: regex checks on user input, code-to-text
 * lookups for trades and payments, millisecond timestamp formatting, phone and dialer access, and
 * avatar loading. Only the avatar helpers keep state. One AvatarLoader is created on first use and
 * shared. A weak map records the last filename requested for each ImageView, so a bitmap that
 * arrives late is dropped if the view has since been reused for another avatar.
 */
package com.velvato.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * 通用工具：输入校验、时间格式化、交易文字、头像、拨号等
 * 
 * 时间戳都是毫秒。
 */
public final class Util {

	/** 手机号：1开头的11位数字 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9][0-9]{9}$");
	/** 固定电话：可带区号、分机号，或400/800电话 */
	private static final Pattern TELEPHONE = Pattern
			.compile("^((0[0-9]{2,3}-?)?[1-9][0-9]{6,7}(-[0-9]{1,6})?|[48]00-?[0-9]{3}-?[0-9]{4})$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern NET_ADDRESS = Pattern
			.compile("^((https?|ftp)://)?([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}(:[0-9]{1,5})?(/[A-Za-z0-9\\-._~%!$&'()*+,;=:@/?#]*)?$");
	/** 以中英文数字开头，只含中英文、数字、小括号、.,&和空格 */
	private static final Pattern REGISTER_INPUT = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9][\\u4e00-\\u9fa5A-Za-z0-9()（）.,&\\s]*$");
	/** 只含中英文、数字、下划线 */
	private static final Pattern SEARCH_INPUT = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

	/** 擅长语言，下标即语言编号 */
	private static final String[] LANGUAGES = { "", "普通话", "粤语", "英语", "日语",
			"韩语", "法语", "德语", "俄语", "西班牙语", "阿拉伯语", "葡萄牙语", "意大利语" };

	/**
	 * Shared by every setAvatar call and created lazily in getAvatarLoader.
	 */
	private static AvatarLoader avatarLoader;
	/** 每个头像控件最后一次请求的头像文件名（不占用控件的tag，列表行的tag留给调用方用） */
	private static final Map<ImageView, String> avatarRequests = new WeakHashMap<ImageView, String>();

	private Util() {
	}

	// ---------------------------------------------------------------- 校验

	/**
	 * @return 字符串为null、空或只有空白时返回true
	 */
	public static boolean isBlank(String str) {
		// trim strips all leading and trailing characters up to the space character, so tabs and
		// newlines alone also count as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 姓名、评价等文字的校验：只能包含汉字、字母、数字、小括号、英文符号(.,&)和空白，且只能以汉字、
	 * 字母或数字开头
	 */
	public static boolean checkRegisterInput(String input) {
		// The input is not trimmed here, so a leading space fails: the first character must be a
		// Chinese character, letter or digit.
		return input != null && REGISTER_INPUT.matcher(input).matches();
	}

	/**
	 * 联系电话校验：手机号或固定电话（如010-12345678、0755-1234567-123、400-123-4567）
	 */
	public static boolean checkPhoTel(String phone) {
		if (phone == null) {
			return false;
		}
		String p = phone.trim();
		// Tried as a mobile first. For example, " 0755-1234567-123 " is trimmed, fails CELLPHONE,
		// then matches TELEPHONE as area code, seven-digit number and extension.
		return CELLPHONE.matcher(p).matches() || TELEPHONE.matcher(p).matches();
	}

	/**
	 * 邮箱地址校验
	 */
	public static boolean checkEmail(String email) {
		// Surrounding whitespace is trimmed before matching, unlike checkRegisterInput.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 网址校验，协议可省略，例如 www.example.com 或 https://example.com/a?b=1
	 */
	public static boolean isNetAddress(String url) {
		return url != null && NET_ADDRESS.matcher(url.trim()).matches();
	}

	/**
	 * 搜索关键字校验：只能包含中文、英文、数字、下划线
	 */
	public static boolean checkSearchInput(String keywords) {
		// The pattern needs at least one character, so an empty string fails, and so does any
		// space.
		return keywords != null && SEARCH_INPUT.matcher(keywords).matches();
	}

	// ---------------------------------------------------------------- 文字

	/**
	 * 服务器返回码的提示文字，见ErrorCode
	 */
	public static String getErrorCodeDescription(int code) {
		return ErrorCode.getErrorCodeDescription(code);
	}

	/**
	 * 隐藏手机号中间四位，例如13912345678显示为139****5678；不是11位手机号的原样返回
	 */
	public static String getProtectedMobile(String mobile) {
		if (mobile == null) {
			return "";
		}
		String m = mobile.trim();
		if (CELLPHONE.matcher(m).matches()) {
			// Keeps the first three and the last four characters of the trimmed number, replacing
			// positions 3 to 6.
			return m.substring(0, 3) + "****" + m.substring(7);
		}
		// Non-mobile input comes back exactly as passed, without trimming.
		return mobile;
	}

	/**
	 * 擅长语言编号对应的名称
	 * 
	 * @param language
	 *            1普通话 2粤语 3英语 4日语 5韩语 6法语 7德语 8俄语 9西班牙语 10阿拉伯语 11葡萄牙语
	 *            12意大利语
	 * @return 名称，未知编号返回"其他"
	 */
	public static String getLanguageString(int language) {
		// Only 1 to 12 index the table; 0, negatives and larger numbers all give 其他, so the
		// table's first slot is never returned.
		if (language > 0 && language < LANGUAGES.length) {
			return LANGUAGES[language];
		}
		return "其他";
	}

	/**
	 * 交易类型名称
	 * 
	 * @param tradeType
	 *            交易类型("t")
	 */
	public static String getTradeStyle(int tradeType) {
		switch (tradeType) {
		case 1:
			return "送心意";
		case 2:
			return "图文咨询";
		case 3:
			return "电话咨询";
		case 4:
			return "转账";
		case 5:
			return "投标保证金";
		case 6:
			return "资金监管";
		case 7:
			return "会面咨询";
		case 8:
			return "合同审阅/起草";
		case 9:
			return "律师函";
		case 10:
			return "私人律师";
		case 11:
			return "案件代理";
		case 12:
			return "专项代理";
		case 13:
			return "365法律服务";
		case 14:
			return "优惠券激活";
		case 20:
			return "年卡";
		case 26:
			return "法律套餐";
		case 77:
			return "提现";
		case 88:
			return "充值";
		default:
			return "其他";
		}
	}

	/**
	 * 支付方式名称
	 * 
	 * @param payStyle
	 *            0余额 1支付宝 2微信
	 */
	public static String getPayStyle(int payStyle) {
		switch (payStyle) {
		case 0:
			return "余额支付";
		case 1:
			return "支付宝支付";
		case 2:
			return "微信支付";
		default:
			return "其他";
		}
	}

	/**
	 * 交易状态文字
	 * 
	 * @param status
	 *            0成功 1处理中 2失败 3已关闭 4已退款
	 */
	public static String getTradeCodeDescription(int status) {
		switch (status) {
		case 0:
			return "交易成功";
		case 1:
			return "处理中";
		case 2:
			return "交易失败";
		case 3:
			return "交易关闭";
		case 4:
			return "已退款";
		default:
			return "未知状态";
		}
	}

	/**
	 * JSON数组转成整数列表，非数字的元素跳过
	 */
	public static List<Integer> toListForJson(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Numeric elements are truncated by intValue (2.9 becomes 2). Other non-null values
			// are parsed as text, so ["3", 4, "x"] gives [3, 4].
			Object value = array.opt(i);
			if (value instanceof Number) {
				list.add(((Number) value).intValue());
			} else if (value != null) {
				try {
					list.add(Integer.valueOf(value.toString().trim()));
				} catch (NumberFormatException e) {
					// 跳过
				}
			}
		}
		return list;
	}

	/**
	 * 字符串的MD5
	 * 
	 * @return 32位小写十六进制，str为null时按""计算
	 */
	public static String getMD5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so the same Chinese text always gives the same digest
			// regardless of the platform's default charset.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking turns the signed byte into 0 to 255. Padding values below 16 keeps two
				// characters per byte, so 0x0A becomes "0a" and the result stays 32 characters.
				int v = b & 0xFF;
				if (v < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, so callers need no try block. Every
			// Java platform must provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- 时间

	/**
	 * @param ts
	 *            毫秒时间戳
	 * @return 形如2016-03-08
	 */
	public static String ts2Date(long ts) {
		return format("yyyy-MM-dd", ts);
	}

	/**
	 * @param ts
	 *            毫秒时间戳的文字
	 * @return 形如2016-03-08，ts不是数字时返回""
	 */
	public static String ts2Date(String ts) {
		Long value = parseTs(ts);
		// Uses the same yyyy-MM-dd pattern as the long overload once the text parses.
		return value == null ? "" : ts2Date(value.longValue());
	}

	/**
	 * @param ts
	 *            毫秒时间戳的文字
	 * @return 形如2016-03-08 14:05:09，ts不是数字时返回""
	 */
	public static String ts2Date1(String ts) {
		Long value = parseTs(ts);
		return value == null ? "" : format("yyyy-MM-dd HH:mm:ss",
				value.longValue());
	}

	/**
	 * @param ts
	 *            毫秒时间戳的文字
	 * @return 形如2016年03月08日，ts不是数字时返回""
	 */
	public static String ts2Date2(String ts) {
		Long value = parseTs(ts);
		return value == null ? "" : format("yyyy年MM月dd日", value.longValue());
	}

	/**
	 * 相对时间：一分钟内"刚刚"，一小时内"N分钟前"，今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，
	 * 更早"yyyy-MM-dd"
	 * 
	 * @param ts
	 *            毫秒时间戳
	 */
	public static String displayTime(long ts) {
		long now = System.currentTimeMillis();
		long diff = now - ts;
		// A future timestamp gives a negative diff, skips 刚刚 and N分钟前, and is placed by the
		// calendar checks below.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			// Whole minutes, rounded down: a diff of 25 minutes 59 seconds gives "25分钟前".
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(ts);
		// Reached only for times at least an hour old or in the future.
		if (isSameDay(today, time)) {
			return format("HH:mm", ts);
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		// Subtracting a day also moves the year when needed, so on January 1 yesterday is December
		// 31 of the previous year.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(yesterday, time)) {
			return "昨天 " + format("HH:mm", ts);
		}
		if (today.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", ts);
		}
		return format("yyyy-MM-dd", ts);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		// Both calendars come from Calendar.getInstance with the default time zone, so comparing
		// year and day-of-year matches the local date.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, long ts) {
		// A new formatter per call means no SimpleDateFormat instance, which keeps internal state,
		// is shared between calls. The fixed locale keeps the output digits independent of device
		// language.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ts));
	}

	private static Long parseTs(String ts) {
		if (ts == null) {
			return null;
		}
		try {
			// Whitespace around the digits is allowed; anything else non-numeric yields null,
			// which callers turn into "".
			return Long.valueOf(ts.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- 设备与跳转

	/**
	 * 本机号码（去掉+86前缀），读不到（没有SIM卡、运营商不提供或没有权限）时返回""
	 */
	public static String getLocalTelNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may return null when the number is unavailable.
			String number = tm == null ? null : tm.getLine1Number();
			if (number == null) {
				return "";
			}
			// Spaces and dashes are removed first, so "+86 139-1234-5678" becomes "+8613912345678"
			// and then "13912345678".
			number = number.replace(" ", "").replace("-", "");
			if (number.startsWith("+86")) {
				number = number.substring(3);
			} else if (number.startsWith("86") && number.length() == 13) {
				number = number.substring(2);
			}
			return number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 打开拨号界面并填好号码，由用户确认拨打
	 */
	public static void gotoPhoneCall(Context context, String phoneNumber) {
		if (context == null || TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		// ACTION_DIAL only fills in the dialer, so the call is not placed until the user confirms.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phoneNumber.trim()));
		// Starting an activity from a non-Activity context needs a new task, otherwise Android
		// throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无法拨打电话", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 在浏览器中搜索单位名称，见BaiduUtil
	 */
	public static void gotoBaiduWeb(Context context, String keyword) {
		BaiduUtil.toBaiduWeb(context, keyword);
	}

	// ---------------------------------------------------------------- 头像

	/**
	 * 显示专家头像（头像文件名为"e"+专家id+".png"）
	 * 
	 * @param context
	 *            上下文
	 * @param expertId
	 *            专家id
	 * @param imageView
	 *            显示头像的控件
	 * @param defaultRes
	 *            本地没有缓存时先显示的默认头像，0表示不显示
	 */
	public static void setExpAvatar(Context context, int expertId,
			ImageView imageView, int defaultRes) {
		// For example, expertId 3 requests "e3.png".
		setAvatar(context, "e" + expertId + ".png", imageView, defaultRes);
	}

	/**
	 * 显示头像：先用内存或本地缓存，再从文件存储取最新的。控件被复用（列表行）时只显示最后一次请求的头像。
	 * 
	 * @param context
	 *            上下文
	 * @param filename
	 *            头像文件名，如u12.png、e3.png
	 * @param imageView
	 *            显示头像的控件
	 * @param defaultRes
	 *            本地没有缓存时先显示的默认头像，0表示不显示
	 */
	public static void setAvatar(Context context, final String filename,
			final ImageView imageView, int defaultRes) {
		// Missing context, view or filename makes this a silent no-op.
		if (context == null || imageView == null || TextUtils.isEmpty(filename)) {
			return;
		}
		AvatarLoader loader = getAvatarLoader();
		synchronized (avatarRequests) {
			// The request is recorded before the load starts, so any callback still pending for
			// this view from an earlier filename will see it is no longer the latest.
			avatarRequests.put(imageView, filename);
		}
		try {
			// The placeholder is set only when the loader reports no local copy. A defaultRes of 0
			// skips that check entirely.
			if (defaultRes != 0 && !loader.isLocalCached(context, filename, 0)) {
				imageView.setImageResource(defaultRes);
			}
			loader.loadAvatar(context, filename, new IBitmapCallback() {
				@Override
				public void OnSuccess(String iconFileName, final Bitmap bitmap) {
					// A null bitmap leaves whatever the view already shows.
					if (bitmap == null) {
						return;
					}
					// The view is updated from the main looper, because Android views may only be
					// changed on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String latest;
							synchronized (avatarRequests) {
								latest = avatarRequests.get(imageView);
							}
							// If a list row is first given u12.png and then e3.png, the u12.png
							// bitmap arriving later fails this check and is ignored.
							if (filename.equals(latest)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}

				@Override
				public void OnFailure(String iconFileName) {
				}
			});
		} catch (Exception e) {
			// Any exception from the loader is printed and not rethrown to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create a single loader.
	 */
	private static synchronized AvatarLoader getAvatarLoader() {
		if (avatarLoader == null) {
			avatarLoader = new AvatarLoader(4);
		}
		return avatarLoader;
	}
}
