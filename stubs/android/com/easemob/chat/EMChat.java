/*
 * Stand-in for the chat SDK (no registry serves it): holds the application context and tracks
 * whether one of the app's activities is started (new-message notifications are shown only when
 * none is).
 */
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EMChat {
	private static EMChat instance;

	private Context appContext;
	private boolean debugMode;
	private boolean tracking;
	private int startedActivities;

	private EMChat() {
	}

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	/**
	 * Unlike the SDK's init, this reads no app key and opens no connection; it only keeps the
	 * application context and starts counting started activities.
	 */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		if (!tracking && appContext instanceof Application) {
			tracking = true;
			((Application) appContext).registerActivityLifecycleCallbacks(
					new Application.ActivityLifecycleCallbacks() {
						@Override
						public void onActivityCreated(Activity activity, Bundle state) {
						}

						@Override
						public void onActivityStarted(Activity activity) {
							synchronized (EMChat.this) {
								startedActivities++;
							}
						}

						@Override
						public void onActivityResumed(Activity activity) {
						}

						@Override
						public void onActivityPaused(Activity activity) {
						}

						@Override
						public void onActivityStopped(Activity activity) {
							synchronized (EMChat.this) {
								startedActivities--;
							}
						}

						@Override
						public void onActivitySaveInstanceState(Activity activity, Bundle state) {
						}

						@Override
						public void onActivityDestroyed(Activity activity) {
						}
					});
		}
	}

	public synchronized void setDebugMode(boolean on) {
		debugMode = on;
	}

	synchronized boolean isDebugMode() {
		return debugMode;
	}

	synchronized Context getAppContext() {
		return appContext;
	}

	synchronized boolean isAppInForeground() {
		return startedActivities > 0;
	}
}
