/*
 * Robolectric builds this application in place of GStoneApplication. It prepares SoLoader for
 * tests and starts the local server before the app's own start-up.
 */
package com.velvato.usr;

import com.facebook.soloader.SoLoader;

import standin.StandIn;

/**
 * Robolectric's host set-up for GStoneApplication (picked up by name): SoLoader in test mode for
 * Fresco, and the stand-in server running before the app makes its first call.
 */
public class TestGStoneApplication extends GStoneApplication {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		StandIn.start();
		// super.onCreate runs last so that the app's first requests find the server already up.
		super.onCreate();
	}
}
