// Stand-in for the messaging app's SDK event handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler):
// told by IWXAPI.handleIntent about a request from, or an answer of, the client app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
