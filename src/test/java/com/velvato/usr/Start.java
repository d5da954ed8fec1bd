/*
 * Launches the app from its launcher entry, advances time for a configurable span, then reports
 * the activity in front: its class, every visible text and a rendered PNG. Screens does all the
 * work; this class only calls launch, run, texts and screenshot in that order.
 */
package com.velvato.usr;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): boots the app as a phone's launcher does, with the stand-in server running,
 * lets its timers run, then prints the activity in front with its texts and writes a screenshot
 * to target/start.png. Not one of the tests: run it with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Screens screens = new Screens();
		screens.launch();
		// The run length is read from the system property start.seconds and defaults to 10. For
		// example, a value of 3 becomes run(3000).
		long seconds = Long.getLong("start.seconds", 10);
		Activity front = screens.run(seconds * 1000);
		System.out.println("In front: " + front.getClass().getName());
		for (String text : Screens.texts(front)) {
			System.out.println("  " + text);
		}
		File png = new File("target/start.png");
		Screens.screenshot(front, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
