/*
 * Takes a purchase from intent extras, shows its price and the current balance, and sends one
 * payment request through the shared PaymentHelper singleton. initData writes into the views that
 * initView binds, and it enables or disables the pay button from the parsed fee. onResume
 * refreshes the balance each time the screen comes back. pay() builds a PaymentParameter from the
 * stored extras, the radio choice in payModel and the last balance. The paying flag blocks a
 * second submission until one of the four callback branches clears it.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.pay.PayResultCallback;
import com.velvato.common.pay.PaymentHelper;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;

import java.math.BigDecimal;

/**
 * 购买专家的服务（咨询、文书、代理、私人律师、送心意、聊天中的付款）
 * 
 * 传入参数：
 * <ul>
 * <li>tradeType(int) 交易类型，如 1送心意 2图文咨询 3电话咨询 7会面咨询 8合同审阅 9律师函 11案件代理 12专项代理</li>
 * <li>svcName(String) 服务名称</li>
 * <li>destId(String) 收款专家的id</li>
 * <li>fee(String) 服务费用（元），如 "200.0"</li>
 * <li>dt(int) 收款方类型，默认2（专家）</li>
 * <li>dest(String) 给专家的留言（送心意），可无</li>
 * <li>msgId(String)、groupId(String) 聊天中发起的付款所在的消息和群，可无</li>
 * <li>couponId(String) 要激活的优惠卡id（交易类型14 激活优惠卡），可无</li>
 * </ul>
 * 选择余额、支付宝或微信支付。服务器确认已支付后返回 RESULT_OK（serviceName、fee、tradeNum）并关闭；
 * 余额不足、第三方支付未付款或服务器拒绝时留在本界面，不返回结果。
 */
public class BuyServiceActivity extends GStoneBaseActivity {

	private static final String TAG = "BuyServiceActivity";

	private TextView tvServiceName;
	private TextView tvFee;
	private TextView tvBalance;
	private RadioGroup rgPayModel;
	private Button btnPay;

