// Stand-in for the messaging app's SDK base answer (com.tencent.mm.sdk.modelbase.BaseResp).
// Carried to the app in a Bundle (toBundle / fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	/** Answer codes */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;
	public String errStr;
	/**
	 * The real BaseResp also carries an openId field; this stub has none, so no open id travels in
	 * the Bundle.
	 */
	public String transaction;

	/** The answer type (see ConstantsAPI). */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_standin_resp_type", getType());
		bundle.putInt("_standin_resp_errcode", errCode);
		bundle.putString("_standin_resp_errstr", errStr);
		bundle.putString("_standin_resp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_standin_resp_errcode");
		errStr = bundle.getString("_standin_resp_errstr");
		transaction = bundle.getString("_standin_resp_transaction");
	}
}
