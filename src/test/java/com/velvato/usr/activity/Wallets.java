/*
 * Collects the wallet steps that several tests share. Each helper drives the real screens by
 * clicks and typed text, then lets Screens run for a fixed time so that requests finish before the
 * next step. Order matters: log in first, make a paid top-up before any withdrawal can succeed,
 * and call createPayPwd before a withdrawal that gives a password. Helpers return the activity in
 * front after their last step, so callers can check where they landed.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wallet steps that several tests take: a new account, a top-up, a payment password. */
final class Wallets {

	/**
	 * Holds static helpers only, so no instance is ever made.
	 */
	private Wallets() {
	}

	static Phone logIn(Screens screens) throws Exception {
		Phone phone = new Phone().register("secret12");
		// The same password is used for registering and logging in, so the returned Phone can
		// later read codes sent to that number.
		screens.logIn(phone.number, "secret12");
		return phone;
	}

	static Activity open(Screens screens, Class<? extends Activity> cls) {
		// Starts the screen and runs for 1500 ms, so its first load is shown before the caller
		// reads it.
		Activity a = screens.start(new Intent(RuntimeEnvironment.getApplication(), cls));
		screens.run(1500);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Tops the balance up on the recharge screen by the wallet (alipay) or the chat app's pay. */
	static Activity recharge(Screens screens, String amount, int payModel) {
		Activity recharge = open(screens, ReChargeActivity.class);
		type(recharge, R.id.recharge_amount_et, amount);
		// payModel is the id of the pay-method radio button, for example R.id.recharge_alipay_rb.
		recharge.findViewById(payModel).performClick();
		recharge.findViewById(R.id.recharge_btn).performClick();
		// When the paid flag was set, the tests expect PaymentResultActivity in front.
		return screens.run(3000);
	}

	/** Creates the payment password from the password manager, with the code sent by text. */
	static void createPayPwd(Screens screens, Phone phone, String pwd) throws Exception {
		Activity manager = open(screens, PwdManagerActivity.class);
		manager.findViewById(R.id.pwd_manager_pay_rl).performClick();
		Activity create = screens.run(200);
		create.findViewById(R.id.getSMCodeBtn_pay).performClick();
		screens.run(1000);
		// lastCode is read only after the send request has had 1000 ms to run.
		type(create, R.id.inputSMCodeEdt_pay, phone.lastCode());
		type(create, R.id.pay_pwd, pwd);
		type(create, R.id.pay_repwd, pwd);
		create.findViewById(R.id.btn_create_paypwd_ok).performClick();
		screens.run(2000);
		// A create screen still open means the password was refused. Its toast becomes the
		// exception message, so the failing test says why.
		if (!create.isFinishing()) {
			throw new IllegalStateException(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		manager.finish();
		screens.run(200);
	}

	/** Withdraws on the withdraw screen, opened with the balance text the account screen showed. */
	static Activity withdraw(Screens screens, String shownBalance, String account, String amount, String pwd) {
		// shownBalance goes in as the money extra, the text the account screen shows, for example
		// 100.0元. The screen's own balance check works from it.
		Activity withdraw = screens.start(new Intent(RuntimeEnvironment.getApplication(), WithDrawActivity.class)
				.putExtra("money", shownBalance));
		screens.run(1500);
		type(withdraw, R.id.et_alipay_account, account);
		type(withdraw, R.id.et_withdraw_money, amount);
		withdraw.findViewById(R.id.btn_withdraw_ok).performClick();
		screens.run(200);
		// With pwd null, no dialog is answered. This suits cases that fail before the dialog or
		// must stop at it.
		if (pwd != null) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(com.velvato.common.R.id.payment_dialog_pwd)).setText(pwd);
			dialog.findViewById(com.velvato.common.R.id.payment_dialog_ok).performClick();
		}
		return screens.run(2000);
	}

	/** The balance that my account shows when opened. */
	static String balance(Screens screens) {
		// Opens the account screen fresh so the balance is loaded again, then closes it, so the
		// caller's screens are left as they were.
		Activity account = open(screens, AcountManagerActivity.class);
		String shown = text(account, R.id.tv_balance_money);
		account.finish();
		screens.run(200);
		return shown;
	}
}
