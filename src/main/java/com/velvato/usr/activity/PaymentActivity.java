/*
 * Lets the user pick one payment method for a service whose name and fee arrive in a
 * PaymentParameter extra, then hands the choice and the fetched balance to PaymentHelper. The
 * three check boxes act as a single choice recorded in payModel. initData fills the labels,
 * requests the balance asynchronously and enables controls from the fee. After a successful
 * payment the screen either posts a chat message, when the parameter carries a message id, or
 * returns the result to its caller, and it finishes in both cases.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.pay.PayResultCallback;
import com.velvato.common.pay.PaymentHelper;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.common.utils.LogUtil;
import com.velvato.usr.R;

/**
 * 支付
 */
public class PaymentActivity extends GStoneBaseActivity {
	private TextView tvServicePrice;// 服务价格
	private TextView tvServiceName;// 服务名字
	private CheckBox cbAlipay;
	private CheckBox cbBalance;
	private CheckBox cbWxpay;
	private Button btnPay;
	private TextView tvBalance;
	private PaymentParameter parameter;
	/**
	 * Stays 0 until the getBalance callback fires, and that is the value pay() sends if the user
	 * taps Pay first.
	 */
	private float balance;
	/**
	 * Starts at -1 until a box is checked. Unchecking a box does not reset it, so the previous
	 * choice is kept.
	 */
	private int payModel = -1;// 0是余额支付，1是支付宝支付，2是微信支付

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_payment,
				null);
	}

	@Override
	protected void initView() {
		setTitle("购买服务");
		setLeftDrawable(R.drawable.back);
		tvServicePrice = (TextView) findViewById(R.id.buy_service_cost_money_upgrade);
		tvServiceName = (TextView) findViewById(R.id.buy_service_layer_name_upgrade);
		tvBalance = (TextView) findViewById(R.id.tv_bl_upgrade);
		btnPay = (Button) findViewById(R.id.btn_buyService_pay_upgrade);
		btnPay.setOnClickListener(this);
		cbAlipay = (CheckBox) findViewById(R.id.cb_buyService_alipay_upgrade);
		// Each listener checks its own box and unchecks the other two, so at most one stays
		// checked. Unchecking the others re-enters their listeners with false, and those only
		// uncheck again. The listeners read cbBalance and cbWxpay only when a box changes, after
		// initView has assigned all three.
		cbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					payModel = 1;
					cbAlipay.setChecked(true);
					cbBalance.setChecked(false);
					cbWxpay.setChecked(false);
				} else {
					cbAlipay.setChecked(false);
				}
			}
		});
		cbBalance = (CheckBox) findViewById(R.id.cb_buyService_balance_upgrade);
		cbBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					payModel = 0;
					cbBalance.setChecked(true);
					cbAlipay.setChecked(false);
					cbWxpay.setChecked(false);
				} else {
					cbBalance.setChecked(false);
				}
			}
		});
		cbWxpay = (CheckBox) findViewById(R.id.cb_buyService_wx_pay_upgrade);
		cbWxpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					payModel = 2;
					cbWxpay.setChecked(true);
					cbBalance.setChecked(false);
					cbAlipay.setChecked(false);
				} else {
					cbWxpay.setChecked(false);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The extra is required, because parameter is used here and in pay() without a null check.
		parameter = getIntent().getParcelableExtra(
				"payment_parameter");
		LogUtil.e("paymentParameter", parameter.toString());
		String serviceName = parameter.getServiceName();
		LogUtil.v("serviceName", serviceName);
		tvServiceName.setText(parameter.getServiceName());
		// The fee is truncated for display, so 19.9 shows as "19", while the payment itself uses
		// the float in parameter.
		String fee = String.valueOf((int) parameter.getFee());
		tvServicePrice.setText(fee);
		PaymentHelper.getInstance().getBalance(this,
				new PaymentHelper.onResultCallback() {

					@Override
					public void setBalanceBack(float result) {
						// The balance is shown with two decimals, so 12.5 appears as 12.50.
						tvBalance.setText("余额:"
								+ String.format("%.2f", result) + "元");
						balance = result;
					}
				});

		if (TextUtils.isEmpty(fee)) {
			cbAlipay.setEnabled(false);
			cbBalance.setEnabled(false);
			btnPay.setEnabled(false);
		} else {
			cbAlipay.setEnabled(true);
			cbBalance.setEnabled(true);
			btnPay.setEnabled(true);
			// The value is parsed from the truncated text, so any fee below 1, say 0.5, gives 0
			// and disables Alipay. The WeChat box is not touched here.
			float money = Float.parseFloat(fee);
			if (money == 0) {
				cbAlipay.setEnabled(false);
			} else {
				cbAlipay.setEnabled(true);
			}
		}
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
		case R.id.btn_buyService_pay_upgrade:
			pay(parameter);
			break;
		}
	}

	private void pay(final PaymentParameter parameter) {
		// Values are captured as finals for the callback. payModel and balance are copied into
		// parameter at tap time.
		final float fee = parameter.getFee();
		final String msgID = parameter.getMsgID();
		final String chatGroupID = parameter.getChatGroupId();
		parameter.setPayMod(payModel);
		parameter.setBalance(balance);
		PaymentHelper.getInstance().pay(this, parameter,
				new PayResultCallback() {

					@Override
					public void onSuccess(String tradeNum) {
						// A non-empty message id selects the chat-message path, with the fee
						// formatted by CurrencyUtils; otherwise the result goes back to the
						// caller. finish runs after either branch, so setResult takes effect.
						if (!TextUtils.isEmpty(msgID)) {
							// 系统消息 有前台支付
							String msg = getString(R.string.sys_msg_paid, AppContext.getCurrentUser().getName(), CurrencyUtils.formatCurrency(PaymentActivity.this, fee));
							sendSystemMsg(msg, chatGroupID, msgID);
						} else {
							// 后台支付
							sentPaymentResultBack(parameter);
						}

						finish();
					}

					@Override
					public void onFailure(int resultCode) {
					}

					@Override
					public void onNeedSetPayPassword() {
					}
				});

	}

	/**
	 * 返回支付结果
	 */
	private void sentPaymentResultBack(PaymentParameter parameter) {
		// The chat message is sent only when a chat group id is present, but the result intent is
		// set either way. The fee appears as float text, so 30 becomes "30.0元", and the fee extra
		// holds that same "30.0".
		String sendTo = parameter.getChatGroupId();
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(sendTo)) {
			String msg = AppContext.getCurrentUser().getName() + " "
					+ parameter.getServiceName() + " " + parameter.getFee()
					+ "元";
			sendSystemMsg(msg, sendTo, "");
			LogUtil.e("MONEY", "&=" + msg);
		}
		intent.putExtra("STATUES", "OK");
		intent.putExtra("serviceName", parameter.getServiceName());
		intent.putExtra("fee", String.valueOf(parameter.getFee()));
		setResult(RESULT_OK, intent);
	}

	public void sendSystemMsg(String msg, String sendTo, String msgId) {

	}
}
