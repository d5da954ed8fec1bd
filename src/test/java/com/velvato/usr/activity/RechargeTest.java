/*
 * Drives the account screen's recharge entry end to end with Robolectric. The shared Screens
 * object steps the UI, topUp fills and submits the recharge form, and Wallets reads the balance
 * back. The three top-ups run in sequence on one account, so each balance check depends on the
 * ones before it: an unpaid PayTask attempt leaves 0.0元, a paid PayTask attempt adds 60, and a
 * paid WXAPIFactory attempt adds 40.5.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Topping the balance up from my account through the pay providers. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	private final Screens screens = new Screens();

	/**
	 * The amount is typed and the pay-method radio button chosen before the recharge button is
	 * pressed, so the submit sees both.
	 */
	private void topUp(Activity recharge, String amount, int payModel) {
		Wallets.type(recharge, R.id.recharge_amount_et, amount);
		recharge.findViewById(payModel).performClick();
		recharge.findViewById(R.id.recharge_btn).performClick();
	}

	@Test
	public void anUnpaidTopUpLeavesTheBalanceAPaidOneRaisesIt() throws Exception {
		Wallets.logIn(screens);
		Activity account = Wallets.open(screens, AcountManagerActivity.class);
		account.findViewById(R.id.rl_my_recharge).performClick();
		Activity recharge = screens.run(1500);
		assertEquals(ReChargeActivity.class, recharge.getClass());

		// the billing stand-in answers unpaid by default
		topUp(recharge, "60", R.id.recharge_alipay_rb);
		// An unpaid answer keeps the recharge screen in front and opens no result screen.
		assertEquals(recharge, screens.run(3000));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		// The recharge screen is still open after the refused attempt, so it is closed before the
		// balance is read.
		recharge.finish();
		assertEquals("0.0元", Wallets.balance(screens));

		account.findViewById(R.id.rl_my_recharge).performClick();
		recharge = screens.run(1500);
		// Arming PayTask is the only change from the first attempt, and it turns this one into a
		// paid one.
		PayTask.setNextResultPaid(true);
		topUp(recharge, "60", R.id.recharge_alipay_rb);
		Activity result = screens.run(3000);
		assertEquals(PaymentResultActivity.class, result.getClass());
		assertTrue(Screens.texts(result).contains("充值成功"));
		result.findViewById(R.id.payment_result_back_btn).performClick();
		screens.run(200);
		assertTrue(result.isFinishing());
		assertEquals("60.0元", Wallets.balance(screens));

		account.findViewById(R.id.rl_my_recharge).performClick();
		recharge = screens.run(1500);
		assertTrue(Wallets.text(recharge, R.id.recharge_balance_tv).contains("60.00"));
		WXAPIFactory.setNextResultPaid(true);
		topUp(recharge, "40.5", R.id.recharge_wx_rb);
		assertEquals(PaymentResultActivity.class, screens.run(3000).getClass());
		screens.front().finish();
		// 60.0 from the paid PayTask top-up plus 40.5 from this one gives 100.5; the unpaid
		// attempt added nothing.
		assertEquals("100.5元", Wallets.balance(screens));
	}
}
