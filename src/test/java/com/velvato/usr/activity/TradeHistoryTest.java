/*
 * Checks the trade history against a new wallet's movements, all made through Wallets: a paid
 * top-up of 100, an unpaid top-up of 30, and a password-confirmed withdrawal of 60. Rows are read
 * straight from the list's adapter. The test then switches the type filter in the popup, loads a
 * further page, and opens the detail of the top-up row.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trade history: every trade in which money moved, filtered, paged, and a trade's detail. */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryTest {

	private final Screens screens = new Screens();

	/**
	 * The list's adapter is a HeaderViewListAdapter. Unwrapping it gives counts and row indexes of
	 * the trades alone, without the extra views.
	 */
	private static ListAdapter rows(Activity history) {
		ListView list = (ListView) history.findViewById(R.id.lv_trade_history);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds row i's view from the adapter, with no view to recycle, and reads the TextView with
	 * the given id. This works even for rows not laid out on screen.
	 */
	private static String row(Activity history, int i, int id) {
		ListView list = (ListView) history.findViewById(R.id.lv_trade_history);
		View row = rows(history).getView(i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the filter popup from the header text and picks an item by position. In the test
	 * below, 0 shows all trades, 1 only spending, and 2 only top-ups.
	 */
	private void filter(Activity history, int position) {
		history.findViewById(R.id.tv_trade_history).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.listView);
		// performItemClick with a null view goes straight to the item listener, passing the
		// position also as the id.
		menu.performItemClick(null, position, position);
		screens.run(1500);
	}

	@Test
	public void theHistoryListsTopUpsAndWithdrawalsFiltersThemAndOpensADetail() throws Exception {
		Phone phone = Wallets.logIn(screens);
		PayTask.setNextResultPaid(true);
		assertEquals(PaymentResultActivity.class, Wallets.recharge(screens, "100", R.id.recharge_alipay_rb).getClass());
		// an unpaid top-up moves no money and is not listed
		Wallets.recharge(screens, "30", R.id.recharge_alipay_rb).finish();
		Wallets.createPayPwd(screens, phone, "123456");
		Activity done = Wallets.withdraw(screens, "100.0元", "13800000000", "60", "123456");
		// The latest toast serves as the failure message, so a refused withdrawal reports why.
		assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), WithDrawResultActivity.class, done.getClass());

		Activity account = Wallets.open(screens, AcountManagerActivity.class);
		account.findViewById(R.id.rl_balance).performClick();
		Activity history = screens.run(1500);
		// Newest first: the withdrawal is at 0 and the top-up at 1.
		assertEquals(2, rows(history).getCount());
		assertEquals("提现", row(history, 0, R.id.tv_trade_style));
		assertTrue(row(history, 0, R.id.tv_trade_money).startsWith("-"));
		// The balance left after the withdrawal: 100 − 60 = 40.0.
		assertEquals("余额：40.0", row(history, 0, R.id.tv_trade_account_money));
		assertEquals("处理中", row(history, 0, R.id.tv_trade_status));
		assertEquals("充值", row(history, 1, R.id.tv_trade_style));
		assertTrue(row(history, 1, R.id.tv_trade_money).startsWith("+"));
		assertEquals("交易成功", row(history, 1, R.id.tv_trade_status));

		filter(history, 1);
		assertEquals("支出", Wallets.text(history, R.id.tv_trade_history));
		assertEquals(1, rows(history).getCount());
		assertEquals("提现", row(history, 0, R.id.tv_trade_style));
		filter(history, 2);
		assertEquals(1, rows(history).getCount());
		assertEquals("充值", row(history, 0, R.id.tv_trade_style));
		filter(history, 0);
		assertEquals(2, rows(history).getCount());

		// loading more asks for the next page, which is empty: nothing is shown twice
		((TradeHistoryActivity) history).onLoadMore();
		screens.run(3000);
		assertEquals(2, rows(history).getCount());

		((ListView) history.findViewById(R.id.lv_trade_history)).performItemClick(null, 2, 2);
		Activity detail = screens.run(1500);
		assertEquals(PaymentDetailActivity.class, detail.getClass());
		assertEquals("充值", Wallets.text(detail, R.id.tv_trade_style));
		// The amount and the balance it left are both 100.0元, since the top-up came before the
		// withdrawal.
		assertEquals("100.0元", Wallets.text(detail, R.id.tv_trade_money));
		assertEquals("100.0元", Wallets.text(detail, R.id.tv_ramain));
		assertEquals("支付宝支付", Wallets.text(detail, R.id.tv_pay_style));
		assertEquals("交易成功", Wallets.text(detail, R.id.tv_trade_sta));
		assertEquals("账户充值", Wallets.text(detail, R.id.tv_description));
	}
}
