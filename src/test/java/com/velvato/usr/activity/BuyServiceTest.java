/*
 * Buys a service from expert 501 as a freshly registered user with zero balance, through the
 * balance, Alipay and WeChat pay paths. openBuying brings up BuyServiceActivity from
 * LawyerActivity, and pay selects a payment option and taps pay. PayTask and WXAPIFactory answer
 * unpaid unless setNextResultPaid(true) is called first. Each pay test therefore sees a cancel
 * toast before a paid attempt, which finishes the buy screen and opens ChatActivity. The last test
 * posts confirmations with a forged signature straight to both pay endpoints.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying an expert's service from the expert's page: balance, the wallet pay and the chat after it. */
@RunWith(RobolectricTestRunner.class)
public class BuyServiceTest {

	private final Screens screens = new Screens();

	/** Logs a new account in, opens 林晓舟's page and taps 图文咨询, which has not been bought. */
	private Activity openBuying() throws Exception {
		Phone phone = new Phone().register("secret12");
		screens.logIn(phone.number, "secret12");
		Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), LawyerActivity.class)
				.putExtra("expert_id", 501));
		screens.run(1500);
		page.findViewById(R.id.lawyer_homepage_img_text_concult_ll).performClick();
		Activity buy = screens.run(1500);
		assertEquals(BuyServiceActivity.class, buy.getClass());
		List<String> texts = Screens.texts(buy);
		assertTrue(texts.toString(), texts.contains("图文咨询"));
		// The new account has a balance of 0.00, which the balance purchase test depends on.
		assertTrue(texts.toString(), texts.contains("￥50.00元"));
		assertTrue(texts.toString(), texts.contains("余额：0.00元"));
		return buy;
	}

	/**
	 * model is the payment radio button's id, and pay is tapped right after it, with no run in
	 * between.
	 */
	private void pay(Activity buy, int model) {
		buy.findViewById(model).performClick();
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
	}

	@Test
	public void withoutBalanceTheBalancePurchaseIsRefused() throws Exception {
		Activity buy = openBuying();
		pay(buy, R.id.buy_service_balance_rb);
		// The buy screen stays in front with the insufficient balance toast.
		assertEquals(buy, screens.run(1500));
		assertEquals("余额不足，请先充值或选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());
	}

	@Test
	public void theWalletPayUnpaidRefusesThenPaidOpensTheChat() throws Exception {
		Activity buy = openBuying();
		// the billing stand-in answers unpaid by default
		pay(buy, R.id.buy_service_alipay_rb);
		assertEquals(buy, screens.run(2000));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());

		// only the test's own call makes it answer paid: the server confirms, the chat opens
		PayTask.setNextResultPaid(true);
		// The payment option stays selected, so tapping pay again retries the same provider.
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		Activity chat = screens.run(3000);
		assertTrue(buy.isFinishing());
		assertEquals(ChatActivity.class, chat.getClass());

		// QuerySvc.do now answers the service open: 图文咨询 goes straight to the chat
		chat.finish();
		Activity page = screens.run(500);
		assertEquals(LawyerActivity.class, page.getClass());
		page.findViewById(R.id.lawyer_homepage_img_text_concult_ll).performClick();
		Activity again = screens.run(2000);
		assertEquals(ChatActivity.class, again.getClass());
		// This is a new ChatActivity instance, reached without the buy screen because the service
		// is now open.
		assertNotSame(chat, again);
	}
	@Test
	public void theChatAppPayUnpaidRefusesThenPaidOpensTheChat() throws Exception {
		Activity buy = openBuying();
		pay(buy, R.id.buy_service_wx_rb);
		assertEquals(buy, screens.run(2000));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());

		WXAPIFactory.setNextResultPaid(true);
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		assertEquals(ChatActivity.class, screens.run(3000).getClass());
		assertTrue(buy.isFinishing());
	}

	@Test
	public void aConfirmationTheServerDidNotSignPaysNothing() throws Exception {
		// Posts a form-encoded confirmation to PayTask.PROVIDER_URL with an order number, an
		// amount and a signature the server never issued; any reply code except 1000 passes.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(PayTask.PROVIDER_URL).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write("out_trade_no=T000000000001&total_amount=50.00&sign=forged".getBytes("UTF-8"));
		// The \A delimiter makes the Scanner return the whole response body as a single token.
		JSONObject ali = new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertFalse(1000 == ali.optInt("c"));
		// Runs the same check for the WeChat confirmation, which is posted as JSON through
		// Phone.call.
		JSONObject wx = Phone.call("POST", "http://api.service.example/pay/wx/Pay.do",
				new JSONObject().put("prepayid", "wxT000000000001").put("sign", "forged"));
		assertFalse(1000 == wx.optInt("c"));
	}
}
