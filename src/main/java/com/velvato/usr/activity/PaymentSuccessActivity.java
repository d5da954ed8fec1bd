/*
 * Confirms a finished purchase using the PaymentParameter passed as the "paymentParameter" extra,
 * showing its service name and month count. The back key, the title's left button and the page
 * button all open MainActivity; only the first two also finish this page.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.data.PaymentParameter;
import com.velvato.usr.R;

/**
 * 购买成功activity
 */
public class PaymentSuccessActivity extends GStoneBaseActivity {
	private TextView tvServiceName;
	private TextView tvServiceType;
	private Button btn;


	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_payment_success, null);
	}


	@Override
	protected void initView() {
		super.initView();
		setLeftDrawable(R.drawable.back);
		setTitle("购买成功");
		tvServiceName = (TextView) findViewById(R.id.payment_success_service_name_tv);
		tvServiceType = (TextView) findViewById(R.id.payment_success_service_time_tv);
		btn = (Button) findViewById(R.id.payment_success_btn);
		btn.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		super.initData();

		// The extra is read without a null check, so callers must supply it before starting this
		// page.
		PaymentParameter paymentParameter = getIntent().getParcelableExtra("paymentParameter");
		tvServiceName.setText(paymentParameter.getServiceName());
		// Example: a duration of 3 gives "（3个月）", with full-width parentheses around the month
		// count.
		tvServiceType.setText("（" + paymentParameter.getDuration() + "个月）");
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		gotoMainActivity();
		finish();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		gotoMainActivity();
		finish();

	}

	private void gotoMainActivity() {
		Intent mainActivity = new Intent(this, MainActivity.class);
		startActivity(mainActivity);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.payment_success_btn:
				gotoMainActivity();
				break;
		}

	}
}
