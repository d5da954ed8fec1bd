/*
 * Turns Chinese characters into toneless lowercase pinyin through pinyin4j. The singleton builds
 * one shared output format once, in its private constructor.
 */
package com.velvato.usr.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（单例），用于联系人、国家区号按拼音排序和搜索
 */
public final class CharacterParser {

	private static CharacterParser instance;

	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		// Output is lowercase, has no tone marks and writes v for ü; every conversion uses these
		// settings.
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 把字符串中的汉字转成拼音（小写、不带声调，多音字取第一个读音），其他字符原样保留，
	 * 例如"张三abc"转成"zhangsanabc"，"北京"转成"beijing"
	 * 
	 * @param chs
	 *            原字符串
	 * @return 拼音字符串，chs为null时返回""
	 */
	public String converterToPinYin(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String pinyin = null;
			// Only characters above the ASCII range are looked up. Letters, digits and spaces are
			// copied without a library call.
			if (c > 0x7F) {
				try {
					String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (arr != null && arr.length > 0) {
						pinyin = arr[0];
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// When the lookup finds no reading or rejects the format, pinyin stays null and the
			// original character is kept, so non-Chinese symbols pass through unchanged.
			if (pinyin != null) {
				sb.append(pinyin);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
