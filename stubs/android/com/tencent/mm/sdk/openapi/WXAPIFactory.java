// Stand-in for the messaging app's open API factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
// Hands out a local handle that keeps the app id it is given and reaches no client app.
//
// Pay requests are billing, so the handle answers them UNPAID by default: the answer to a PayReq
// is errCode ERR_USER_CANCEL and nothing is contacted. Only a test's own call to
// setNextResultPaid(true) makes the NEXT pay request answer paid (the call is used up by it;
// nothing in the app, the start or any setting calls it). A paid answer is real work: the handle
// first tells the provider's server (the stand-in server at PROVIDER_URL) that the prepay order was
// paid, and answers ERR_OK only when that server answers HTTP 200 with "c" 1000, ERR_COMM
// otherwise. The answer reaches the app as a broadcast (ConstantsAPI.ACTION_STANDIN_RESP, limited
// to the app's package) on the main thread; the app hands it to IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WXAPIFactory {

	/** The provider's "prepay order paid" address on the stand-in server (served by path). */
	public static final String PROVIDER_URL = "http://api.service.example/pay/wx/Pay.do";

	private static final Object LOCK = new Object();
	private static boolean nextResultPaid = false;

	private WXAPIFactory() {
	}

	/** A new handle holding the given app id (which may be null until registerApp). */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalWXAPI(context, appId);
	}

	/**
	 * Test-only switch: when true, the next pay request answers paid (after the provider's server
	 * has recorded the payment). Used up by that request.
	 */
	public static void setNextResultPaid(boolean paid) {
		synchronized (LOCK) {
			nextResultPaid = paid;
		}
	}

	static boolean takeNextResultPaid() {
		synchronized (LOCK) {
			boolean paid = nextResultPaid;
			nextResultPaid = false;
			return paid;
		}
	}

	/** The handle: stores the registered app id, talks to no client app. */
	static class LocalWXAPI implements IWXAPI {

		private String appId;
		private final Context context;

		LocalWXAPI(Context context, String appId) {
			this.context = context == null ? null : context.getApplicationContext() != null
					? context.getApplicationContext() : context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// The real SDK's sendReq returns false when the client app is not installed. Here a
			// pay request that passes checkArgs is taken and true is returned, even though
			// isWXAppInstalled always answers false.
			if (!(req instanceof PayReq) || !req.checkArgs() || context == null) {
				return false;
			}
			final PayReq payReq = (PayReq) req;
			final boolean paid = takeNextResultPaid();
			if (!paid) {
				deliver(answer(payReq, BaseResp.ErrCode.ERR_USER_CANCEL, "用户取消"));
				return true;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					PayResp resp;
					try {
						JSONObject json = new JSONObject(post(PROVIDER_URL, toJson(payReq)));
						if (json.optInt("c", -1) == 1000) {
							resp = answer(payReq, BaseResp.ErrCode.ERR_OK, null);
						} else {
							resp = answer(payReq, BaseResp.ErrCode.ERR_COMM, json.optString("d", "支付失败"));
						}
					} catch (Exception e) {
						resp = answer(payReq, BaseResp.ErrCode.ERR_COMM, "支付失败");
					}
					deliver(resp);
				}
			}, "standin-wxpay").start();
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null
					|| !ConstantsAPI.ACTION_STANDIN_RESP.equals(intent.getAction())) {
				return false;
			}
			Bundle extras = intent.getExtras();
			if (extras == null || extras.getInt("_standin_resp_type", -1) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			handler.onResp(new PayResp(extras));
			return true;
		}

		private static PayResp answer(PayReq req, int errCode, String errStr) {
			PayResp resp = new PayResp();
			resp.errCode = errCode;
			resp.errStr = errStr;
			resp.transaction = req.transaction;
			resp.prepayId = req.prepayId;
			resp.extData = req.extData;
			return resp;
		}

		/** Sends the answer to the app, on the main thread. */
		private void deliver(final PayResp resp) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ConstantsAPI.ACTION_STANDIN_RESP);
					intent.setPackage(context.getPackageName());
					Bundle bundle = new Bundle();
					resp.toBundle(bundle);
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
				}
			});
		}

		private String toJson(PayReq req) throws Exception {
			JSONObject json = new JSONObject();
			json.put("appid", req.appId != null ? req.appId : appId);
			json.put("partnerid", req.partnerId);
			json.put("prepayid", req.prepayId);
			json.put("noncestr", req.nonceStr);
			json.put("timestamp", req.timeStamp);
			json.put("package", req.packageValue);
			json.put("sign", req.sign);
			return json.toString();
		}

		/** POSTs the JSON body; returns the response text of an HTTP 200, throws otherwise. */
		private static String post(String url, String body) throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				if (conn.getResponseCode() != 200) {
					throw new IllegalStateException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				conn.disconnect();
			}
		}

		@Override
		public String toString() {
			return "IWXAPI[appId=" + appId + "]";
		}
	}
}
