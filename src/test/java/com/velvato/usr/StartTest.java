/*
 * Walks a first-time user from launch through the splash to the guide screen, then into
 * MainActivity and onto its account tab, asserting the activity class and visible texts at each
 * step. Each run(ms) advances enough time for the screen change that the next assertion expects.
 */
package com.velvato.usr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velvato.usr.activity.MainActivity;
import com.velvato.usr.activity.WelcomeGSAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void aNewUserGoesFromTheSplashToTheGuideAndBrowsesTheMainScreen() {
		Screens screens = new Screens();
		screens.launch();
		// Five seconds lets the splash timers fire and hand over to the guide.
		Activity guide = screens.run(5000);
		assertEquals(WelcomeGSAct.class, guide.getClass());

		guide.findViewById(R.id.Guang_Layout).performClick();
		Activity main = screens.run(500);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(Screens.texts(main).contains("我的顾问团"));
		// The tab switch keeps the same MainActivity, so after the run the texts are read from
		// main again.
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		assertTrue(Screens.texts(main).contains("发布招标"));
	}
}
