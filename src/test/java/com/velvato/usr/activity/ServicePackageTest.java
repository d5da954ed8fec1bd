/*
 * Exercises the paid legal-service flows: the package list, a package and its duration, payment by
 * balance, PayTask or WXAPIFactory, promotion codes, and the private-lawyer plans. openPackages
 * registers and logs in a fresh account on every call, so each test starts with a zero balance and
 * no redeemed codes. buyPersonalPackage builds on it and walks the whole refused-then-paid
 * sequence. Provider answers are unpaid unless a test calls setNextResultPaid(true) just before
 * pressing pay. After each step, Screens advances time and returns the screen in front.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvato.common.data.PaymentParameter;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying a legal service package: the list, a duration, the payment; promotion codes; the private lawyer plans. */
@RunWith(RobolectricTestRunner.class)
public class ServicePackageTest {

	private final Screens screens = new Screens();

	/** Logs a new account in and opens 法律服务 on the main screen's first tab. */
	static Activity openPackages(Screens screens) throws Exception {
		// Each call registers a new Phone, so the balance and the codes used start empty.
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		main.findViewById(R.id.my_client_gstone_law_service).performClick();
		Activity list = screens.run(1500);
		assertEquals(LawServicePackageActivity.class, list.getClass());
		return list;
	}

	/** Buys 个人家事法律套餐 for one month: 余额 and the unpaid wallet are refused, the paid wallet opens it. */
	static Activity buyPersonalPackage(Screens screens) throws Exception {
		Activity list = openPackages(screens);
		List<String> texts = Screens.texts(list);
		assertTrue(texts.toString(), texts.contains("个人家事法律套餐"));
		assertTrue(texts.toString(), texts.contains("￥99起"));
		// Position 2 of the list opens the personal package. Its listing shows the starting price
		// ￥99起, while its detail screen shows ￥269.
		Screens.clickItem((ListView) list.findViewById(R.id.service_package_lv), 2);
		Activity detail = screens.run(500);
		assertEquals(LawServicePackageDetailActivity.class, detail.getClass());
		assertTrue(Screens.texts(detail).contains("￥269"));
		ListView durations = (ListView) detail.findViewById(R.id.service_package_details_lv);
		// getView with a null convertView builds a detached row for position 0, the one-month
		// duration, and its buy view is clicked directly instead of going through the list.
		durations.getAdapter().getView(0, null, durations).findViewById(R.id.service_package_detail_item_buy_tv).performClick();
		Activity pay = screens.run(1500);
		assertEquals(ServicePaymentActivity.class, pay.getClass());
		texts = Screens.texts(pay);
		// A new account holds 0.0元, so the 99.0 price cannot be taken from the balance in the next
		// step.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("个人家事法律套餐", "1个月", "￥99.0", "余额：0.0元")));

		// Paying from the balance is refused with the insufficient-funds toast, and the payment
		// screen stays in front.
		pay.findViewById(R.id.service_payment_paymodel_balance_rb).performClick();
		pay.findViewById(R.id.service_payment_btn).performClick();
		assertEquals(pay, screens.run(1000));
		assertEquals("余额不足，请先充值或选择其他支付方式", ShadowToast.getTextOfLatestToast());

		// Without setNextResultPaid, the PayTask answer is unpaid: the screen stays and the
		// cancelled toast shows.
		pay.findViewById(R.id.service_payment_paymodel_alipay_rb).performClick();
		pay.findViewById(R.id.service_payment_btn).performClick();
		assertEquals(pay, screens.run(2000));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

		// The Alipay button stays selected from the step before; only the PayTask flag changes,
		// and this time the success screen opens.
		PayTask.setNextResultPaid(true);
		pay.findViewById(R.id.service_payment_btn).performClick();
		Activity done = screens.run(3000);
		assertEquals(PaymentSuccessActivity.class, done.getClass());
		assertTrue(Screens.texts(done).containsAll(java.util.Arrays.asList("个人家事法律套餐", "（1个月）")));
		return done;
	}

	@Test
	public void aPackageIsRefusedUnpaidAndOpenedPaid() throws Exception {
		buyPersonalPackage(screens);
	}

