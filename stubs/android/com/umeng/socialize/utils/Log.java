// Stand-in for the social sign-in/sharing SDK's log helper (com.umeng.socialize.utils.Log).
// Passes straight on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
