package com.velvato.common.net;

import android.graphics.Bitmap;

/**
 * 网络图片回调
 * 
 */
public interface IBitmapCallback {

	/**
	 * 成功回调
	 * @param iconFileName 网络图片地址或网络图片名
	 * @param bitmap 图片信息
	 */
	void OnSuccess(String iconFileName, Bitmap bitmap);

	/**
	 * 失败回调
	 * @param iconFileName 网络图片地址或网络图片名
	 */
	void OnFailure(String iconFileName);

}
