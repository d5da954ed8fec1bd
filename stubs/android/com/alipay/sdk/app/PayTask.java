/*
 * Stand-in for the wallet-pay SDK's pay task (com.alipay.sdk.app.PayTask), which can't be had here
 * and is billing. It plays the pay client and the provider's side of one payment:
 *
 * - By default every payment answers UNPAID: pay() returns the "cancelled by the user" result
 *   (resultStatus 6001) and contacts nothing, so no money moves and no trade is marked paid.
 * - Only a test's own call to setNextResultPaid(true) makes the NEXT pay() answer paid. That call
 *   is used up by the next pay(), whatever its outcome. Nothing in the app, the start or any
 *   setting calls it.
 * - A paid answer is real work: pay() first tells the provider's server (the stand-in server at
 *   PROVIDER_URL) that the order was paid, posting the order string exactly as the merchant's
 *   server signed it (out_trade_no, total_amount, ...). Only when that server answers HTTP 200 with
 *   "c" 1000 does pay() return resultStatus 9000; otherwise it returns 4000 (failed).
 *
 * pay() blocks (it talks to the network when paid), so callers run it off the main thread, as the
 * real task requires.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PayTask {

	/** The provider's "order paid" address on the stand-in server (served by path). */
	public static final String PROVIDER_URL = "http://api.service.example/pay/ali/Pay.do";

	/** resultStatus: paid */
	public static final String STATUS_PAID = "9000";
	/** resultStatus: cancelled by the user (the default answer) */
	public static final String STATUS_CANCELLED = "6001";
	/** resultStatus: failed */
	public static final String STATUS_FAILED = "4000";

	private static final Object LOCK = new Object();
	private static boolean nextResultPaid = false;

	/**
	 * Here the activity is used only by toString; the real task uses it to open its pay screen.
	 */
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Test-only switch: when true, the next pay() answers paid (after the provider's server has
	 * recorded the payment). Used up by that pay() call.
	 */
	public static void setNextResultPaid(boolean paid) {
		synchronized (LOCK) {
			nextResultPaid = paid;
		}
	}

	private static boolean takeNextResultPaid() {
		synchronized (LOCK) {
			boolean paid = nextResultPaid;
			nextResultPaid = false;
			return paid;
		}
	}

	/**
	 * Pays the order.
	 *
	 * @param orderInfo
	 *            the order string from the merchant's server, "k=v&k=v" (out_trade_no,
	 *            total_amount, subject, ...)
	 * @param isShowPayLoading
	 *            ignored here (no pay screen is shown)
	 * @return "resultStatus={9000|6001|4000};memo={...};result={...}"
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		boolean paid = takeNextResultPaid();
		if (!paid) {
			return result(STATUS_CANCELLED, "用户取消", "");
		}
		if (orderInfo == null || orderInfo.length() == 0) {
			return result(STATUS_FAILED, "订单信息为空", "");
		}
		try {
			String body = post(PROVIDER_URL, orderInfo);
			JSONObject json = new JSONObject(body);
			if (json.optInt("c", -1) == 1000) {
				return result(STATUS_PAID, "支付成功", orderInfo);
			}
			return result(STATUS_FAILED, json.optString("d", "支付失败"), "");
		} catch (Exception e) {
			return result(STATUS_FAILED, "支付失败", "");
		}
	}

	private static String result(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** POSTs the form body; returns the response text of an HTTP 200, throws otherwise. */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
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
		return "PayTask[" + (activity == null ? "" : activity.getClass().getSimpleName()) + "]";
	}
}
