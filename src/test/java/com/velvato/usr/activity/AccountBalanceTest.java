/*
 * Checks the account manager screen for a user logged in through the Wallets helper: first the
 * zero balance from the server, then the screen each row opens. Each opened screen is checked and
 * finished, and a short run follows so that the account screen is in front again before the next
 * click.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My account: the balance from the server and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class AccountBalanceTest {

	private final Screens screens = new Screens();

	@Test
	public void theAccountShowsTheBalanceAndOpensHistoryRechargeAndPasswords() throws Exception {
		Wallets.logIn(screens);
		Activity account = Wallets.open(screens, AcountManagerActivity.class);
		List<String> texts = Screens.texts(account);
		assertTrue(texts.toString(), texts.contains("账户余额"));
		// A new account's balance is shown with one decimal, while the recharge screen shows two
		// decimals (0.00).
		assertEquals("0.0元", Wallets.text(account, R.id.tv_balance_money));

		account.findViewById(R.id.rl_balance).performClick();
		Activity history = screens.run(1500);
		assertEquals(TradeHistoryActivity.class, history.getClass());
		assertEquals("交易历史", Wallets.text(history, R.id.tv_trade_history));
		history.finish();
		screens.run(200);

		account.findViewById(R.id.rl_my_recharge).performClick();
		Activity recharge = screens.run(1500);
		assertEquals(ReChargeActivity.class, recharge.getClass());
		assertTrue(Wallets.text(recharge, R.id.recharge_balance_tv).contains("0.00"));
		recharge.finish();
		screens.run(200);

		account.findViewById(R.id.rl_pwd_account).performClick();
		Activity pwd = screens.run(500);
		assertEquals(PwdManagerActivity.class, pwd.getClass());
		assertTrue(Screens.texts(pwd).toString(), Screens.texts(pwd).contains("未设置"));
	}
}
