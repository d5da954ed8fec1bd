/*
 * Formats millisecond timestamps with fixed patterns and counts calendar days between two
 * instants, all in the device's default time zone.
 */
package com.velvato.usr.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与天数计算（时间戳都是毫秒）
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * 列表"最近更新"时间
	 * 
	 * @param time
	 *            毫秒时间戳
	 * @return 形如03-08 14:05
	 */
	public static String formatTime(long time) {
		return format("MM-dd HH:mm", time);
	}

	/**
	 * @param time
	 *            毫秒时间戳
	 * @return 形如2016-03-08
	 */
	public static String formatEnDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * @param time
	 *            毫秒时间戳
	 * @return 形如2016年03月08日
	 */
	public static String formatChDate(long time) {
		return format("yyyy年MM月dd日", time);
	}

	/**
	 * 两个时间相差的天数，按日历日计算（不看时分秒），例如今天任意时刻到明天任意时刻都是1天
	 * 
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @return end所在日期减去start所在日期的天数，end早于start时为负数
	 */
	public static long CalculateDayforTwoDate(long start, long end) {
		Calendar s = startOfDay(start);
		Calendar e = startOfDay(end);
		// Example: start at 23:00 on one day and end at 01:00 two days later both snap to
		// midnight. That gives 48 hours, which rounds to 48 and divides to 2.
		long diff = e.getTimeInMillis() - s.getTimeInMillis();
		// 按小时四舍五入，避免夏令时切换那天差出一小时
		return Math.round(diff / (60.0 * 60 * 1000)) / 24;
	}

	private static Calendar startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat is made for each call because that class is not thread-safe, so
		// no instance is shared. Locale.CHINA keeps the output independent of the device language.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
