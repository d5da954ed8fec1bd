/*
 * Turns a slice of a byte array into lowercase hexadecimal text, two characters per byte.
 */
package com.velvato.common.utils;

/**
 * 字节转换
 */
public class BitConverter {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @param bytes 字节数组
	 * @param offset 起始位置
	 * @param length 长度
	 * @return 小写十六进制串
	 */
	public static String toHexString(byte[] bytes, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// Java bytes are signed, so shifting 0xff (-1) right still gives -1; masking with 0x0f
			// keeps only the high nibble, 15, and the byte prints as "ff". offset through
			// offset+length must lie inside bytes.
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}
}
