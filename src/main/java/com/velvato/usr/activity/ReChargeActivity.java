/*
 * Validates a typed amount and a chosen payment channel, then hands a recharge request to the
 * shared PaymentHelper, which answers through one of four callbacks. Success opens
 * PaymentResultActivity. A paid but unconfirmed payment opens the waiting screen with the trade
 * number. Failure or a missing pay password keeps the user here. The paying flag is set just
 * before pay() and cleared in every callback, so taps while a payment is in flight are ignored.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.pay.PayResultCallback;
import com.velvato.common.pay.PaymentHelper;
import com.velvato.common.utils.MoneyFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;

import java.math.BigDecimal;

/**
 * 账户充值
 * 
 * 输入金额、选择支付宝或微信支付，通过第三方支付充值到余额（交易类型88）。
 * 服务器确认到账后打开充值成功界面；第三方已付款但服务器还没确认时打开等待结果界面（按流水号轮询）；
 * 未付款（取消或失败）时留在本界面，余额不变。
 */
public class ReChargeActivity extends GStoneBaseActivity {

	/** 单笔充值上限（元） */
	private static final int MAX_AMOUNT = 50000;

	private TextView tvBalance;
	private EditText etAmount;
	private RadioGroup rgPayModel;
	private Button btnRecharge;
	/** -1未选择，1支付宝，2微信 */
	private int payModel = -1;
	/** 正在支付，防止重复提交 */
	private boolean paying = false;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_recharge, null);
	}

	@Override
	protected void initView() {
		setTitle("账户充值");
		setLeftDrawable(R.drawable.back);
		tvBalance = (TextView) findViewById(R.id.recharge_balance_tv);
		etAmount = (EditText) findViewById(R.id.recharge_amount_et);
		// The amount text passes through MoneyFilter while typing; recharge() still parses and
		// range-checks it on its own.
		etAmount.setFilters(new InputFilter[] { new MoneyFilter() });
		rgPayModel = (RadioGroup) findViewById(R.id.recharge_paymodel_rg);
		// payModel follows the checked button; a cleared group or any other id resets it to -1,
		// which recharge() rejects.
		rgPayModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.recharge_alipay_rb) {
					payModel = PaymentHelper.PAY_MODEL_ALIPAY;
				} else if (checkedId == R.id.recharge_wx_rb) {
					payModel = PaymentHelper.PAY_MODEL_WXPAY;
				} else {
					payModel = -1;
				}
			}
		});
		btnRecharge = (Button) findViewById(R.id.recharge_btn);
		btnRecharge.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本界面都刷新余额
		PaymentHelper.getInstance().getBalance(this, new PaymentHelper.onResultCallback() {

			@Override
			public void setBalanceBack(float result) {
				// The float balance is shown with two decimals, e.g. 12.5 becomes "12.50", inside
				// the pay_balance_format string.
				tvBalance.setText(getString(R.string.pay_balance_format, String.format("%.2f", result)));
			}
		});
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
		case R.id.recharge_btn:
			recharge();
			break;
		default:
			break;
		}
	}

	private void recharge() {
		// Ignores taps while a payment started here has not reported back yet.
		if (paying) {
			return;
		}
		String text = etAmount.getText().toString().trim();
		if (text.length() == 0) {
			ToastUtils.makeText(this, getString(R.string.recharge_amount_hint));
			return;
		}
		BigDecimal amount;
		try {
			// Extra digits are cut, not rounded: "12.349" becomes 12.34 and "0.009" becomes 0.00,
			// which the next check rejects. Text BigDecimal cannot parse, such as ".", throws
			// NumberFormatException.
			amount = new BigDecimal(text).setScale(2, BigDecimal.ROUND_DOWN);
		} catch (NumberFormatException e) {
			ToastUtils.makeText(this, getString(R.string.recharge_amount_invalid));
			return;
		}
		if (amount.compareTo(new BigDecimal("0.01")) < 0) {
			ToastUtils.makeText(this, getString(R.string.recharge_amount_invalid));
			return;
		}
		// The upper bound is inclusive: 50000.00 passes, 50000.01 is refused with a message that
		// carries MAX_AMOUNT.
		if (amount.compareTo(new BigDecimal(MAX_AMOUNT)) > 0) {
			ToastUtils.makeText(this, getString(R.string.recharge_amount_too_large, MAX_AMOUNT));
			return;
		}
		// Any payModel other than the two PaymentHelper constants, including the initial -1, stops
		// here.
		if (payModel != PaymentHelper.PAY_MODEL_ALIPAY && payModel != PaymentHelper.PAY_MODEL_WXPAY) {
			ToastUtils.makeText(this, getString(R.string.pay_choose_model));
			return;
		}

		PaymentParameter parameter = new PaymentParameter();
		parameter.setTradeType(PaymentHelper.TRADE_TYPE_RECHARGE);// 交易类型 充值 88
		parameter.setDestinationType(AppContext.ENV_TYPE_USR);// 充到自己的余额
		parameter.setFee(amount.floatValue());
		parameter.setServiceName("账户充值");
		parameter.setDescription("账户充值");
		parameter.setPayMod(payModel);

		// Set only after every check passes, so rejected input never blocks the button.
		paying = true;
		PaymentHelper.getInstance().pay(this, parameter, new PayResultCallback() {

			@Override
			public void onSuccess(String tradeNum) {
				paying = false;
				ToastUtils.makeText(ReChargeActivity.this, getString(R.string.recharge_success));
				// finish() follows the start so Back from the result screen does not return to
				// this form.
				startActivity(new Intent(ReChargeActivity.this, PaymentResultActivity.class));
				finish();
			}

			@Override
			public void onPayConfirming(String tradeNum) {
				// 已付款，等待服务器确认到账
				paying = false;
				Intent intent = new Intent(ReChargeActivity.this, PaymentResultWaittingActivity.class);
				// The trade number reported by PaymentHelper is passed under the key "tradeNum".
				intent.putExtra("tradeNum", tradeNum);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(int resultCode) {
				// 提示已由PaymentHelper显示，留在本界面
				paying = false;
			}

			@Override
			public void onNeedSetPayPassword() {
				paying = false;
			}
		});
	}
}
