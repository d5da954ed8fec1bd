/*
 * Keeps the three extras read in onCreate and, on confirm, posts them as an authorized form
 * request. Cancel and a missing QR both simply close the screen. There is no state beyond those
 * fields, so after a failed confirm the button can simply be pressed again.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.utils.ActionBarUtil;

import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 网页版登录确认
 * 
 * 扫描网页上的二维码、并把扫描结果提交到/usr/Scan.do之后打开本页。Intent的extra：
 * <ul>
 * <li>"qr"：二维码内容（String）</li>
 * <li>"type"：网页版要打开的内容类型（int）：1群聊（ChatActivity、ChatMembersActivity），2招标（TendersReleaseActivity），
 * 3投标方案（BidsBookActivity），5我的资料（MyDocumentActivity）</li>
 * <li>"value"：该内容的id（String）：群id、招标id、投标id或用户uid</li>
 * </ul>
 * 点"确认登录"时以si（二维码内容）、t（type）、ri（value）提交到Config.getWebloginUrl()（/usr/ConfirmWeb.do），成功后提示并关闭；
 * 点"取消登录"直接关闭。
 */
public class LoginWebActivity extends Activity implements View.OnClickListener {

	private String qr;
	private int type;
	private String value;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);
		ActionBarUtil.setCustomBar(this, getText(R.string.acct_login_web_title), null);

		qr = getIntent().getStringExtra("qr");
		type = getIntent().getIntExtra("type", 0);
		// value is read as a generic extra and turned into a string, so an int extra of 42 is sent
		// as "42". An absent value, or no extras at all, gives an empty string instead of null.
		Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get("value");
		value = v == null ? "" : String.valueOf(v);

		btnConfirm = (Button) findViewById(R.id.login_web_confirm_btn);
		btnConfirm.setOnClickListener(this);
		findViewById(R.id.login_web_cancel_tv).setOnClickListener(this);

		// This check comes last, so the views and listeners are already set up when finish() is
		// requested for an empty QR.
		if (TextUtils.isEmpty(qr)) {
			ToastUtils.makeText(this, getString(R.string.acct_login_web_no_qr));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_web_confirm_btn:
			confirmLogin();
			break;
		case R.id.login_web_cancel_tv:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 确认网页版登录
	 */
	private void confirmLogin() {
		RequestParams params = new RequestParams();
		params.put("si", qr);
		params.put("t", type);
		params.put("ri", value);
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.post(this, Config.getWebloginUrl(), params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(),
							getString(R.string.acct_login_web_success));
					finish();
				}

				@Override
				public void onFailure(int code, String desc) {
					// The server's description wins; if it is null or empty, the code's
					// description is shown instead, and the screen stays open.
					String text = TextUtils.isEmpty(desc) ? Utility
							.getErrorCodeDescription(code) : desc;
					ToastUtils.makeText(getApplicationContext(), text);
				}
			}, true);
		} catch (MalformedURLException e) {
			// A malformed URL from Config.getWebloginUrl() is only printed; nothing is sent and
			// the user sees no message.
			e.printStackTrace();
		}
	}
}
