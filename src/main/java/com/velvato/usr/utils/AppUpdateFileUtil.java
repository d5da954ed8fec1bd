/*
 * Prepares the download target for an update package on external storage and publishes the outcome
 * through three static fields for later readers.
 */
package com.velvato.usr.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 升级安装包的下载位置
 * 
 * createFile之后：isCreateFileSucess表示能否写入，updateDir是下载目录，updateFile是安装包文件。
 */
public final class AppUpdateFileUtil {

	/** 外部存储下的下载目录名 */
	public static final String DOWNLOAD_DIR = "velvato/download";

	public static boolean isCreateFileSucess;
	public static File updateDir;
	public static File updateFile;

	private AppUpdateFileUtil() {
	}

	/**
	 * 在外部存储上准备安装包文件（已存在的旧文件会被覆盖）
	 * 
	 * @param appName
	 *            应用名，文件名为"应用名.apk"
	 */
	public static void createFile(String appName) {
		// The flag is reset first, so a failed call never reports an earlier success. When storage
		// is unmounted the method returns here, and updateDir and updateFile keep their previous
		// values.
		isCreateFileSucess = false;
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return;
		}
		updateDir = new File(Environment.getExternalStorageDirectory(),
				DOWNLOAD_DIR);
		// Example: appName "app" gives velvato/download/app.apk under the external storage root.
		// createNewFile runs only when that file is absent.
		updateFile = new File(updateDir, appName + ".apk");
		if (!updateDir.exists() && !updateDir.mkdirs()) {
			return;
		}
		try {
			if (!updateFile.exists() && !updateFile.createNewFile()) {
				return;
			}
			isCreateFileSucess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
