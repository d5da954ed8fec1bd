/*
 * RequestParams whose every constructor turns on the JSON streamer, so params built here are sent
 * as a JSON body instead of form fields.
 */
package com.velvato.common.http;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class JsonRequestParams extends RequestParams {

	public JsonRequestParams() {
		super();
		setUseJsonStreamer(true);
	}

	public JsonRequestParams(Map<String, String> source) {
		super(source);
		setUseJsonStreamer(true);
	}

	public JsonRequestParams(String key, String value) {
		super(key, value);
		setUseJsonStreamer(true);
	}

	public JsonRequestParams(Object... keysAndValues) {
		super(keysAndValues);
		setUseJsonStreamer(true);
	}
}
