/*
 * Shows the income and expense details screen with a fixed title; opening it cancels pending trade
 * notifications and marks stored trade notices as read.
 */
package com.velvato.usr.activity;

import android.os.Message;

import com.velvato.common.widget.IncomeDetailView;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.hx.HXNotifierManager;

public class IncomeDetailsActivity extends BaseActivity {

	@Override
	public void resetNavigation() {
		centralTitle.setText("收支详情");
	}
	
	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_income_details_layout;
	}

	@Override
	protected void initView() {
		HXNotifierManager.cancelNotiflerByNoticeType(this, NoticeType.TRADE);
		LocalDataManager.getInstance(this).updateNoticeMessageRead(NoticeType.TRADE);
		IncomeDetailView mIncomeDetailView = (IncomeDetailView) findViewById(R.id.income_details_view);
		
	}

	@Override
	protected void initData() {
	}
	
	@Override
	protected boolean handleSelfMsg(Message msg) {
		// Returning false leaves every message unhandled by this screen.
		return false;
	}

}
