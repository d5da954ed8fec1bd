/*
 * Shows a fixed confirmation screen after a payment is confirmed, with no data of its own. Both
 * the title-bar back arrow and payment_result_back_btn just finish it. PaymentRegetResultActivity
 * finishes itself after opening this screen, so leaving here does not return to it.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.usr.R;

/**
 * 充值成功文字展示界面
 */
public class PaymentResultActivity extends GStoneBaseActivity {

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(
				R.layout.activity_payment_result, null);
	}

	private Button btn;

	@Override
	protected void initView() {
		setTitle("账户充值");
		setLeftDrawable(R.drawable.back);
		btn = (Button) findViewById(R.id.payment_result_back_btn);
		btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}

	private void gotoAccountManageActivity() {
		Intent intent = new Intent(this, AcountManagerActivity.class);
		startActivity(intent);
	}

	public void onClick(android.view.View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.payment_result_back_btn:
			finish();
			break;
		default:
			break;
		}

	};
}
