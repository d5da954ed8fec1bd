/*
 * Drives the 365 service screens for a freshly registered, signed-in user. Account365Activity is
 * opened in basic, company and advanced modes chosen by intent extras, followed by Add365Activity
 * and Description365Activity. Every step shares one Screens and one login. The chat opened from
 * the advanced rows is later compared with the one that Add365Activity opens.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 365 service: its prices, its advanced mode's rows, the 365+ basic services and the description page. */
@RunWith(RobolectricTestRunner.class)
public class Account365Test {

	private final Screens screens = new Screens();

	/**
	 * Starts the intent and runs 1.5 s so that server-fed prices and rows are on screen before any
	 * assertion. It returns whatever is then in front.
	 */
	private Activity open(Intent intent) {
		screens.start(intent);
		return screens.run(1500);
	}

	/**
	 * Builds an explicit intent against the Robolectric application context; callers add the
	 * extras.
	 */
	private static Intent intent(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@Test
	public void pricesTheAdvancedRowsTheBasicServicesAndTheDescription() throws Exception {
		Phone phone = new Phone().register("secret12");
		screens.logIn(phone.number, "secret12");

		// the basic account shows the server's lower prices; the price rows buy nothing by themselves
		Activity basic = open(intent(Account365Activity.class).putExtra("service_type_365", 0));
		List<String> texts = Screens.texts(basic);
		assertTrue(texts.toString(), texts.contains("基础账户") && texts.contains("￥198.0起") && texts.contains("￥1980.0起"));
		basic.findViewById(R.id.account_365_price_month).performClick();
		// run returns the activity in front, so still seeing the basic screen shows that the price
		// row click started nothing.
		assertEquals(basic, screens.run(500));
		assertEquals(View.GONE, basic.findViewById(R.id.account_365_iv2_2).getVisibility());
		// the company prices for the company documents' buyers
		Activity company = open(intent(Account365Activity.class).putExtra("service_type_365", 7));
		assertTrue(Screens.texts(company).contains("￥3650.0"));

		// the advanced account: its rows lead to the service chat and the web services
		Activity advanced = open(intent(Account365Activity.class).putExtra("isAdvencedCount", true));
		assertTrue(Screens.texts(advanced).contains("高级账户"));
		assertEquals(View.GONE, advanced.findViewById(R.id.account_365_buy_entrance_ll).getVisibility());
		advanced.findViewById(R.id.account_365_statistics_rl).performClick();
		Activity web = screens.run(1000);
		assertEquals(GstoneWebViewActivity.class, web.getClass());
		// web_type arrives as a String extra, so it is compared with "4" and not with an int.
		assertEquals("4", web.getIntent().getStringExtra("web_type"));
		// Finishing and running brings the advanced screen back to the front before its next row
		// is clicked.
		web.finish();
		screens.run(200);
		advanced.findViewById(R.id.account_365_service_online_rl).performClick();
		Activity chat = screens.run(2000);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("小绿", chat.getIntent().getStringExtra("title"));

		Activity add = open(intent(Add365Activity.class));
		assertTrue(Screens.texts(add).contains("劳动用工"));
		add.findViewById(R.id.expandable_button).performClick();
		Activity again = screens.run(2000);
		assertEquals(ChatActivity.class, again.getClass());
		// An equal groupId shows that both entries lead to the same service group chat for this
		// user.
		assertEquals(chat.getIntent().getStringExtra("groupId"), again.getIntent().getStringExtra("groupId"));

		Activity description = open(intent(Description365Activity.class));
		WebView page = (WebView) description.findViewById(R.id.declarationTxt);
		assertEquals("file:///android_asset/description_365.html", shadowOf(page).getLastLoadedUrl());
		// The WebView shadow only records the loaded URL, so the asset itself is also opened to
		// prove it exists and is not empty.
		assertTrue(description.getAssets().open("description_365.html").available() > 0);
	}
}
