// Stand-in for the messaging app's SDK pay request (com.tencent.mm.sdk.modelpay.PayReq): the
// prepay order the merchant's server made, signed by that server.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	/** Caller's data; copied into the answer. */
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	/** A pay request needs at least the prepay id and the signature. */
	@Override
	public boolean checkArgs() {
		// The real SDK also rejects an empty app id, partner id, nonce, timestamp or package.
		return prepayId != null && prepayId.length() > 0 && sign != null && sign.length() > 0;
	}
}
