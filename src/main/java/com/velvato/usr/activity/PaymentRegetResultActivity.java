/*
 * Lets the user ask the server again for the status of the trade named in the tradeNum extra, or
 * leave. The check sends a GET to the URL from Config.getTradeStatusUrl. A reply with s equal to 0
 * opens PaymentResultActivity and closes this screen. Any other s leaves the screen as it is, and
 * a request failure is shown as a toast.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;

import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 对支付结果的再次查询
 */
public class PaymentRegetResultActivity extends GStoneBaseActivity {

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(
				R.layout.activity_reget_payment_result, null);
	}

	private String tradeNum;
	private Button btnReget;
	private Button btnRegetLatter;

	@Override
	protected void initView() {
		setLeftDrawable(R.drawable.back);
		setTitle("账户充值");
		btnReget = (Button) findViewById(R.id.reget_payment_result_btn);
		btnRegetLatter = (Button) findViewById(R.id.reget_payment_result_after_btn);
		btnReget.setOnClickListener(this);
		btnRegetLatter.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		tradeNum = getIntent().getStringExtra("tradeNum");
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reget_payment_result_btn:
			getPaymentResult(tradeNum);
			break;
		case R.id.reget_payment_result_after_btn:
			finish();
			break;
		}
	}

	private void gotoAccountManageActivity() {
		Intent intent = new Intent(this, AcountManagerActivity.class);
		startActivity(intent);
	}

	private void gotoPaymentResultActivity() {
		Intent intent = new Intent(this, PaymentResultActivity.class);
		startActivity(intent);
		// Finishing here removes this screen, so going back from the result screen skips it.
		finish();
	}

	private void getPaymentResult(String tradeNum) {
		String url = Config.getTradeStatusUrl(tradeNum);
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// optInt gives -1 when s is absent or not numeric, so such replies count as
					// unpaid.
					if (json.optInt("s", -1) == 0) {//0表示支付成功
						gotoPaymentResultActivity();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					// The concatenation turns a null description into the text "null".
					Toast.makeText(getApplicationContext(), "" + description,
							Toast.LENGTH_SHORT).show();
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
