/*
 * Tests a withdrawal of 66.3 from a 100 top-up. The result screen must echo the account and
 * amount, the balance must drop to 33.7, and the balance details list must open the detail screens
 * of the withdrawal and the top-up. Finally the withdraw screen is opened again to check the daily
 * count it shows.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.velvato.common.widget.BalanceDetailsView;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Withdrawing the balance to an Alipay account, and the balance details of the withdrawal and the top-up. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	private final Screens screens = new Screens();

	@Test
	public void theTypedAmountIsWithdrawnAndItsDetailShown() throws Exception {
		Phone phone = Wallets.logIn(screens);
		PayTask.setNextResultPaid(true);
		Wallets.recharge(screens, "100", R.id.recharge_alipay_rb);
		Wallets.createPayPwd(screens, phone, "123456");
		Activity account = Wallets.open(screens, AcountManagerActivity.class);
		// This exact text is passed on to the withdraw screen as its balance extra.
		String shown = Wallets.text(account, R.id.tv_balance_money);
		assertEquals("100.0元", shown);

		Activity done = Wallets.withdraw(screens, shown, "pay@example.com", "66.3", "123456");
		assertEquals(WithDrawResultActivity.class, done.getClass());
		assertEquals("pay@example.com", Wallets.text(done, R.id.et_alipay_account));
		// The result screen shows the amount as typed, with a ￥ sign and one decimal.
		assertEquals("￥66.3", Wallets.text(done, R.id.et_withdraw_money));
		done.findViewById(R.id.btn_withdraw_ok).performClick();
		screens.run(200);
		assertTrue(done.isFinishing());
		// 100 − 66.3 = 33.7.
		assertEquals("33.7元", Wallets.balance(screens));

		Activity details = Wallets.open(screens, BalanceDetailsActivity.class);
		// The list comes straight from the view's blanceDetlLv field. Row 0 is the newest entry,
		// the withdrawal, and row 1 is the top-up.
		ListView list = ((BalanceDetailsView) details.findViewById(R.id.balance_details_view)).blanceDetlLv;
		list.performItemClick(null, 0, 0);
		Activity cash = screens.run(1500);
		assertEquals(WithdrawCashDetailsActivity.class, cash.getClass());
		List<String> texts = Screens.texts(cash);
		// The detail screen gives two decimals, so 66.3 shows as 66.30.
		assertTrue(texts.toString(), texts.contains("提现金额：66.30元"));
		assertTrue(texts.toString(), texts.contains("提现账户：pay@example.com"));
		assertTrue(texts.toString(), texts.contains("处理中，请耐心等待"));
		cash.finish();
		screens.run(200);
		list.performItemClick(null, 1, 1);
		Activity income = screens.run(1500);
		assertEquals(IncomeDetailsActivity.class, income.getClass());
		assertTrue(Screens.texts(income).toString(), Screens.texts(income).contains("+100.00"));
		assertTrue(Screens.texts(income).contains("交易类型：充值"));

		// the next withdrawal screen counts this one against the day
		Activity again = Wallets.withdraw(screens, "33.7元", "", "", null);
		assertTrue(Screens.texts(again).toString(), Screens.texts(again).contains("每笔提现金额不少于50元,本日还可提现2次"));
	}
}
