/*
 * Takes a promotion code typed by the user, asks the server for the legal service packages tied to
 * it, and opens the coupon-code page with them. On submit, onClick rejects an empty trimmed code,
 * then getLegalPackagesByInvite disables the button and sends the request. Its success callback
 * runs handleData, which fills the package list and summary fields, and only then
 * gotoLawServicePackageCouponCodeActivity, which copies those fields into intent extras. A second
 * path, getProductPriceUseIC with gotoServicePaymentActivity, checks a code against one product
 * type and opens the payment page with the original and discounted prices.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.data.ServicePackage;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入优惠码activity
 * 
 * 
 */
public class PromotionCodeInputActivity extends GStoneBaseActivity {
	/**
	 * The list, title, day count and price below hold the result of the latest successful lookup;
	 * handleData overwrites them and the coupon-page launch reads them, so they match a code only
	 * between those two calls.
	 */
	private EditText etInput;
	// 套餐信息列表
	private ArrayList<ServicePackage> servicePackagesList = new ArrayList<ServicePackage>();
	// 套餐信息列表头部标题
	private String inviteTitle;
	// 免费使用天数
	private int time;
	// 折扣价
	private float discountPrice;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(
				R.layout.activity_promotion_code_input, null);
	}

	@Override
	protected void initView() {
		super.initView();
		setLeftDrawable(R.drawable.back);
		setTitle("私人律师优惠码");
		etInput = (EditText) findViewById(R.id.promotion_code_input_et);
		findViewById(R.id.promotion_code_input_btn).setOnClickListener(this);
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

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.promotion_code_input_btn:// 提交
			// Surrounding spaces are trimmed, so a code made only of spaces counts as empty and
			// never reaches the server.
			String promotionCode = etInput.getText().toString().trim();
			if (TextUtils.isEmpty(promotionCode)) {
				ToastUtils.makeText(getApplicationContext(), "您还未输入优惠码");
				return;
			}
			getLegalPackagesByInvite(promotionCode, v);
			break;
		}
	}

	// 验证优惠码有效性，查询价格
	private void getProductPriceUseIC(final String inviteCode,
			final int productType) {
		String url = "";
		try {
			// The code is URL-encoded as UTF-8 before Config puts it into the query, together with
			// the product type.
			url = Config.getInviteCodeValid(
					URLEncoder.encode(inviteCode, "UTF-8"), productType);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onFailure(int code, String description) {
					// Only error 1034 is shown to the user, as a code that does not exist; every
					// other failure code passes silently.
					if (code == 1034) {
						Toast.makeText(getApplicationContext(), "优惠码不存在",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(JSONObject json) {
					LogUtil.v("ProductPriceUseIC", json.toString());
					Toast.makeText(getApplicationContext(), "验证成功，立享折扣",
							Toast.LENGTH_LONG).show();
					// The price block is keyed by product type: for productType 2 the prices come
					// from the object under "pt2", with "op" read as the original price and "sp"
					// as the discounted one.
					JSONObject jo = json.optJSONObject("pt"
							+ String.valueOf(productType));
					float orginalPrice = Float.parseFloat(jo.optString("op"));
					float discountPrice = Float.parseFloat(jo.optString("sp"));
					gotoServicePaymentActivity(productType, orginalPrice,
							discountPrice, inviteCode);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void gotoServicePaymentActivity(int tradeType, float orginalPrice,
			float DiscountPrice, String discountCode) {
		Intent intent = new Intent(this, ServicePaymentActivity.class);
		PaymentParameter parameter = new PaymentParameter();
		parameter.setTradeType(tradeType);
		// The fee charged is the discounted price; the original price travels as a separate extra
		// so the payment page receives both.
		parameter.setFee(DiscountPrice);
		parameter.setDestinationType(0);
		parameter.setServiceName("绿石开门私人律师服务");
		parameter.setDescription("购买绿石开门私人律师服务");
		parameter.setDiscountCode(discountCode);
		intent.putExtra("paymentParameter", parameter);
		intent.putExtra("orginalPrice", orginalPrice);
		startActivity(intent);
	}

	// 通过邀请码获取律师服务套餐
	private void getLegalPackagesByInvite(final String promotionCode,
			final View btn) {
		// The button stays disabled while the request is in flight, which blocks repeated
		// submissions; each callback re-enables it first, whether the lookup failed or succeeded.
		btn.setClickable(false);
		String url = Config.getLegalPackagesByInviteUrl(promotionCode);
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onFailure(int code, String description) {
					btn.setClickable(true);
					if (code == 1034) {
						Toast.makeText(getApplicationContext(), "优惠码不存在",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure() {
					btn.setClickable(true);
				}

				public void onSuccess(JSONObject json) {
					btn.setClickable(true);
					// handleData must run before the page launch, since the launch copies the
					// fields that handleData fills.
					handleData(json);
					gotoLawServicePackageCouponCodeActivity(promotionCode);
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// 数据处理
	private void handleData(JSONObject json) {
		// Clearing the list and resetting every field first keeps the results of an earlier code
		// from mixing into this one.
		servicePackagesList.clear();
		inviteTitle = json.optString("it");
		time = json.optInt("lt");
		discountPrice = 0f;
		JSONArray ja = json.optJSONArray("sl");
		// A missing "sl" array lists no package. discountPrice ends as the sum of every "dp", with
		// a missing "dp" counting as 0. For example, 30 and 20 give 50.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			ServicePackage sp = new ServicePackage();
			sp.setServiceName(jo.optString("sn"));
			// Each entry maps "sn", "op", "lo", "dt", "st" and "dp" onto one ServicePackage; "dt"
			// defaults to 0 when absent.
			sp.setPrice((float) jo.optDouble("op"));
			sp.setIconUrl(jo.optString("lo"));
			sp.setDueDate(jo.optLong("dt", 0));
			sp.setType(jo.optInt("st"));
			sp.setDiscountPrice((float) jo.optDouble("dp", 0));
			discountPrice += sp.getDiscountPrice();
			servicePackagesList.add(sp);
		}
	}

	// 启动优惠码页面
	private void gotoLawServicePackageCouponCodeActivity(String promotionCode) {
		Intent intent = new Intent(this,
				LawServicePackageCouponCodeActivity.class);
		// Passes the package list, header title, free-day count, summed discount price and the
		// code itself as extras under these keys.
		intent.putParcelableArrayListExtra("includeService",
				servicePackagesList);
		intent.putExtra("inviteTitle", inviteTitle);
		intent.putExtra("time", time);
		intent.putExtra("price", discountPrice);
		intent.putExtra("promotionCode", promotionCode);
		startActivity(intent);
	}

}