	@Test
	public void theHeaderLinkShowsTheProductDescription() throws Exception {
		Activity list = openPackages(screens);
		TextView render = (TextView) list.findViewById(R.id.service_package_render_tv);
		Spanned text = (Spanned) render.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The first clickable span must cover exactly the 产品说明 text in the header.
		assertEquals("产品说明", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(render);
		Activity spec = screens.run(300);
		assertEquals(ProductSpecification365Activity.class, spec.getClass());
		String url = shadowOf((android.webkit.WebView) spec.findViewById(R.id.activity_gstone_webview_wv)).getLastLoadedUrl();
		// A Scanner with the \\A (start of input) delimiter returns the whole stream as one token.
		String page = new java.util.Scanner(spec.getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8")
				.useDelimiter("\\A").next();
		assertTrue(page.contains("法律套餐"));
	}

	/**
	 * Returns the screen in front after submitting: the coupon screen for an accepted code, or the
	 * input screen itself for a refused one.
	 */
	private Activity enterCode(Activity list, String code) {
		list.findViewById(R.id.private_lawyer_service_have_invite_code_tv).performClick();
		Activity input = screens.run(300);
		assertEquals(PromotionCodeInputActivity.class, input.getClass());
		((EditText) input.findViewById(R.id.promotion_code_input_et)).setText(code);
		input.findViewById(R.id.promotion_code_input_btn).performClick();
		return screens.run(1500);
	}

	@Test
	public void aWrongCodeIsRefusedAndAFreeCodeServesOnce() throws Exception {
		Activity list = openPackages(screens);
		// An unknown code leaves the input screen in front with the 优惠码不存在 toast.
		Activity input = enterCode(list, "NOPE");
		assertEquals(PromotionCodeInputActivity.class, input.getClass());
		assertEquals("优惠码不存在", ShadowToast.getTextOfLatestToast());

		((EditText) input.findViewById(R.id.promotion_code_input_et)).setText("FREE1");
		input.findViewById(R.id.promotion_code_input_btn).performClick();
		Activity coupon = screens.run(1500);
		assertEquals(LawServicePackageCouponCodeActivity.class, coupon.getClass());
		assertTrue(Screens.texts(coupon).containsAll(java.util.Arrays.asList("私人律师体验套餐", "1个月", "优惠码：FREE1", "￥0.0元")));
		coupon.findViewById(R.id.service_package_with_coupon_code_buy_tv).performClick();
		// A zero-price coupon skips the payment screen and goes straight to the success screen.
		assertEquals(PaymentSuccessActivity.class, screens.run(1500).getClass());

		// the same code again: the server refuses it
		input.findViewById(R.id.promotion_code_input_btn).performClick();
		// The input screen still holds FREE1, so its button offers the same code again. The coupon
		// screen opens, but buying is refused and the screen stays in front.
		Activity again = screens.run(1500);
		again.findViewById(R.id.service_package_with_coupon_code_buy_tv).performClick();
		assertEquals(again, screens.run(1500));
		assertEquals("优惠券已使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCodeSellsOnlyTheTickedServicesAtTheirDiscount() throws Exception {
		Activity coupon = enterCode(openPackages(screens), "LS2016");
		// The code sells 12 months at ￥1500.0元 against an original 3600元.
		assertTrue(Screens.texts(coupon).containsAll(java.util.Arrays.asList("12个月", "￥1500.0元", "(原价3600元)")));
		// Clicking the first included service changes the total from ￥1500.0元 to ￥300.0元, so the
		// price follows which services are ticked.
		Screens.clickItem((ListView) coupon.findViewById(R.id.service_package_with_coupon_code_include_lv), 0);
		assertTrue(Screens.texts(coupon).contains("￥300.0元"));
		coupon.findViewById(R.id.service_package_with_coupon_code_buy_tv).performClick();
		Activity pay = screens.run(1500);
		assertEquals(ServicePaymentActivity.class, pay.getClass());
		// WXAPIFactory is armed before the WeChat button is chosen and pay is pressed, so this
		// attempt is paid.
		WXAPIFactory.setNextResultPaid(true);
		pay.findViewById(R.id.service_payment_paymodel_weixin_rb).performClick();
		pay.findViewById(R.id.service_payment_btn).performClick();
		assertEquals(PaymentSuccessActivity.class, screens.run(3000).getClass());
	}

	@Test
	public void aPackageAtAnotherPriceIsRefusedEvenWhenPaid() throws Exception {
		// This call is used only to log in; the payment screen is started directly below with a
		// hand-built parameter.
		openPackages(screens);
		PaymentParameter cheap = new PaymentParameter();
		cheap.setTradeType(26);
		// A 0.01 fee for a 12-month 企业法律顾问套餐 is not the package's price. The order is refused with
		// 参数错误 even though PayTask is armed.
		cheap.setFee(0.01f);
		cheap.setDuration(12);
		cheap.setServiceName("企业法律顾问套餐");
		cheap.setServiceType(21);
		cheap.setIncudeServiceArr(new int[] { 21 });
		Activity pay = screens.start(new Intent(RuntimeEnvironment.getApplication(), ServicePaymentActivity.class)
				.putExtra("paymentParameter", cheap));
		PayTask.setNextResultPaid(true);
		pay.findViewById(R.id.service_payment_paymodel_alipay_rb).performClick();
		pay.findViewById(R.id.service_payment_btn).performClick();
		assertEquals(pay, screens.run(2000));
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		// Clears the PayTask flag, since the refused order may leave it armed for a later test.
		PayTask.setNextResultPaid(false);
	}

	@Test
	public void thePrivateLawyerPlansArePaidAtTheirPrices() throws Exception {
		openPackages(screens);
		Activity plans = screens.start(new Intent(RuntimeEnvironment.getApplication(), PrivateLawyerServiceActivity.class));
		// Idling lets the plan prices appear on the screen before its texts are read.
		screens.run(1000);
		assertTrue(Screens.texts(plans).containsAll(java.util.Arrays.asList("1999.00", "599.00", "219.00")));
		plans.findViewById(R.id.private_lawyer_service_1month_buy_tv).performClick();
		Activity pay = screens.run(1000);
		assertEquals(ServicePaymentActivity.class, pay.getClass());
		assertTrue(Screens.texts(pay).toString(), Screens.texts(pay).contains("1个月"));
		pay.findViewById(R.id.service_payment_paymodel_weixin_rb).performClick();
		pay.findViewById(R.id.service_payment_btn).performClick();
		// WXAPIFactory is not armed yet, so the payment screen stays open and is not finishing.
		assertEquals(pay, screens.run(2000));
		assertFalse(pay.isFinishing());
		// Only after arming does the same button lead to the success screen for the one-month
		// plan.
		WXAPIFactory.setNextResultPaid(true);
		pay.findViewById(R.id.service_payment_btn).performClick();
		Activity done = screens.run(3000);
		assertEquals(PaymentSuccessActivity.class, done.getClass());
		assertTrue(Screens.texts(done).contains("（1个月）"));
	}
}
