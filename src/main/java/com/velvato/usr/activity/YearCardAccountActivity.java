/*
 * Shows a year-card account page filled with fixed values: the card level, price, balance and a
 * discount line with the number highlighted. The level and balance labels react to clicks only
 * with toast messages. initView binds the views and listeners before initData writes the text, so
 * that order must stay.
 */
package com.velvato.usr.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;

/**
 * 年卡账户详情界面<br/><br/>
 */
public class YearCardAccountActivity extends GStoneBaseActivity{
	
	private String TAG = "YearCardListActivity";
	private TextView mYearCardLevelTv;
	private TextView mYearCardBalanceTv;
	private TextView mYearCardPriceTv;
	private TextView mYearCardDiscountTv;
	private TextView mYearCardBalanceNumberTv;
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_year_card_account, null);
	}

	@Override
	protected void initView() {
		setTitle("绿金卡账户详情");
		setLeftDrawable(R.drawable.back);
		mYearCardLevelTv = (TextView) findViewById(R.id.activity_year_card_account_level_tv);
		mYearCardPriceTv = (TextView) findViewById(R.id.activity_year_card_account_level_price_tv);
		mYearCardDiscountTv = (TextView) findViewById(R.id.activity_year_card_account_level_discount_tv);
		mYearCardBalanceTv = (TextView) findViewById(R.id.activity_year_card_account_balance_tv);
		mYearCardBalanceNumberTv = (TextView) findViewById(R.id.activity_year_card_account_balance_number_tv);
		setListener();
	}

	@Override
	protected void initData() {
		// These texts are constants, not account data, so every user sees the same level, price
		// and balance.
		mYearCardLevelTv.setText("绿石卡");
		mYearCardPriceTv.setText("5万元");
		mYearCardBalanceNumberTv.setText("500.00");
		Spannable wordtoSpan = new SpannableString("个案9折");
		// The span covers index 2 up to 3 of "个案9折", so only the "9" takes the discount colour.
		// The flag 33 equals Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, which keeps text inserted at
		// either edge uncoloured.
		wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.year_card_discount)), 2, 3, 33);
		mYearCardDiscountTv.setText(wordtoSpan);
	}
	
	
	private void setListener(){
		mYearCardLevelTv.setOnClickListener(this);
		mYearCardBalanceTv.setOnClickListener(this);
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the two views registered in setListener reach this switch; any other id falls
		// through with no action after the base handling.
		switch(v.getId()){
		case R.id.activity_year_card_account_level_tv:
			ToastUtils.makeText(this, "点击了查看绿石卡详情", 0);
			break;
		case R.id.activity_year_card_account_balance_tv:
			ToastUtils.makeText(this, "点击了查看余额", 0);
			break;
		}
		
	}

}
