package com.velvato.common.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Reads the whole body as text, then reports status 200 with a readable body as success and every
 * other code, including the handler's own codes, as a failure.
 */
public abstract class StringCallback implements AsyncCallback {
	private String text;
	private boolean readFailed;
	private Handler handler;

	public StringCallback() {
		this(true);
	}

	public StringCallback(boolean sync) {
		if (sync) {
			// Results are posted to the looper of the constructing thread, so a synchronous
			// callback must be built on a thread that has one, such as the main thread.
			handler = new ResponderHandler(this, Looper.myLooper());
		} else {
			// Without a handler, the callbacks run on the thread that did the request.
			handler = null;
		}
	}

	public String getString() {
		return text;
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			onInnerSuccess(text);
			break;
		default:
			onFailure(msg.what);
			break;
		}
	}

	@Override
	public void onGetResponse(HttpEntity entity) {
		try {
			readFailed = false;
			text = EntityUtils.toString(entity);
		} catch (Exception e) {
			// On failure the text keeps its previous value, and the response is reported as a failure.
			readFailed = true;
			e.printStackTrace();
		}
	}

	@Override
	public void dispatchResponse(int statusCode, HttpResponse response) {
		if (HttpStatus.SC_OK == statusCode && !readFailed) {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(0));
			} else {
				onInnerSuccess(text);
			}
		} else {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(statusCode));
			} else {
				onFailure(statusCode);
			}
		}
	}

	private void onInnerSuccess(String text) {
		onSuccess(text);
	}

	public void onSuccess(String text) {
		
	}

	public void onFailure(int code, String description) {
		
	}
	
	public void onFailure(int err) {

	}

	private static class ResponderHandler extends Handler {
		private final StringCallback mResponder;

		ResponderHandler(StringCallback mResponder, Looper looper) {
			super(looper);
			this.mResponder = mResponder;
		}

		@Override
		public void handleMessage(Message msg) {
			mResponder.handleMessage(msg);
		}
	}
}
