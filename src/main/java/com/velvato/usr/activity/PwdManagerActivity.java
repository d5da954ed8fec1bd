/*
 * Offers the login-password change and either setting a new payment password or changing and
 * recovering an existing one. The choice depends only on the current user's payPwd. The row text
 * and the recovery row are updated in onResume, so returning from the setup page shows the new
 * state.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.usr.R;
import com.velvato.usr.utils.ActionBarUtil;

/**
 * 密码管理
 * 
 * 我的账户页的"密码管理"打开本页：修改登录密码；没有支付密码时设置支付密码，有支付密码时修改或找回支付密码。
 * 是否设置过支付密码看当前用户的payPwd（0表示没有设置，登录时由服务器返回，设置成功后由设置页改为1），每次回到本页时重新读取。
 */
public class PwdManagerActivity extends Activity implements OnClickListener {

	private RelativeLayout rlLoginPwd;
	private RelativeLayout rlPayPwd;
	private RelativeLayout rlForgetPayPwd;
	private TextView tvPayPwd;
	private TextView tvPayPwdState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_manager);
		ActionBarUtil.setCustomBar(this, getText(R.string.acct_pwd_manager_title), null);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPayPwdState();
	}

	private void initView() {
		rlLoginPwd = (RelativeLayout) findViewById(R.id.pwd_manager_login_rl);
		rlPayPwd = (RelativeLayout) findViewById(R.id.pwd_manager_pay_rl);
		rlForgetPayPwd = (RelativeLayout) findViewById(R.id.pwd_manager_pay_forget_rl);
		tvPayPwd = (TextView) findViewById(R.id.pwd_manager_pay_tv);
		tvPayPwdState = (TextView) findViewById(R.id.pwd_manager_pay_state_tv);
		rlLoginPwd.setOnClickListener(this);
		rlPayPwd.setOnClickListener(this);
		rlForgetPayPwd.setOnClickListener(this);
	}

	/**
	 * @return 当前用户是否设置过支付密码
	 */
	private boolean hasPayPwd() {
		AppUser user = AppContext.getCurrentUser();
		// Having no current user counts as having no payment password, so the setup page is
		// offered.
		return user != null && user.getPayPwd() != 0;
	}

	/**
	 * 按是否设置过支付密码切换支付密码一行的文字，并只在设置过时显示"找回支付密码"
	 */
	private void refreshPayPwdState() {
		// Runs on every resume, so a payment password set on the create page switches this row to
		// "change" and reveals the recovery row on return.
		if (hasPayPwd()) {
			tvPayPwd.setText(R.string.acct_pwd_pay_reset);
			tvPayPwdState.setText(R.string.acct_pwd_pay_set);
			rlForgetPayPwd.setVisibility(View.VISIBLE);
		} else {
			tvPayPwd.setText(R.string.acct_pwd_pay_create);
			tvPayPwdState.setText(R.string.acct_pwd_pay_not_set);
			rlForgetPayPwd.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_manager_login_rl:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.pwd_manager_pay_rl:
			// Checked again on click rather than cached, so the page opened matches the current
			// payPwd.
			if (hasPayPwd()) {
				startActivity(new Intent(this, ResetPayPwdActivity.class));
			} else {
				startActivity(new Intent(this, CreatePayPwdActivity.class));
			}
			break;
		case R.id.pwd_manager_pay_forget_rl:
			// This row is visible only after a payment password exists, so the recovery page is
			// reached only in that case.
			startActivity(new Intent(this, ForgetPayPwdActivity.class));
			break;
		default:
			break;
		}
	}
}
