/*
 * Limits the weighted length of a text field. filter measures the text kept outside the edited
 * range with lengthOf, then walks the inserted text one char or surrogate pair at a time. It drops
 * emoji when asked and accepts units while their weight still fits the remaining room. charLength
 * supplies every weight, and maxLength and the two flags are fixed for each instance.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * 输入长度限制
 * 
 * 按字符计长度，默认一个中文（全角字符）算两个字符，例如上限30可输入15个中文或30个英文。
 * 超出上限时截掉多出的部分并提示一次。
 */
public class MyInputFilter implements InputFilter {

	private final int maxLength;
	private final Context context;
	/** 中文等全角字符是否按两个字符计 */
	private final boolean chineseAsTwo;
	/** 是否滤掉表情符号（emoji等四字节字符） */
	private final boolean filterEmoji;

	/**
	 * 中文按两个字符计，不滤表情
	 * 
	 * @param maxLength
	 *            最多字符数
	 * @param context
	 *            用于提示的上下文
	 */
	public MyInputFilter(int maxLength, Context context) {
		this(maxLength, context, true, false);
	}

	/**
	 * @param maxLength
	 *            最多字符数
	 * @param context
	 *            用于提示的上下文
	 * @param chineseAsTwo
	 *            中文是否按两个字符计；false时每个字符都按一个计
	 */
	public MyInputFilter(int maxLength, Context context, boolean chineseAsTwo) {
		this(maxLength, context, chineseAsTwo, false);
	}

	/**
	 * @param maxLength
	 *            最多字符数
	 * @param context
	 *            用于提示的上下文
	 * @param chineseAsTwo
	 *            中文是否按两个字符计
	 * @param filterEmoji
	 *            是否滤掉表情符号
	 */
	public MyInputFilter(int maxLength, Context context, boolean chineseAsTwo,
			boolean filterEmoji) {
		this.maxLength = maxLength;
		this.context = context;
		this.chineseAsTwo = chineseAsTwo;
		this.filterEmoji = filterEmoji;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// 保留下来的原文长度（不含被替换的部分）
		int keep = lengthOf(dest, 0, dstart) + lengthOf(dest, dend, dest.length());
		// room may be zero or negative when the kept text is already at or over the limit; then
		// every inserted unit is refused, while a pure deletion (empty source) never enters the
		// loop and passes unchanged.
		int room = maxLength - keep;

		StringBuilder accepted = new StringBuilder();
		boolean changed = false;
		boolean over = false;
		int i = start;
		while (i < end) {
			char c = source.charAt(i);
			int count = 1;
			// A high surrogate followed by a low one is a single code point outside the BMP, such
			// as most emoji, and is kept or dropped as one unit so no half pair is left in the
			// field.
			if (Character.isHighSurrogate(c) && i + 1 < end
					&& Character.isLowSurrogate(source.charAt(i + 1))) {
				count = 2;
			}
			// With filterEmoji every supplementary code point is dropped, not only emoji, along
			// with the BMP symbols matched by isSymbolChar.
			if (filterEmoji && (count == 2 || isSymbolChar(c))) {
				changed = true;
				i += count;
				continue;
			}
			int len = 0;
			// Each half of a surrogate pair is above 0xFF, so with chineseAsTwo a pair weighs 4.
			for (int k = 0; k < count; k++) {
				len += charLength(source.charAt(i + k));
			}
			// Stops at the first unit that does not fit, and later units are not tried. Example:
			// maxLength 30 with 28 kept, pasting "ab中" accepts "a" and "b", then "中" needs 2 with
			// room 0, so only "ab" is inserted and the toast shows.
			if (len > room) {
				changed = true;
				over = true;
				break;
			}
			room -= len;
			accepted.append(source, i, i + count);
			i += count;
		}
		if (over && context != null) {
			Toast.makeText(context, "最多只能输入" + maxLength + "个字符",
					Toast.LENGTH_SHORT).show();
		}
		// Returning a String instead of null replaces source, so styling spans on pasted text are
		// lost whenever anything was dropped.
		if (!changed) {
			// 原样接受
			return null;
		}
		return accepted.toString();
	}

	private int lengthOf(CharSequence text, int from, int to) {
		int len = 0;
		for (int i = from; i < to; i++) {
			len += charLength(text.charAt(i));
		}
		return len;
	}

	private int charLength(char c) {
		// Any char above 0xFF weighs 2, not only Chinese: Greek and Cyrillic letters do too, while
		// Latin-1 letters such as "é" (0xE9) weigh 1.
		if (chineseAsTwo && c > 0xFF) {
			return 2;
		}
		return 1;
	}

	/**
	 * 单个字符的表情、杂项符号（如☀、✈）
	 */
	private static boolean isSymbolChar(char c) {
		// Covers the Miscellaneous Symbols and Dingbats blocks (U+2600–U+27BF), Miscellaneous
		// Symbols and Arrows (U+2B00–U+2BFF), the emoji variation selector U+FE0F and the
		// zero-width joiner U+200D used inside emoji sequences.
		return (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
				|| c == 0xFE0F || c == 0x200D;
	}
}
