package com.velvato.usr.utils;

/**
 * 统计数量工具类
 * 
 */
public class NumberCount {
	 /**判断float是否是Int型
	 * @param f
	 * @return 如f没有小数部分则返回整数形式的字符串，否则返回float的字符串
	 */
	public static String countIntForFloat(float f) {
		 // The cast truncates toward zero. For example, 3.0f gives "3" and 3.5f gives "3.5".
		 int x = (int)f;  
		 if((float)x == f)  {
			 return String.valueOf(x);  
		 }  
		return String.valueOf(f);
	}
}
