/*
 * Tests what the wallet refuses. The first test runs one account through four attempts: a
 * withdrawal with no payment password, one with a wrong password, one above the balance, and a
 * second withdrawal from a screen opened with the old balance text, which the server refuses. The
 * second test makes an unpaid and a paid top-up and takes their trade numbers from the history
 * detail. It then runs the waiting screen for each in real time, until the screen reports success
 * or hands over to the re-check screen.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the wallet refuses: withdrawals without the password or the money, unpaid top-ups. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

	private final Screens screens = new Screens();

	@Test
	public void aWithdrawalNeedsThePaymentPasswordAndTheBalance() throws Exception {
		Phone phone = Wallets.logIn(screens);
		PayTask.setNextResultPaid(true);
		// This is the only paid top-up, giving the 100.0元 balance that later steps pass in as the
		// shown balance.
		Wallets.recharge(screens, "100", R.id.recharge_alipay_rb).finish();

		// no payment password yet: the screen asks to create one first
		Activity withdraw = Wallets.withdraw(screens, "100.0元", "13800000000", "60", null);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您还未创建支付密码,马上去创建", shadowTitle(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(CreatePayPwdActivity.class, screens.run(500).getClass());
		// Closes the create screen that the dialog opened, then the withdraw screen. The password
		// is then made through the password manager.
		screens.front().finish();
		withdraw.finish();
		Wallets.createPayPwd(screens, phone, "123456");

		// 654321 is not the created 123456, so the password check fails and the withdraw screen
		// stays in front.
		withdraw = Wallets.withdraw(screens, "100.0元", "13800000000", "60", "654321");
		assertEquals(WithDrawActivity.class, withdraw.getClass());
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		withdraw.finish();

		// 120 is above the 100 balance, so the refusal comes before any password dialog, and pwd
		// is null.
		withdraw = Wallets.withdraw(screens, "100.0元", "13800000000", "120", null);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		withdraw.finish();
		// None of the refused attempts changed the balance.
		assertEquals("100.0元", Wallets.balance(screens));

		// the server checks too: a second screen still showing the old balance is refused
		Wallets.withdraw(screens, "100.0元", "13800000000", "60", "123456").finish();
		withdraw = Wallets.withdraw(screens, "100.0元", "13800000000", "60", "123456");
		assertEquals(WithDrawActivity.class, withdraw.getClass());
		assertEquals("提现金额超出可用余额", ShadowToast.getTextOfLatestToast());
		withdraw.finish();
		assertEquals("40.0元", Wallets.balance(screens));
	}

	/**
	 * The title is read through the dialog's Robolectric shadow.
	 */
	private static String shadowTitle(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void theResultScreensReportOnlyAPaidTopUp() throws Exception {
		Wallets.logIn(screens);
		// No paid flag is set before this top-up, so it stays unpaid; the flag is set only for the
		// 50.
		Wallets.recharge(screens, "30", R.id.recharge_alipay_rb).finish();
		PayTask.setNextResultPaid(true);
		Wallets.recharge(screens, "50", R.id.recharge_alipay_rb).finish();
		Activity history = Wallets.open(screens, TradeHistoryActivity.class);
		((ListView) history.findViewById(R.id.lv_trade_history)).performItemClick(null, 1, 1);
		Activity detail = screens.run(1500);
		String paid = Wallets.text(detail, R.id.tv_trade_no);
		// trade numbers are given in turn: the unpaid top-up came just before
		String unpaid = String.format("T%012d", Long.parseLong(paid.substring(1)) - 1);

		// the screen polls on its own timers, in real time
		ActivityController<PaymentResultWaittingActivity> waiting = Robolectric.buildActivity(
				PaymentResultWaittingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						PaymentResultWaittingActivity.class).putExtra("tradeNum", paid)).setup();
		// Up to 40 rounds of a 100 ms run plus a real 100 ms sleep, about 4 seconds in all, ending
		// early once the screen finishes. The sleep lets real time pass for the screen's timers.
		for (int i = 0; i < 40 && !waiting.get().isFinishing(); i++) {
			screens.run(100);
			Thread.sleep(100);
		}
		assertTrue(waiting.get().isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		waiting.pause().stop().destroy();

		waiting = Robolectric.buildActivity(PaymentResultWaittingActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), PaymentResultWaittingActivity.class).putExtra("tradeNum", unpaid)).setup();
		// The unpaid number gets up to 150 rounds, about 15 seconds, for the screen to stop
		// polling and open the re-check screen.
		for (int i = 0; i < 150 && !waiting.get().isFinishing(); i++) {
			screens.run(100);
			Thread.sleep(100);
		}
		Activity reget = screens.run(500);
		// The front screen is read before the controller takes the waiting screen through pause,
		// stop and destroy.
		waiting.pause().stop().destroy();
		assertEquals(PaymentRegetResultActivity.class, reget.getClass());
		reget.findViewById(R.id.reget_payment_result_btn).performClick();
		// A re-check of the unpaid trade keeps the re-check screen in front, and the balance stays
		// at the paid 50.0元.
		assertEquals(reget, screens.run(1500));
		assertEquals("50.0元", Wallets.balance(screens));
	}
}
