/*
 * Reports whether the active network is connected; context must not be null.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkManager {

	/**
	 * @param context 上下文
	 * @return 是否有可用的网络连接
	 */
	public static boolean isNetworkOpen(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// null means there is no active network, and a network that is still connecting gives
		// false from isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
