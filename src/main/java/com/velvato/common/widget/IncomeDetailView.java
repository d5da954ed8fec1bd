/*
 * Fills a detail screen for one trade. When attached to an Activity's window, it reads the bean
 * passed in the Intent, shows its trade number at once, then requests the full record and fills
 * the remaining labels when it arrives. Labels are formatted through string resources and the
 * lookups in Util. The income or expense sign comes from the bean, not from the server response.
 */
package com.velvato.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.R;
import com.velvato.common.config.Config;
import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;

import org.json.JSONObject;

import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * 收支详情：从所在 Activity 的 Intent 取 "balance_details"（BalanceDetailsBean），
 * 显示到界面上时按其交易号向服务器取交易详情（TradeDetail.do），
 * 显示金额、交易类型、状态、支付方式、交易后余额、时间、交易号和说明。
 */
public class IncomeDetailView extends LinearLayout {

	/**
	 * The Intent extra key; its value must be a Serializable BalanceDetailsBean.
	 */
	public static final String EXTRA_BALANCE_DETAILS = "balance_details";

	private TextView tvAmount;
	private TextView tvType;
	private TextView tvStatus;
	private TextView tvPayStyle;
	private TextView tvRemain;
	private TextView tvTime;
	private TextView tvTradeNo;
	private TextView tvDescription;
	/**
	 * Ensures the Intent is read and the request sent at most once, even if the view is attached
	 * again.
	 */
	private boolean loaded = false;

	public IncomeDetailView(Context context) {
		super(context);
		init(context);
	}

	public IncomeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.income_detail_view, this, true);
		tvAmount = (TextView) findViewById(R.id.income_detail_amount);
		tvType = (TextView) findViewById(R.id.income_detail_type);
		tvStatus = (TextView) findViewById(R.id.income_detail_status);
		tvPayStyle = (TextView) findViewById(R.id.income_detail_pay_style);
		tvRemain = (TextView) findViewById(R.id.income_detail_remain);
		tvTime = (TextView) findViewById(R.id.income_detail_time);
		tvTradeNo = (TextView) findViewById(R.id.income_detail_trade_no);
		tvDescription = (TextView) findViewById(R.id.income_detail_description);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Without an Activity context there is no Intent to read, so nothing is loaded.
		if (loaded || !(getContext() instanceof Activity)) {
			return;
		}
		// Set before the extra is checked, so a missing or wrong-typed extra is not looked for
		// again.
		loaded = true;
		Serializable extra = ((Activity) getContext()).getIntent().getSerializableExtra(
				EXTRA_BALANCE_DETAILS);
		if (extra instanceof BalanceDetailsBean) {
			BalanceDetailsBean bean = (BalanceDetailsBean) extra;
			// The trade number comes from the bean, so it is shown even if the request fails.
			tvTradeNo.setText(getResources().getString(R.string.income_detail_trade_no,
					bean.tradeNo));
			load(bean);
		}
	}

	private void load(final BalanceDetailsBean bean) {
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			// The request URL is built from the trade number by Config.getTraeDetailUrl.
			client.get(getContext(), Config.getTraeDetailUrl(bean.tradeNo), new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					show(bean, response);
				}

				@Override
				public void onFailure(int code, String desc) {
					// On failure, the server's description replaces the description label and the
					// other labels stay unset.
					tvDescription.setText(desc);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void show(BalanceDetailsBean bean, JSONObject detail) {
		Resources res = getResources();
		// A missing "f" shows as 0.00.
		String amount = String.format("%.2f", detail.optDouble("f", 0));
		// 收入记为正，支出和提现记为负
		tvAmount.setText((bean.balanceType == BalanceDetailsView.TYPE_INCOME ? "+" : "-") + amount);
		tvType.setText(res.getString(R.string.income_detail_type,
				Util.getTradeStyle(detail.optInt("t"))));
		// For example, "s" of 0 shows 交易成功; unlisted codes show 未知状态.
		tvStatus.setText(res.getString(R.string.income_detail_status,
				Util.getTradeCodeDescription(detail.optInt("s"))));
		tvPayStyle.setText(res.getString(R.string.income_detail_pay_style,
				Util.getPayStyle(detail.optInt("p"))));
		tvRemain.setText(res.getString(R.string.income_detail_remain,
				String.format("%.2f", detail.optDouble("r", 0))));
		tvTime.setText(res.getString(R.string.income_detail_time,
				Util.ts2Date1(String.valueOf(detail.optLong("ts")))));
		tvDescription.setText(res.getString(R.string.income_detail_description,
				detail.optString("td")));
	}
}
