/*
 * Formats an amount as a number string in the UI locale. Both overloads turn the value into a
 * BigDecimal from its shortest decimal text and share format, which rounds to cents and drops the
 * fraction when it is zero.
 */
package com.velvato.common.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 金额格式化
 * 
 * 只格式化数字部分，货币符号和单位（"¥"、"元"、"/次"）由界面自己加：整数金额不带小数，例如365；
 * 有角分时保留两位小数，例如9.50。
 */
public final class CurrencyUtils {

	private CurrencyUtils() {
	}

	/**
	 * @param context
	 *            上下文，取界面语言的数字格式
	 * @param amount
	 *            金额（元）
	 * @return 格式化后的金额文字
	 */
	public static String formatCurrency(Context context, float amount) {
		// 按float的十进制写法取值，9.5f得到9.5而不是9.5000000x
		return format(context, new BigDecimal(Float.toString(amount)));
	}

	/**
	 * @param context
	 *            上下文，取界面语言的数字格式
	 * @param amount
	 *            金额（元）
	 * @return 格式化后的金额文字
	 */
	public static String formatCurrency(Context context, double amount) {
		// Double.toString keeps 9.5 as "9.5" rather than its binary expansion, so rounding at the
		// cent boundary is decided on the decimal value.
		return format(context, new BigDecimal(Double.toString(amount)));
	}

	private static String format(Context context, BigDecimal value) {
		// The locale from the resources' configuration is preferred over the default, so digits
		// and the decimal separator follow the app's resources; in a German locale 9.5 shows as
		// "9,50".
		Locale locale = Locale.getDefault();
		if (context != null && context.getResources() != null
				&& context.getResources().getConfiguration().locale != null) {
			locale = context.getResources().getConfiguration().locale;
		}
		// Rounds half up to cents: 2.345 becomes 2.35 and 2.999 becomes 3.00.
		BigDecimal cents = value.setScale(2, BigDecimal.ROUND_HALF_UP);
		// compareTo ignores scale, so 365.00 equals 365 and prints as "365" through %d, where
		// equals would treat them as different. 9.50 differs from 9 and goes to %.2f as "9.50".
		if (cents.compareTo(cents.setScale(0, BigDecimal.ROUND_DOWN)) == 0) {
			return String.format(locale, "%d", cents.longValue());
		}
		return String.format(locale, "%.2f", cents.doubleValue());
	}
}
