// Stand-in for the social sign-in/sharing SDK's error type (com.umeng.socialize.exception.SocializeException).
// Carries a code and a message; the codes below are this stand-in's own.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** No platform handler was added for the requested platform. */
	public static final int PLATFORM_NOT_CONFIGURED = 1;
	/** The platform's client app is not installed, so the request cannot be made. */
	public static final int CLIENT_NOT_INSTALLED = 2;

	private final int errorCode;

	public SocializeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
