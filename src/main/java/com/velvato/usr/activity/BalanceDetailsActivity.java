/*
 * Lists balance entries and routes a tapped entry to its own detail screen. Layout and title come
 * from BaseActivity's hooks. On open, initView clears pending trade notifications and marks trade
 * notices as read before wiring the list's tap handler.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.widget.BalanceDetailsView;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.hx.HXNotifierManager;

/**
 * 余额明细
 */
public class BalanceDetailsActivity extends BaseActivity {

    @Override
    public void resetNavigation() {
        centralTitle.setText("余额明细");
    }

    @Override
    protected int setConentViewLayoutId() {
        return R.layout.activity_balance_details_layout;
    }

    @Override
    protected void initView() {
        // Dismisses trade notifications and marks them read locally on opening, so the user is not
        // told again about entries already on screen.
        HXNotifierManager.cancelNotiflerByNoticeType(this, NoticeType.TRADE);
        LocalDataManager.getInstance(mContext).updateNoticeMessageRead(NoticeType.TRADE);

        BalanceDetailsView blnceDetlView = (BalanceDetailsView) findViewById(R.id.balance_details_view);
        blnceDetlView.blanceDetlLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = parent.getItemAtPosition(position);

                // Only BalanceDetailsBean rows open a detail screen; a tap on any other kind of
                // item does nothing.
                if (item != null && item instanceof BalanceDetailsBean) {
                    BalanceDetailsBean blncDetlBean = (BalanceDetailsBean) item;

                    Intent intent = null;
                    // type 2 is a withdrawal
                    if (blncDetlBean.balanceType == 2) {
                        // The withdrawal screen gets only the trade number. Every other type, for
                        // example 1, gets the whole bean, which putExtra accepts only because the
                        // bean is serializable or parcelable.
                        intent = new Intent(mContext, WithdrawCashDetailsActivity.class);
                        intent.putExtra("tradeNum", blncDetlBean.tradeNo);
                    } else {
                        intent = new Intent(mContext, IncomeDetailsActivity.class);
                        intent.putExtra("balance_details", blncDetlBean);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean handleSelfMsg(Message msg) {
        // No messages are handled, so a message posted to mHandler falls through to the Handler's
        // own handling.
        return false;
    }
}
