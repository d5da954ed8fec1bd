package com.velvato.common.utils;

import android.content.Context;
import android.net.Uri;

/**
 * 图片地址工具
 */
public final class GstoneUtil {

	/** 图片库(Fresco)识别的本地资源协议 */
	public static final String SCHEME_RES = "res";

	private GstoneUtil() {
	}

	/**
	 * 本地图片资源的Uri，可交给SimpleDraweeView或ImageRequestBuilder加载
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            图片资源id
	 * @return 形如 res://包名/资源id 的Uri
	 */
	public static Uri getLoacalResUri(Context context, int resId) {
		// The resource id goes in as its decimal string, and the package name tells the loader
		// whose resources to read.
		return new Uri.Builder().scheme(SCHEME_RES)
				.authority(context.getPackageName())
				.path(String.valueOf(resId)).build();
	}
}
