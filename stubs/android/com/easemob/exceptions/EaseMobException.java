/*
 * Stand-in for the chat SDK (no registry serves it): the checked exception of chat calls. The
 * error code is the chat server's HTTP status, or -1 when the server could not be reached.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public EaseMobException() {
		this(-1, null);
	}

	public EaseMobException(String message) {
		this(-1, message);
	}

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
