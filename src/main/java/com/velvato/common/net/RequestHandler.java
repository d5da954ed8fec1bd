/*
 * Runs one HTTP request on the thread that calls run and reports through an AsyncCallback:
 * onGetResponse with the body entity, then dispatchResponse with a code and the response. cancel
 * may come from another thread; run checks the shared flag before sending, after execute and after
 * the body callback, and if set dispatches 1 with a null response instead.
 */
package com.velvato.common.net;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

public class RequestHandler implements Runnable {

	private HttpClient client;
	private AuthProvider provider;
	private HttpUriRequest req;
	private HashMap<String, String> headers;
	private AsyncCallback callback;
	private AtomicBoolean isCancel;

	public RequestHandler(HttpClient client, AuthProvider provider,
			HttpUriRequest req, HashMap<String, String> headers,
			AsyncCallback callback) {
		this.client = client;
		this.provider = provider;
		this.req = req;
		this.headers = headers;
		this.callback = callback;
		isCancel = new AtomicBoolean(false);
	}

	/**
	 * addHeader appends, so a map entry named User-Agent or Authorization adds a second header
	 * rather than replacing it.
	 */
	private void prepareRequestHeaders(HttpUriRequest req) {
		req.addHeader("User-Agent", NetHttpClient.UA);

		if (null != provider) {
			req.addHeader("Authorization",
					provider.getAuthorizationString());
		}

		if (headers != null) {
			Iterator<String> iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				req.addHeader(key, headers.get(key));
			}
		}
	}

	@Override
	public void run() {
		if (isCancel.get()) {
			if (null != callback)
				callback.dispatchResponse(1, null);
		} else {
			prepareRequestHeaders(req);

			HttpResponse rsp = null;
			// A non-null response replaces this with its HTTP status; a failed execute leaves 3
			// for a socket timeout or 4 for other I/O errors, dispatched with a null response.
			int code = 0;
			try {
				rsp = client.execute(req);
			} catch (ClientProtocolException e) {
				code = 4;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				code = 4;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				code = 3;
				e.printStackTrace();
			} catch (IOException e) {
				code = 4;
				e.printStackTrace();
			}

			if (isCancel.get()) {
				if (null != callback)
					callback.dispatchResponse(1,
							null);
			} else {
				if (null != rsp) {
					code = rsp.getStatusLine().getStatusCode();
					if (callback != null) {
						HttpEntity entity = rsp.getEntity();
						// Runs before dispatchResponse, so the callback has read the body by the
						// time it judges the status.
						callback.onGetResponse(entity);
					}
				}

				// Cleared so a later cancel does not abort a finished request.
				req = null;

				if (isCancel.get()) {
					if (null != callback)
						callback.dispatchResponse(1,
								null);
				} else {
					if (null != callback) {
						callback.dispatchResponse(code, rsp);
					}
				}
			}
		}
	}

	public void cancel() {
		isCancel.set(true);
		if (null != req) {
			req.abort();
			req = null;
		}
	}
}
