/*
 * Stand-in for the chat SDK (no registry serves it): the callback of an asynchronous chat call.
 * The stand-in delivers it on the main looper.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
