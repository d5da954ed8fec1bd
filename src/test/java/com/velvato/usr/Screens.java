/*
 * Keeps its own stack of activities built with Robolectric controllers, in the order they were
 * started. run advances the main looper in 100 ms steps; after each step it starts every intent
 * the app queued, removes finishing activities and hands their results to the activity below, then
 * sleeps briefly so answers from network threads can arrive. texts, row and screenshot read the
 * view tree of an activity, usually the one front returns.
 */
package com.velvato.usr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.usr.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Drives the app as a phone does: starts each activity that the app asks for, lets the main
 * looper's timers and the network answers run, and reads what the screen in front shows.
 */
public final class Screens {

	/**
	 * Bottom to top; the last element is the activity in front.
	 */
	private final List<Activity> stack = new ArrayList<Activity>();

	public Screens() {
		// frames (and so endless view animations) advance only with the clock
		ShadowChoreographer.setPaused(true);
	}

	/** Starts the activity that the manifest marks MAIN/LAUNCHER. */
	public Activity launch() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when no launcher activity is declared, and start
		// then throws.
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity start(Intent intent) {
		return start(intent, null);
	}

	/** Starts the activity as the caller's startActivityForResult does, so that getCallingActivity names it. */
	public Activity start(Intent intent, Activity caller) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			if (caller != null) {
				// Set before setup, because setup runs onCreate, which may already read
				// getCallingActivity.
				shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
			}
			// setup runs the activity through create, start, post-create, resume and visible, so
			// the returned activity is on screen.
			Activity activity = controller.setup().get();
			stack.add(activity);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the number in through the login screen, as a user does; returns the screen in front. */
	public Activity logIn(String number, String password) {
		Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_phone_et)).setText(number);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return run(2000);
	}

	/**
	 * Lets the app run for the given virtual time, in steps, starting every activity it asks for
	 * and dropping finished ones; network answers are waited for in real time between steps.
	 * @return the activity in front
	 */
	public Activity run(long millis) {
		// Example: 2000 ms gives 21 steps, t = 0 to 2000, so 2.1 s of virtual time and at least
		// 420 ms of real sleep.
		for (long t = 0; t <= millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			// Looping until no intent is left also starts activities that a just-started activity
			// asks for in its own onCreate.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				start(next);
			}
			// Walking from the top keeps indexes valid while removing, and lets a result reach the
			// activity directly below before that one is checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity done = stack.get(i);
				if (done.isFinishing()) {
					stack.remove(i);
					if (i > 0) {
						deliverResult(stack.get(i - 1), done);
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return front();
	}

	/** Hands a finished activity's result to the one below, if that one started it for a result. */
	private static void deliverResult(Activity parent, Activity done) {
		try {
			shadowOf(parent).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started without a request code: nothing to hand back
		}
	}

	public Activity front() {
		// null when every activity has finished or none was started.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The texts of the shown TextViews (buttons and edit fields too), in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	/**
	 * Depth-first, a view's own text before its children's, which gives layout order.
	 */
	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Ends running view animations, so the picture shows each view at rest. */
	private static void settle(View v) {
		// Clears only animations set with startAnimation; property animators are not touched.
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				settle(g.getChildAt(i));
			}
		}
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		settle(root);
		// Math.max(1, ...) keeps createBitmap from throwing when the window has not been laid out
		// and reports a size of 0.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Taps the item at the position of a list or grid, as a finger on its row does. */
	public static void clickItem(android.widget.AbsListView list, int position) {
		// The row view is built fresh by the adapter rather than taken from the screen, and the
		// position doubles as the id; for a list with header views getAdapter returns the wrapping
		// adapter, so the position counts the headers.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The row of a shown list that shows the text. */
	public static View row(Activity activity, String text) {
		// Climbs from the matching TextView through its parents and returns the first one whose
		// parent is a ListView.
		for (View v = withText(activity.getWindow().getDecorView(), text); v != null; v = (View) v.getParent()) {
			if (v.getParent() instanceof android.widget.ListView) {
				return v;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static View withText(View v, String text) {
		// Only a visible TextView whose whole text is equal matches; the search stops at the first
		// match, depth-first, and skips groups that are not visible.
		View found = v.getVisibility() == View.VISIBLE && v instanceof TextView
				&& text.equals(((TextView) v).getText().toString()) ? v : null;
		for (int i = 0; found == null && v.getVisibility() == View.VISIBLE && v instanceof ViewGroup
				&& i < ((ViewGroup) v).getChildCount(); i++) {
			found = withText(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}
}