	private int tradeType;
	private int destinationType;
	private String serviceName;
	private String destId;
	private String destMessage;
	private String feeText;
	private String msgId;
	private String chatGroupId;
	/** 费用（元）；无效时为null，不能购买 */
	private BigDecimal fee;
	/** 当前余额，回来之前为0 */
	private float balance = 0f;
	/** -1未选择，0余额，1支付宝，2微信 */
	private int payModel = -1;
	/** 正在支付，防止重复提交 */
	private boolean paying = false;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_buy_service, null);
	}

	@Override
	protected void initView() {
		setTitle("购买服务");
		setLeftDrawable(R.drawable.back);
		tvServiceName = (TextView) findViewById(R.id.buy_service_name_tv);
		tvFee = (TextView) findViewById(R.id.buy_service_fee_tv);
		tvBalance = (TextView) findViewById(R.id.buy_service_balance_tv);
		rgPayModel = (RadioGroup) findViewById(R.id.buy_service_paymodel_rg);
		btnPay = (Button) findViewById(R.id.buy_service_pay_btn);
		rgPayModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio id maps to a PaymentHelper constant. Any other id, including the -1
				// that RadioGroup reports when the group is cleared, resets payModel to -1, and
				// pay() then refuses to continue.
				if (checkedId == R.id.buy_service_balance_rb) {
					payModel = PaymentHelper.PAY_MODEL_BALANCE;
				} else if (checkedId == R.id.buy_service_alipay_rb) {
					payModel = PaymentHelper.PAY_MODEL_ALIPAY;
				} else if (checkedId == R.id.buy_service_wx_rb) {
					payModel = PaymentHelper.PAY_MODEL_WXPAY;
				} else {
					payModel = -1;
				}
			}
		});
		btnPay.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		tradeType = intent.getIntExtra("tradeType", 0);
		// A missing dt falls back to AppContext.ENV_TYPE_EXP, and a missing tradeType arrives as
		// 0. Both go into the PaymentParameter unchanged.
		destinationType = intent.getIntExtra("dt", AppContext.ENV_TYPE_EXP);
		serviceName = intent.getStringExtra("svcName");
		destId = intent.getStringExtra("destId");
		destMessage = intent.getStringExtra("dest");
		feeText = intent.getStringExtra("fee");
		msgId = intent.getStringExtra("msgId");
		chatGroupId = intent.getStringExtra("groupId");
		LogUtil.v(TAG, "tradeType=" + tradeType + " svcName=" + serviceName + " destId=" + destId + " fee=" + feeText);

		tvServiceName.setText(serviceName);
		// The fee is parsed once, so the label and pay() use the same normalised value. The raw
		// feeText is kept only to echo back in the result intent.
		fee = parseFee(feeText);
		if (fee == null) {
			// 没有有效价格（如价格未设置为0），不能购买
			tvFee.setText(getString(R.string.buy_service_no_fee));
			btnPay.setEnabled(false);
			ToastUtils.makeText(this, getString(R.string.buy_service_no_price));
		} else {
			// toPlainString never uses exponent notation, so an extra of "200.0" is shown as
			// 200.00.
			tvFee.setText(getString(R.string.buy_service_fee_format, fee.toPlainString()));
			btnPay.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本界面都刷新余额
		PaymentHelper.getInstance().getBalance(this, new PaymentHelper.onResultCallback() {

			@Override
			public void setBalanceBack(float result) {
				balance = result;
				tvBalance.setText(getString(R.string.pay_balance_format, String.format("%.2f", result)));
			}
		});
	}

	/**
	 * @return 大于0的费用（两位小数），不是数字或不大于0时返回null
	 */
	private static BigDecimal parseFee(String text) {
		// Null or empty text is rejected before BigDecimal is tried. Non-numeric text such as
		// "abc" throws and also yields null.
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			// Rounding happens before the sign test, so "0.004" becomes 0.00 and is rejected,
			// while "0.005" becomes 0.01 and passes. " 200 " is trimmed to 200.00.
			BigDecimal value = new BigDecimal(text.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
			if (value.signum() <= 0) {
				return null;
			}
			return value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first, so the base class still sees every click. Only the pay button
		// id is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.buy_service_pay_btn:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		// The method returns silently while a payment is in flight; paying is set just before
		// PaymentHelper.pay and cleared in every callback.
		if (paying) {
			return;
		}
		// The fee is checked again even though initData disables the button for a null fee, so a
		// null fee can never reach the request.
		if (fee == null) {
			ToastUtils.makeText(this, getString(R.string.buy_service_no_price));
			return;
		}
		if (payModel == -1) {
			ToastUtils.makeText(this, getString(R.string.pay_choose_model));
			return;
		}
		final PaymentParameter parameter = new PaymentParameter();
		parameter.setTradeType(tradeType);
		parameter.setDestinationType(destinationType);
		// The exact BigDecimal becomes a float only here, where it enters PaymentParameter.
		parameter.setFee(fee.floatValue());
		parameter.setServiceName(serviceName);
		// The description falls back to the service name when no message was passed. destMessage
		// is also handed separately to PaymentHelper.pay.
		parameter.setDescription(TextUtils.isEmpty(destMessage) ? serviceName : destMessage);
		parameter.setMsgID(msgId);
		parameter.setChatGroupId(chatGroupId);
		// couponId is read from the intent at click time rather than in initData. If the extra is
		// absent, the discount code is null.
		parameter.setDiscountCode(getIntent().getStringExtra("couponId"));
		parameter.setPayMod(payModel);
		parameter.setBalance(balance);

		// The flag is set before the asynchronous call, so a second tap during the request hits
		// the guard at the top.
		paying = true;
		PaymentHelper.getInstance().pay(this, parameter, destId, destMessage, new PayResultCallback() {

			@Override
			public void onSuccess(String tradeNum) {
				// Only this branch sets a result and closes the screen. The caller gets
				// serviceName, the original fee text, tradeNum and the STATUES extra.
				paying = false;
				ToastUtils.makeText(BuyServiceActivity.this, getString(R.string.pay_success));
				Intent data = new Intent();
				data.putExtra("STATUES", "OK");
				data.putExtra("serviceName", serviceName);
				data.putExtra("fee", feeText);
				data.putExtra("tradeNum", tradeNum);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onPayConfirming(String tradeNum) {
				// 已付款但服务器尚未确认：不算购买成功，留在本界面（提示已显示）
				paying = false;
			}

			@Override
			public void onFailure(int resultCode) {
				// 提示已由PaymentHelper显示，留在本界面
				paying = false;
			}

			@Override
			public void onNeedSetPayPassword() {
				paying = false;
				// CreatePayPwdActivity opens without finishing this screen. When the user comes
				// back, onResume refreshes the balance before any new attempt.
				startActivity(new Intent(BuyServiceActivity.this, CreatePayPwdActivity.class));
			}
		});
	}
}
