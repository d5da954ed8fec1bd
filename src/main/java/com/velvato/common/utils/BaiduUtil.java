/*
 * Builds a search URL from a keyword and hands it to whatever app handles VIEW intents for it,
 * showing a toast when there is none.
 */
package com.velvato.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页搜索
 * 
 * 用浏览器打开搜索页，查询单位（律所、公司）名称。
 */
public final class BaiduUtil {

	/** 搜索页地址，关键字接在后面 */
	public static final String SEARCH_URL = "https://search.example/s?wd=";

	private BaiduUtil() {
	}

	/**
	 * 在浏览器中搜索关键字
	 * 
	 * @param context
	 *            上下文
	 * @param keyword
	 *            关键字，为空时不做任何事
	 */
	public static void toBaiduWeb(Context context, String keyword) {
		if (context == null || TextUtils.isEmpty(keyword)
				|| TextUtils.isEmpty(keyword.trim())) {
			return;
		}
		String url;
		try {
			// The keyword is trimmed and percent-encoded as UTF-8, so spaces and Chinese
			// characters survive in the query string; "a b" becomes "a+b".
			url = SEARCH_URL + URLEncoder.encode(keyword.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this raw fallback is not expected to run.
			url = SEARCH_URL + keyword.trim();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity, such as an application or
		// service context, requires FLAG_ACTIVITY_NEW_TASK; an Activity opens the page in its own
		// task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开网页的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
