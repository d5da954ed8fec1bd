// Stand-in for the messaging app's open API handle (com.tencent.mm.sdk.openapi.IWXAPI).
// The real client app is never present here: an app id can be registered (it is stored),
// and the installed check answers false.
// Pay requests (PayReq) are billing: the stand-in plays the client app and the provider, and by
// default answers UNPAID (cancelled by the user); only a test's own call to
// WXAPIFactory.setNextResultPaid(true) makes the next pay request answer paid. See WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The real interface also has methods such as openWXApp, unregisterApp and getWXAppSupportAPI;
 * code calling them will not compile against this stub.
 */
public interface IWXAPI {

	/**
	 * Stores the app id in this handle. Answers false: there is no client app on this
	 * device to register with, so the registration reaches nothing.
	 */
	boolean registerApp(String appId);

	/** Always false: the client app is not installed here. */
	boolean isWXAppInstalled();

	/**
	 * Sends a request to the client app. Only pay requests (PayReq with a prepay id and a
	 * signature) are taken: the answer comes back later as a broadcast
	 * (ConstantsAPI.ACTION_STANDIN_RESP) that the app passes to handleIntent. Any other request
	 * answers false (no client app).
	 */
	boolean sendReq(BaseReq req);

	/**
	 * Reads an answer of the client app from the Intent and gives it to the handler.
	 *
	 * @return false when the Intent holds no answer
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
