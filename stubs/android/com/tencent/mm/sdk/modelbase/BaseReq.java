// Stand-in for the messaging app's SDK base request (com.tencent.mm.sdk.modelbase.BaseReq).
package com.tencent.mm.sdk.modelbase;

/**
 * The real SDK's BaseReq also has an openId field and toBundle/fromBundle methods; this stub has
 * neither.
 */
public abstract class BaseReq {

	/** Caller's tag for this request; copied into the answer. */
	public String transaction;

	/** The request type (see ConstantsAPI). */
	public abstract int getType();

	/** True when the request holds what it needs to be sent. */
	public abstract boolean checkArgs();
}
