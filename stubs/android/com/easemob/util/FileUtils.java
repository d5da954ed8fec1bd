/*
 * Stand-in for the chat SDK (no registry serves it): opens a file in another app that views its
 * type (found from the file's extension).
 */
package com.easemob.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	private FileUtils() {
	}

	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String mime = null;
		if (dot >= 0) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase(Locale.getDefault()));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
