/*
 * Shows a finished withdrawal. It fills two disabled fields with the account and amount from the
 * intent extras "account" and "balance", and the OK button closes the screen. It loads no data,
 * handles no messages, results or broadcasts.
 */
package com.velvato.usr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velvato.usr.R;

public class WithDrawResultActivity extends BaseActivity {
    String account;
    String balance;

    @Override
    protected int setConentViewLayoutId() {
        return R.layout.activity_withdraw_result_layout;
    }

    @Override
    public void resetNavigation() {
        centralTitle.setText("提现");
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        balance = intent.getStringExtra("balance");
        EditText accountEdit = (EditText) findViewById(R.id.et_alipay_account);
        EditText balanceEdit = (EditText) findViewById(R.id.et_withdraw_money);
        // Both fields are disabled, so the screen only displays the values and they cannot be
        // edited.
        accountEdit.setEnabled(false);
        balanceEdit.setEnabled(false);
        accountEdit.setText(account);
        // The amount gets a yuan sign in front, e.g. balance "100.00" shows as "￥100.00"; a
        // missing extra shows "￥null".
        balanceEdit.setText("￥"+balance);
        findViewById(R.id.btn_withdraw_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean handleSelfMsg(Message msg) {
        return false;
    }

    @Override
    public void handleOnclick(View v) {
        switch (v.getId())
        {
            // Closing is the only action on this screen.
            case R.id.btn_withdraw_ok:
                finish();
                break;
        }
    }

    @Override
    public void callActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void handleBroadCastReceiver(Context context, Intent intent) {

    }
}
