// Stand-in for the messaging app's SDK constants (com.tencent.mm.sdk.constants.ConstantsAPI): the
// request/response type of a pay request, and the action of the stand-in's answer broadcast.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	/** Type of a pay request and of its answer (PayReq / PayResp). */
	public static final int COMMAND_PAY_BY_WX = 5;

	/**
	 * Stand-in only. The real client app hands its answer back by opening the app's pay entry
	 * screen; this stand-in has no client app, so it sends the answer as a broadcast with this action,
	 * limited to the calling app's package. The app passes that Intent to IWXAPI.handleIntent.
	 */
	public static final String ACTION_STANDIN_RESP = "com.tencent.mm.sdk.standin.ACTION_RESP";

	private ConstantsAPI() {
	}
}
