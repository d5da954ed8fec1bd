/*
 * Stand-in for the object-storage SDK, which can't be had here: the callback of a download into
 * memory, as the app's anonymous callbacks override it. The work is done by the app's
 * OSSClientAgent against the stand-in server.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/**
 * Told how a read of an object's bytes went. Called on a background thread, not the UI thread.
 */
public interface GetBytesCallback {

	/**
	 * The whole object has been read into result.
	 */
	void onSuccess(String objectKey, byte[] result);

	/**
	 * currentSize of totalSize bytes have come so far; totalSize is never 0.
	 */
	void onProgress(String objectKey, int currentSize, int totalSize);

	/**
	 * The object could not be read (unknown key, server or network error).
	 */
	void onFailure(String objectKey, OSSException ossException);
}
