/*
 * Exercises the coupon screens under Robolectric: each test registers and logs in a fresh account,
 * has the server issue coupons to it by a direct POST, then starts the list, details or picker
 * screen with the extras that screen reads. After every start or click, Screens.run waits for
 * loading to settle and returns the activity then in front, so the assertions follow the screen
 * the app opened. Coupons are tied to the expert uri e501 both when issued and in every screen's
 * "uri" extra, and the tests check what is listed, what is hidden, and what a pick returns. The
 * only state kept between helpers is the Screens instance; accounts and coupons are new in each
 * test.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Coupons and vouchers that the operator gave a user for 林晓舟's (e501) services: seen, opened, chosen. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/**
	 * The 24L makes the product a long, which matters where it is scaled: 30 * DAY is
	 * 2,592,000,000 ms, more than an int can hold.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Drives the activities of one test; logIn, start and run all act on the same stack of
	 * screens.
	 */
	private final Screens screens = new Screens();

	/** A new account, logged in. */
	private Phone user() throws Exception {
		// The same password is used to register and to log in, so the login succeeds and the new
		// account becomes the current user.
		Phone phone = new Phone().register("secret12");
		screens.logIn(phone.number, "secret12");
		return phone;
	}

	/** The operator issues a coupon (t 1 card, 2 voucher) to the phone's account; returns its id. */
	private static String issue(Phone phone, int t, int ct, long et, int af) throws Exception {
		// The test results tie the fields to what the screens show. ct is the face value: 200
		// comes back as "cost" 200 and 50 shows as ￥50. ot, always 20 here, is the per-use cap: it
		// returns as "ca" 20 and shows as 不超过20元. af is the activation fee: 0 lists as 已激活, while
		// 10 lists as 未激活 and is charged ￥10.00. et is an expiry time in epoch milliseconds.
		JSONObject in = new JSONObject().put("pn", phone.number).put("t", t).put("ct", ct).put("su", "e501")
				.put("et", et).put("ot", 20).put("af", af);
		JSONObject out = Phone.call("POST", "http://api.example/standin/coupons", in);
		// The whole response is the failure message, so a refused issue shows the server's reply;
		// 1000 is the code these tests treat as accepted.
		assertEquals(out.toString(), 1000, out.optInt("c"));
		return out.getString("ci");
	}

	private Activity start(Class<?> cls, Intent extras) {
		// setClass changes the given intent and returns it, so callers pass a new Intent each
		// time; the 1500 ms run lets the screen's requests answer before anything is read.
		Activity a = screens.start(extras.setClass(RuntimeEnvironment.getApplication(), cls));
		screens.run(1500);
		return a;
	}

	private Activity check() {
		// The "name" extra is the expert name that the list shows in its header, and "uri"
		// restricts the list to that expert's coupons.
		return start(ChcekPreferentialCardActivity.class, new Intent().putExtra("name", "林晓舟").putExtra("uri", "e501"));
	}

	/**
	 * The type follows issue's numbering (1 card, 2 voucher), so the picker grid holds only
	 * coupons of that kind for the expert.
	 */
	private Activity choose(int type) {
		return start(CardVoucherActivity.class, new Intent().putExtra("type", type).putExtra("uri", "e501")
				.putExtra("title", "选择优惠"));
	}

	/**
	 * Assumes the id belongs to a TextView on that screen; otherwise the cast or the lookup fails
	 * the test.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listOpenAndChooseACoupon() throws Exception {
		Phone phone = user();
		long end = System.currentTimeMillis() + 30 * DAY;
		// The voucher is issued first and the card second; picker type 1 lists only the card, so
		// grid position 0 later is that card.
		issue(phone, 2, 50, end, 0);
		String card = issue(phone, 1, 200, end, 0);

		Activity check = check();
		List<String> texts = Screens.texts(check);
		assertTrue(texts.toString(), texts.contains("林晓舟") && texts.contains("￥50") && texts.contains("￥200"));
		assertTrue(texts.toString(), texts.contains("已激活"));

		// all vouchers, then one voucher's details
		check.findViewById(R.id.preferential_card_chit_tv).performClick();
		// The click starts the voucher list, and run returns it as the new front activity.
		Activity all = screens.run(1000);
		assertEquals(ShowCashCouponActivity.class, all.getClass());
		// Position 0 is the only voucher issued, the ￥50 one, so its details show a cost of 50.
		Screens.clickItem((GridView) all.findViewById(R.id.show_cash_coupon_gv), 0);
		Activity details = screens.run(1500);
		assertEquals(CashCouponDetailsActivity.class, details.getClass());
		texts = Screens.texts(details);
		assertTrue(texts.toString(), texts.contains("代金券详情"));
		assertEquals("50", text(details, R.id.cash_coupon_details_cost));
		assertEquals("在下列事项中折抵服务费用使用", text(details, R.id.cash_coupon_details_one_cost_tv));
		assertTrue(text(details, R.id.cash_coupon_details_item_tv).startsWith("林晓舟：图文咨询"));

		// paying for a service, the card is chosen: at most its limit per use goes towards it
		Activity picker = choose(1);
		Screens.clickItem((GridView) picker.findViewById(R.id.gv_card_voucher), 0);
		// A valid pick finishes the picker with RESULT_OK and returns the coupon id, its face
		// value (200 from ct) and its per-use cap (20 from ot).
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(card, chosen.getStringExtra("ci"));
		assertEquals(200, chosen.getIntExtra("cost", 0));
		assertEquals(20, chosen.getIntExtra("ca", 0));
	}

	@Test
	public void expiredCouponsAreShownButNotOfferedAndUsedOnesAreGone() throws Exception {
		Phone phone = user();
		// Expired a day ago and with a fee of 10, so the card is both inactive and out of date.
		String expired = issue(phone, 1, 80, System.currentTimeMillis() - DAY, 10);
		// The voucher is valid for a day, but the following POST with "redeem" 1 marks it as used
		// before any screen opens.
		String used = issue(phone, 2, 30, System.currentTimeMillis() + DAY, 0);
		JSONObject redeemed = Phone.call("POST", "http://api.example/standin/coupons",
				new JSONObject().put("ci", used).put("redeem", 1));
		assertEquals(1000, redeemed.optInt("c"));

		Activity check = check();
		List<String> texts = Screens.texts(check);
		// The expired card is still listed (￥80), but the redeemed voucher (￥30) is not.
		assertTrue(texts.toString(), texts.contains("￥80") && !texts.contains("￥30"));

		Activity details = start(CashCouponDetailsActivity.class, new Intent().putExtra("couponId", expired)
				.putExtra("type", 1).putExtra("uri", "e501"));
		// The end date of an expired coupon carries the (已过期) suffix.
		assertTrue(text(details, R.id.cash_coupon_details_end_tv).endsWith("(已过期)"));
		// not activated, but expired: no activation is offered
		assertEquals(View.GONE, details.findViewById(R.id.cash_coupon_details_btn).getVisibility());

		// Neither picker offers anything: the expired card is left out of type 1 and the redeemed
		// voucher out of type 2.
		assertEquals(0, ((GridView) choose(1).findViewById(R.id.gv_card_voucher)).getAdapter().getCount());
		assertEquals(0, ((GridView) choose(2).findViewById(R.id.gv_card_voucher)).getAdapter().getCount());
	}

	@Test
	public void aCardNotActivatedOffersActivationAndCannotBeChosen() throws Exception {
		Phone phone = user();
		// A fee of 10 leaves the card inactive until that fee is paid.
		String card = issue(phone, 1, 100, System.currentTimeMillis() + DAY, 10);

		assertTrue(Screens.texts(check()).contains("未激活"));
		Activity details = start(CashCouponDetailsActivity.class, new Intent().putExtra("couponId", card)
				.putExtra("type", 1).putExtra("uri", "e501"));
		// The fee shown is the af value given to issue.
		assertEquals("10", text(details, R.id.cash_coupon_details_active_tv));
		assertEquals(View.VISIBLE, details.findViewById(R.id.cash_coupon_details_btn).getVisibility());
		assertTrue(text(details, R.id.cash_coupon_details_one_cost_tv).endsWith("不超过20元"));

		Activity picker = choose(1);
		Screens.clickItem((GridView) picker.findViewById(R.id.gv_card_voucher), 0);
		// Picking an inactive card shows this toast and leaves the picker open, so no result is
		// returned.
		assertEquals("该优惠卡未激活，暂不能使用", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void aCardIsActivatedOnlyWhenItsFeeIsPaid() throws Exception {
		String card = issue(user(), 1, 100, System.currentTimeMillis() + DAY, 10);
		Activity details = start(CashCouponDetailsActivity.class, new Intent().putExtra("couponId", card)
				.putExtra("type", 1).putExtra("uri", "e501"));
		details.findViewById(R.id.cash_coupon_details_btn).performClick();
		// The activation button opens the buy screen for the fee; it is priced at 10 from af,
		// shown with two decimals.
		Activity buy = screens.run(1500);
		assertEquals(BuyServiceActivity.class, buy.getClass());
		assertTrue(Screens.texts(buy).toString(), Screens.texts(buy).containsAll(java.util.Arrays.asList("激活优惠卡", "￥10.00元")));
		// the billing stand-in answers unpaid: the card stays inactive
		buy.findViewById(R.id.buy_service_alipay_rb).performClick();
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		// While no payment result has been set to paid, paying leaves the buy screen in front with
		// a cancellation toast, and the card stays inactive.
		assertEquals(buy, screens.run(2000));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		Activity unpaid = check();
		assertTrue(Screens.texts(unpaid).contains("未激活"));
		// Closed so that the later check screen is a fresh load and not this one.
		unpaid.finish();

		// Makes the next payment answer paid; the same buy screen is then clicked again, and on
		// success it returns to the details screen, which hides its activation button.
		PayTask.setNextResultPaid(true);
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		assertEquals(details, screens.run(3000));
		assertEquals(View.GONE, details.findViewById(R.id.cash_coupon_details_btn).getVisibility());
		assertTrue(Screens.texts(check()).contains("已激活"));
	}

	@Test
	public void anotherUsersOrAnUnknownCouponIdIsRefused() throws Exception {
		// The coupon belongs to an account that is registered but never logged in; user() then
		// logs in a second, empty account.
		String theirs = issue(new Phone().register("secret12"), 2, 40, System.currentTimeMillis() + DAY, 0);
		user();
		// a new account has no coupon
		assertEquals(View.VISIBLE, check().findViewById(R.id.preferential_card_iv).getVisibility());

		// Both ids must be refused the same way: one belongs to another account, the other is not
		// known to the server.
		for (String ci : new String[] { theirs, "C99999999" }) {
			// Cleared on each pass so that get(0) is the error logged for this id, not the
			// previous one.
			ShadowLog.clear();
			Activity details = start(CashCouponDetailsActivity.class, new Intent().putExtra("couponId", ci).putExtra("type", 2));
			// A refused id leaves the cost text empty; no "uri" extra is passed, so the lookup
			// depends on the id alone.
			assertEquals("", text(details, R.id.cash_coupon_details_cost));
			assertEquals("1027: 优惠券不存在", ShadowLog.getLogsForTag("err:").get(0).msg);
		}
	}
}
