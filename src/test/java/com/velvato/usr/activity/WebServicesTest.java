/*
 * Checks that each legal-service entry on the home page, and the statistics entry, opens the same
 * web view screen with its own web_type, title and page. assertLoads reads the last URL the
 * WebView's shadow saw and compares it with the page name, the web type and the current user's
 * uri.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web legal services from the home page (and the 365 account's statistics): each loads its own page. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

	private final Screens screens = new Screens();

	private void assertLoads(Activity web, String webType, String title, String page) {
		assertEquals(GstoneWebViewActivity.class, web.getClass());
		assertEquals(webType, web.getIntent().getStringExtra("web_type"));
		assertTrue(Screens.texts(web).toString(), Screens.texts(web).contains(title));
		String url = shadowOf((WebView) web.findViewById(R.id.activity_gstone_webview_wv)).getLastLoadedUrl();
		// For example, type 1 with page person must load person.html with dt=1 and u set to the
		// user's uri.
		assertEquals("http://www.app.example/law/" + page + ".html?dt=" + webType + "&u="
				+ AppContext.getCurrentUser().getUri(), url);
		// Finishing returns to the home page. The 200 ms run that follows each check lets that
		// happen before the next click.
		web.finish();
	}

	@Test
	public void eachWebTypeLoadsItsPage() throws Exception {
		Phone phone = new Phone().register("secret12");
		Activity main = screens.logIn(phone.number, "secret12");
		assertEquals(MainActivity.class, main.getClass());

		main.findViewById(R.id.my_client_personal_law_service).performClick();
		assertLoads(screens.run(1500), "1", "个人法务", "person");
		screens.run(200);
		main.findViewById(R.id.my_client_company_law_service).performClick();
		assertLoads(screens.run(1500), "2", "企业法务", "company");
		screens.run(200);
		main.findViewById(R.id.my_client_law_check).performClick();
		assertLoads(screens.run(1500), "3", "法律体检", "examination");
		screens.run(200);
		// the statistics row of the 365 account
		screens.start(new Intent(RuntimeEnvironment.getApplication(), GstoneWebViewActivity.class).putExtra("web_type", "4"));
		assertLoads(screens.run(1500), "4", "需求状况统计", "statistics");
	}
}
