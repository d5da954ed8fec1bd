/*
 * Adds two amounts in decimal: each operand is turned into its shortest decimal string, the two
 * are added exactly as BigDecimal, and only the sum is rounded back to double.
 */
package com.velvato.common.utils;

import java.math.BigDecimal;

/**
 * 精确的算术运算
 * 
 * 金额相加时直接用double会出现0.1+0.2=0.30000000000000004这样的误差，这里按十进制计算。
 */
public final class Arith {

	private Arith() {
	}

	/**
	 * 精确加法
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两数之和
	 */
	public static double add(double v1, double v2) {
		// Double.toString gives "0.1" for 0.1, whereas new BigDecimal(0.1) would carry the full
		// binary value 0.1000000000000000055…; the exact sum "0.3" then converts to the double
		// nearest 0.3.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 精确加法（float金额）
	 * 
	 * float先按它的十进制写法取值，例如0.1f按"0.1"计算，避免转成double后带出的尾数。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两数之和
	 */
	public static double add(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.add(b2).doubleValue();
	}
}
