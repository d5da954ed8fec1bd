/*
 * Stand-in for the object-storage SDK, which can't be had here: the callback of an upload (and of
 * the app's own download-and-save helpers), as the app's anonymous callbacks override it. The work
 * is done by the app's OSSClientAgent against the stand-in server.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/**
 * Told how a save under an object key went. Called on a background thread, not the UI thread.
 */
public interface SaveCallback {

	/**
	 * The object is stored under objectKey.
	 */
	void onSuccess(String objectKey);

	/**
	 * byteCount of totalSize bytes have gone so far; totalSize is never 0.
	 */
	void onProgress(String objectKey, int byteCount, int totalSize);

	/**
	 * The object was not stored.
	 */
	void onFailure(String objectKey, OSSException ossException);
}
