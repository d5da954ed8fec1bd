/*
 * Stand-in for the object-storage SDK, which can't be had here: the exception of a failed storage
 * call. The app only catches it, prints it and passes it on, so it carries a message and a cause.
 */
package com.alibaba.sdk.android.oss.model;

/**
 * A storage call failed. Checked, as the app's methods declare it.
 */
public class OSSException extends Exception {

	private static final long serialVersionUID = 1L;

	public OSSException(String message) {
		super(message);
	}

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
