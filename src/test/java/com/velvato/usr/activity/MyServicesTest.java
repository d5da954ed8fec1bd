/*
 * Drives the my-services screen through Robolectric. An account with no purchases is sent on to
 * the package list. An account that bought the personal package sees it in service, opens its
 * purchase log, and renews it from the list row. openMyServices starts the status screen and runs
 * queued work for 1500 ms, so the list has loaded before anything is read. The second test depends
 * on ServicePackageTest.buyPersonalPackage leaving a logged-in user who bought a one-month package
 * today.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My services: what the user bought, its purchase log, and renewing it from the list. */
@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {

	/**
	 * One Screens per test instance; it starts activities, logs in and runs queued work, and run
	 * hands back the activity then in front.
	 */
	private final Screens screens = new Screens();

	private Activity openMyServices() {
		Activity mine = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyServiceStatusActivity.class));
		screens.run(1500);
		return mine;
	}

	@Test
	public void withoutPurchasesTheListLeadsToThePackages() throws Exception {
		screens.logIn(new Phone().register("secret12").number, "secret12");
		Activity mine = openMyServices();
		assertTrue(Screens.texts(mine).contains("您还没有购买任何法律服务"));
		mine.findViewById(R.id.my_service_status_pick_service_tv).performClick();
		assertEquals(LawServicePackageActivity.class, screens.run(500).getClass());
	}

	@Test
	public void aBoughtServiceShowsItsLogAndRenewsFromTheList() throws Exception {
		ServicePackageTest.buyPersonalPackage(screens);
		Activity mine = openMyServices();
		SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar due = Calendar.getInstance();
		String today = day.format(due.getTime());
		// The shown period runs from today to one calendar month later; Calendar clamps the day,
		// so a purchase on 31 Jan shows an end of 28 or 29 Feb.
		due.add(Calendar.MONTH, 1);
		List<String> texts = Screens.texts(mine);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("服务中", "个人家事法律套餐",
				"服务期间：" + today + "至" + day.format(due.getTime()))));

		// Position 1 is the bought package's row; the pay button clicked further down is taken
		// from the same position.
		Screens.clickItem((ListView) mine.findViewById(R.id.my_service_status_list), 1);
		Activity log = screens.run(1500);
		assertEquals(MyServiceStatusLogActivity.class, log.getClass());
		texts = Screens.texts(log);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("个人家事法律套餐（服务中）", "您成功购买了个人家事法律套餐，1个月")));
		log.finish();

		// 续费: the package's durations again; the payment screen tells the date it extends to
		ListView list = (ListView) mine.findViewById(R.id.my_service_status_list);
		// The row is built straight from the adapter, so the pay button is clicked without waiting
		// for the list to lay out its children.
		list.getAdapter().getView(1, null, list).findViewById(R.id.service_status_item_content_pay_tv).performClick();
		Activity detail = screens.run(500);
		assertEquals(LawServicePackageDetailActivity.class, detail.getClass());
		ListView durations = (ListView) detail.findViewById(R.id.service_package_details_lv);
		durations.getAdapter().getView(1, null, durations).findViewById(R.id.service_package_detail_item_buy_tv).performClick();
		Activity pay = screens.run(1500);
		// due already holds today plus one month, and the second duration adds three more. For
		// example, bought on 10 Mar it ends 10 Apr, and the renewal extends it to 10 Jul.
		due.add(Calendar.MONTH, 3);
		assertTrue(Screens.texts(pay).contains("此服务尚在有效期，购买后将自动延长有效期至" + day.format(due.getTime())));
		// Makes the next PayTask answer paid, so the Alipay choice ends on the success screen.
		PayTask.setNextResultPaid(true);
		pay.findViewById(R.id.service_payment_paymodel_alipay_rb).performClick();
		pay.findViewById(R.id.service_payment_btn).performClick();
		assertEquals(PaymentSuccessActivity.class, screens.run(3000).getClass());

		// The list is read again from a fresh screen: the start date stays today and the end is
		// the extended date.
		texts = Screens.texts(openMyServices());
		assertTrue(texts.toString(), texts.contains("服务期间：" + today + "至" + day.format(due.getTime())));
	}
}
