/*
 * Tests the tip screen for an expert. It opens with the expert's name and preset amounts, and a
 * commit leads to the buy-service screen, where payment is tried by balance and by PayTask. One
 * test takes a new account through an empty balance, then a cancelled PayTask run, then a paid
 * one. The other pays for an unknown expert id and expects the refusal to come after payment.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 送心意: a tip of the user's own amount to a lawyer, paid like a service. */
@RunWith(RobolectricTestRunner.class)
public class TipTest {

	private final Screens screens = new Screens();

	private Activity openTip(int expertId) throws Exception {
		// A newly registered account is logged in, which is why the buy screen later shows a zero
		// balance.
		screens.logIn(new Phone().register("secret12").number, "secret12");
		Activity tip = screens.start(new Intent(RuntimeEnvironment.getApplication(), GiveWillActivity.class)
				.putExtra("expertId", expertId).putExtra("expertName", "林晓舟"));
		// The screen must show the name passed in the extras, plus the 10 and 80 presets, before
		// anything is chosen.
		assertTrue(Screens.texts(tip).containsAll(java.util.Arrays.asList("林晓舟", "10元", "80元")));
		return tip;
	}

	@Test
	public void aTipIsRefusedUnpaidAndSentPaid() throws Exception {
		Activity tip = openTip(501);
		// Choosing the 20 preset is what makes the buy screen show ￥20.00元.
		tip.findViewById(R.id.tv_give_will20).performClick();
		// without a message the tip is confirmed first
		tip.findViewById(R.id.give_will_commit).performClick();
		// With the message left empty, the screen asks for confirmation in a dialog. The second
		// test types a message and goes straight to the buy screen.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.tv_release_policy_confirm).performClick();
		Activity buy = screens.run(1500);
		assertEquals(BuyServiceActivity.class, buy.getClass());
		List<String> texts = Screens.texts(buy);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("送心意", "￥20.00元", "余额：0.00元")));

		buy.findViewById(R.id.buy_service_balance_rb).performClick();
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		assertEquals(buy, screens.run(1000));
		// Paying 20 from a zero balance is refused at once, and the buy screen stays in front.
		assertEquals("余额不足，请先充值或选择其他支付方式", ShadowToast.getTextOfLatestToast());
		buy.findViewById(R.id.buy_service_alipay_rb).performClick();
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		assertEquals(buy, screens.run(2000));
		// With no paid result set, the PayTask run ends as cancelled and the screen stays open.
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

		PayTask.setNextResultPaid(true);
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		screens.run(3000);
		// Only the paid run finishes the buy screen.
		assertTrue(buy.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTipToNoKnownLawyerIsRefusedEvenWhenPaid() throws Exception {
		// The test expects this id to be unknown to the server. The refusal arrives only after a
		// paid PayTask run.
		Activity tip = openTip(999999);
		((EditText) tip.findViewById(R.id.give_will_say_something_edit_text)).setText("谢谢律师");
		tip.findViewById(R.id.give_will_commit).performClick();
		Activity buy = screens.run(1500);
		assertEquals(BuyServiceActivity.class, buy.getClass());
		PayTask.setNextResultPaid(true);
		buy.findViewById(R.id.buy_service_alipay_rb).performClick();
		buy.findViewById(R.id.buy_service_pay_btn).performClick();
		assertEquals(buy, screens.run(2000));
		assertEquals("专家不存在", ShadowToast.getTextOfLatestToast());
		// Sets the flag back to false, because other tests here, such as the unpaid top-ups, rely
		// on PayTask runs being unpaid unless they set it.
		PayTask.setNextResultPaid(false);
	}
}
