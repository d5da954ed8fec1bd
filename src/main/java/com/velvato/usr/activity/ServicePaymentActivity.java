/*
 * Shows a payment confirmation screen for a service purchase, filled from the launching intent's
 * "paymentParameter", "serviceIconUri" and "orginalPrice" extras. initData starts two asynchronous
 * requests: one for the account balance, and one, only when there is no discount code, for the
 * service's current expiry date. Their callbacks write into the balance field and the views.
 * Radio-button clicks store the chosen payment mode in currentPaymodel. The pay button copies that
 * mode and the fetched balance into the parameter and hands it to PaymentHelper. On success, the
 * callback may update the cached user's service flags before opening PaymentSuccessActivity.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.pay.PayResultCallback;
import com.velvato.common.pay.PaymentHelper;
import com.velvato.usr.R;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class ServicePaymentActivity extends GStoneBaseActivity {
	private TextView tvOrginalPrice, tvRealPrice;
	private TextView tvServiceName, tvServiceType, tvBalance,tvRender;
	private Button btnPay;
	private SimpleDraweeView ivServiceIcon;
	private RadioButton rbBalance, rbAlipay, rbWXPay;
	/**
	 * Boxed so that null means the balance response has not arrived yet; pay() sends 0 in that
	 * case.
	 */
	private Double balance;
	private LinearLayout llRender;

	/**
	 * Stays -1 until a payment radio button is clicked, then holds 0 for rbBalance, 1 for rbAlipay
	 * and 2 for rbWXPay.
	 */
	private int currentPaymodel = -1;
	/**
	 * Read from the intent in initData, defaulting to 0; setData shows it struck through only when
	 * a discount code is present.
	 */
	private float orginalPrice;
	private PaymentParameter parameter=null;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_service_payment, null);
	}

	@Override
	protected void initView() {
		setTitle("确认支付");
		setLeftDrawable(R.drawable.back);
		tvOrginalPrice = (TextView) findViewById(R.id.service_payment_original_privce_tv);
		tvRealPrice = (TextView) findViewById(R.id.service_payment_real_privce_tv);
		tvServiceName = (TextView) findViewById(R.id.service_payment_name_tv);
		tvServiceType = (TextView) findViewById(R.id.service_payment_type_tv);
		btnPay = (Button) findViewById(R.id.service_payment_btn);
		rbBalance = (RadioButton) findViewById(R.id.service_payment_paymodel_balance_rb);
		rbAlipay = (RadioButton) findViewById(R.id.service_payment_paymodel_alipay_rb);
		rbWXPay = (RadioButton) findViewById(R.id.service_payment_paymodel_weixin_rb);
		tvBalance = (TextView) findViewById(R.id.service_payment_balance_tv);
		ivServiceIcon = (SimpleDraweeView) findViewById(R.id.service_payment_icon_iv);
		tvRender = (TextView) findViewById(R.id.service_payment_had_render_tv);
		llRender = (LinearLayout) findViewById(R.id.service_payment_had_render_ll);
		btnPay.setOnClickListener(this);
		rbAlipay.setOnClickListener(this);
		rbBalance.setOnClickListener(this);
		rbWXPay.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// The balance request is fired before parameter is read; its callback touches only balance
		// and tvBalance, so the order is harmless.
		getBalance();
		parameter = getIntent().getParcelableExtra("paymentParameter");
		Uri serviceIconUri = getIntent().getParcelableExtra("serviceIconUri");
		if (serviceIconUri == null) {
			ivServiceIcon.setVisibility(View.GONE);
		}else{
			ivServiceIcon.setImageURI(serviceIconUri);
		}
		// The launching intent must carry a "paymentParameter" extra, since it is used here
		// without a check; the expiry lookup runs only when it has no discount code.
		if (TextUtils.isEmpty(parameter.getDiscountCode())) {
			checkhasService(parameter);
		}
		orginalPrice = getIntent().getFloatExtra("orginalPrice", 0);
		setDataToView(parameter);
	}
	private void setDataToView(PaymentParameter parameter) {
		tvServiceName.setText(parameter.getServiceName());
		tvRealPrice.setText("￥" + parameter.getFee());
		tvServiceType.setText(parameter.getDuration() + "个月");
	}

	private void setData(PaymentParameter parameter) {
		tvRealPrice.setText("￥" + parameter.getFee());
		if (!TextUtils.isEmpty(parameter.getDiscountCode())) {
			tvOrginalPrice.setText("￥" + String.valueOf(orginalPrice));
			// 加中划线
			tvOrginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		// Trade types 23, 24 and 25 replace the icon, name and duration text with fixed 12, 3 and
		// 1 month values; any other type keeps the text already set.
		switch (parameter.getTradeType()) {
		case 23:
			ivServiceIcon.setBackgroundResource(R.drawable.private_lawyer_service_icon_12_month);
			tvServiceName.setText("绿石开门私人律师服务");
			tvServiceType.setText("12个月");
			break;
		case 24:
			ivServiceIcon.setBackgroundResource(R.drawable.private_lawyer_service_icon_3_month);
			tvServiceName.setText("绿石开门私人律师服务");
			tvServiceType.setText("3个月");
			break;
		case 25:
			ivServiceIcon.setBackgroundResource(R.drawable.private_lawyer_service_icon_1_month);
			tvServiceName.setText("绿石开门私人律师服务");
			tvServiceType.setText("1个月");
			break;
		default:
			break;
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
		// For each payment radio button, the other two are unchecked by hand and currentPaymodel
		// records the choice, so pay() uses the last button clicked.
		switch (v.getId()) {
		case R.id.service_payment_btn:
			pay(parameter);
			break;
		case R.id.service_payment_paymodel_balance_rb:
			rbBalance.toggle();
			rbWXPay.setChecked(false);
			rbAlipay.setChecked(false);
			currentPaymodel = 0;
			break;
		case R.id.service_payment_paymodel_alipay_rb:
			rbAlipay.toggle();
			rbBalance.setChecked(false);
			rbWXPay.setChecked(false);
			currentPaymodel = 1;
			break;
		case R.id.service_payment_paymodel_weixin_rb:
			rbWXPay.toggle();
			rbBalance.setChecked(false);
			rbAlipay.setChecked(false);
			currentPaymodel = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * 支付总接口
	 * 
	 * @param parameter
	 */
	private void pay(final PaymentParameter parameter) {
		parameter.setPayMod(currentPaymodel);
		// Converts the Double balance to float through its string form; for example, 12.5 becomes
		// 12.5f, and a null balance becomes 0.
		parameter.setBalance(balance == null ? 0f : Float.parseFloat(String.valueOf(balance)));
		if ("".startsWith("t")) {
			parameter.setFee(0.01f);
		}

		PaymentHelper.getInstance().pay(this, parameter, new PayResultCallback() {
			@Override
			public void onSuccess(String tradeNum) {
				// For trade type 26, included service ids 21 and 23 set the cached user's company
				// and personal service flags, and the user is then persisted with saveCurrentUser.
				if (parameter.getTradeType() == 26) {
					if(parameter.getIncudeServiceArr().contains(21)){
						AppContext.getCurrentUser().setAuthCompanyService(true);
					}
					if (parameter.getIncudeServiceArr().contains(23)) {
						AppContext.getCurrentUser().setAuthPersonalService(true);
					}
					AppContext.saveCurrentUser(getApplicationContext());
				}
				Intent intent = new Intent(ServicePaymentActivity.this,PaymentSuccessActivity.class);
				intent.putExtra("paymentParameter", parameter);
				startActivity(intent);
			}

			@Override
			public void onNeedSetPayPassword() {
				
			}

			@Override
			public void onFailure(int resultCode) {
				
			}
		});
	}

	private void getBalance() {
		try {
			String url = "https://app.example/usr/Balance.do?v=2.2.2";
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, url, new IJSONCallback() {
				public void onSuccess(JSONObject json) {
					// A response without "b" yields 0.0, so the label then shows a zero balance.
					balance = json.optDouble("b", 0.00);
					tvBalance.setText("余额：" + String.valueOf(balance) + "元");
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(),
							ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_LONG)
							.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void checkhasService(final PaymentParameter parameter){
		String url = Config.getLegalServiceLimitDateUrl(parameter.getServiceType());
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
				
				@SuppressLint("SimpleDateFormat") @Override
				public void onSuccess(JSONObject json) {
					// Only a present, positive "dt" reveals llRender; a zero or negative "dt"
					// leaves its visibility unchanged. "dt" is read as epoch milliseconds, and the
					// shown date is "dt" plus the purchase duration in months. For example, an
					// expiry on 31 January plus 1 month formats as the last day of February,
					// because Calendar.add clamps the day.
					if (json.has("dt")) {
						long data = json.optLong("dt", 0);
						if (data>0) {
							llRender.setVisibility(View.VISIBLE);
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(data);
							calendar.add(Calendar.MONTH, parameter.getDuration());
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
							String timeStr = sdf.format(calendar.getTime());
							tvRender.setText("此服务尚在有效期，购买后将自动延长有效期至"+timeStr);
						}
					}else{
						llRender.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}
	
}
