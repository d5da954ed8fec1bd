/*
 * Sends a login request by building the login URL, optionally adding cid and cv query parameters,
 * signing it with one authorization header and issuing an asynchronous GET whose result goes to
 * the caller's handler.
 */
package com.velvato.usr.controller;

import android.content.Context;

import com.velvato.usr.utils.CryptoUtility;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;

public class AccountController {

	public void login(Context context, String name, String password,
			JsonHttpResponseHandler handler) {
		// Passes null cid and cv, so no extra query parameters are added.
		login(context, name, password, null, null, handler);
	}

	public void login(Context context, String name, String password,
			String cid, String cv, JsonHttpResponseHandler handler) {
		AsyncHttpClient client = HttpUtility.getClient();
		String url = "https://service.example/usr/Login.do?v=1.0.3";
		// Both extras are appended only when cv is non-null and non-empty; cid is then appended as
		// given.
		if (cv != null && !"".equals(cv)) {
			url += "&cid=" + cid + "&cv=" + cv;
		}
		// The header is computed from the finished URL, so any change to the query must happen
		// before this step.
		Header[] header = new Header[1];
		header[0] = CryptoUtility.genAuthHeader(url, name,
				Utility.encripher(password), "GET");
		client.get(context, url, header, null, handler);
	}

}
