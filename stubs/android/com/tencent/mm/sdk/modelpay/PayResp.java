// Stand-in for the messaging app's SDK pay answer (com.tencent.mm.sdk.modelpay.PayResp).
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;
	public String returnKey;
	public String extData;

	public PayResp() {
	}

	public PayResp(Bundle bundle) {
		fromBundle(bundle);
	}

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		// The bundle keys here are this stub's own; the SDK writes these fields under
		// _wxapi_payresp_ keys.
		bundle.putString("_standin_payresp_prepayid", prepayId);
		bundle.putString("_standin_payresp_returnkey", returnKey);
		bundle.putString("_standin_payresp_extdata", extData);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		prepayId = bundle.getString("_standin_payresp_prepayid");
		returnKey = bundle.getString("_standin_payresp_returnkey");
		extData = bundle.getString("_standin_payresp_extdata");
	}
}
