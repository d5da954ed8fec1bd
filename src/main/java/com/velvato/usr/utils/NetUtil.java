/*
 * Reports whether the mobile or Wi-Fi network is connected or connecting, asking
 * ConnectivityManager about each type; a missing mobile entry counts as disconnected.
 */
package com.velvato.usr.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetUtil {
	public static boolean chickNet(Context cnt_activity) {

		ConnectivityManager cnm = (ConnectivityManager) cnt_activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean ismobleisok = cnm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& cnm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.isConnectedOrConnecting();

		boolean iswifiisok = cnm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();

		// Returns false only when neither type is up.
		if (!ismobleisok && !iswifiisok) {
			return false;
		} else {
			return true;
		}

	}
}
