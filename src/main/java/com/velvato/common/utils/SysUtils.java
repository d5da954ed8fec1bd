/*
 * Small system queries: the app's version code and name from PackageManager, the default display's
 * size, the airplane-mode setting, and network availability through AndroidUtil. Each one is
 * stateless and needs only a Context.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.WindowManager;

public final class SysUtils {
	
	/*
	 * 获得当前的应用版本号
	 */
	public static int getAppVersion(Context context) {  
		
	    // Stays -1 if the package lookup throws.
	    int version = -1;
	    try {  
	        final String pkgName = context.getPackageName();  
	        final PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 16384);  
	        version = info.versionCode;  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }
	    
	    return version;  
	}  
	
	/*
	 * 获得当前的应用版本名
	 */
	public static String getAppVersionName(Context context) {  
		
	    // Stays empty if the lookup throws.
	    String version = "";
	    try {  
	        final String pkgName = context.getPackageName();  
	        final PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 16384);  
	        version = info.versionName;  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }
	    
	    return version;  
	}  
	
	/*
	 * 获得屏幕尺寸
	 */
	@SuppressWarnings("deprecation")
	public static Rect getWindowRect(Context context) {

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		Rect outRect = new Rect();
		
		// Fills in the display's width and height as a Rect that starts at 0,0.
		wm.getDefaultDisplay().getRectSize(outRect);
		
		return outRect;
	}

	/*
	 * 是否开着飞行模式
	 */
	public static boolean isAirplaneMode(Context context) {
		// 0 is used when the setting is missing, so the result is false in that case; any nonzero
		// value counts as on.
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/*
	 * 是否连着网络
	 */
	public static boolean isNetworkConnected(Context context) {
		return AndroidUtil.isNetworkAvailable(context);
	}
}
