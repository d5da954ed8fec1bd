/*
 * Shows the details of one withdrawal trade in a WithdrawCashFramgment that receives the
 * "tradeNum" intent extra. On setup it clears trade notifications and marks trade notice messages
 * read, so opening the details counts as reading them. The fragment is added only when the
 * container is still empty. The state callback from the fragment does nothing here.
 */
package com.velvato.usr.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.fragment.WithdrawCashFramgment;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.hx.HXNotifierManager;

/**
 * 提现详情<br/><br/>
 */
public class WithdrawCashDetailsActivity extends GStoneBaseActivity implements WithdrawCashFramgment.OnWithdrawCashStateListener {

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_withdraw_cash_details, null);
	}

	@Override
	protected void initView() {
		// 取消通知, 同时清除数据库标记
        HXNotifierManager.cancelNotiflerByNoticeType(this, NoticeType.TRADE);
        // Notifications are cancelled first and then the stored trade notices are marked read, so
        // the notification and the stored unread state both clear on opening.
        LocalDataManager.getInstance(this).updateNoticeMessageRead(NoticeType.TRADE);
        setTitle("提现详情");
        setLeftDrawable(R.drawable.back);
        String tradeNum = getIntent().getStringExtra("tradeNum");
        
        //添加Fragment
        FragmentManager fm = getFragmentManager();
        WithdrawCashFramgment mFramgment = (WithdrawCashFramgment) fm.findFragmentById(R.id.withdraw_cash_fragment_container);
        // After recreation the fragment manager restores the existing fragment, so this check
        // keeps a second one from being stacked in the same container.
        if (mFramgment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            mFramgment = new WithdrawCashFramgment();
            Bundle bundle = new Bundle();
            // The trade number reaches the fragment only through its arguments; a missing extra
            // passes null.
            bundle.putString("tradeNum", tradeNum);
            mFramgment.setArguments(bundle);
            ft.add(R.id.withdraw_cash_fragment_container, mFramgment);
            // A platform fragment on the platform back stack: the support FragmentActivity's back
            // press pops only its own stack, so the first back press closes the activity.
            ft.addToBackStack(null); 
            ft.commit();
        }
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		// The back icon always closes the whole activity, whatever the fragment back stack holds.
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Fragment 的状态回调
	 */
	@Override
	public void OnWithdrawCashState(int state) {
	}

}
