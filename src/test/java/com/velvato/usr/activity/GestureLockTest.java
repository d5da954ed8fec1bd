/*
 * Drives the gesture lock through the app's own screens under Robolectric: a signed-in user
 * reaches settings and opens the edit screen, then the delete screen and its forgotten-pattern
 * path. The draw helper turns dot indexes into one down/move/up touch gesture sent to the pad's
 * GestureContentView. The backTo helper replays pause and resume so that a screen left behind runs
 * its resume code again before it is read. GesturePassword.checkIsSet on the application context
 * is the shared state each test reads after a screen closes, so the steps must run in the order
 * written: a pattern is stored only after a second matching draw.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.utils.GestureContentView;
import com.velvato.usr.utils.GesturePassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The gesture lock, reached from the settings row: created by drawing a pattern twice, checked
 * (a wrong pattern is refused) and deleted, and set anew after the login password is confirmed.
 * Patterns are drawn with touch events on the nine-dot pad.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	/**
	 * One Screens per test instance; every helper here starts, advances and reads screens through
	 * it.
	 */
	private final Screens screens = new Screens();
	/**
	 * Application context used to read the stored gesture state directly, bypassing any screen.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** A registered user logs in and opens settings from the account tab. */
	private Activity settingsOfASignedInUser(String password) throws Exception {
		Phone phone = new Phone().register(password);
		Activity main = screens.logIn(phone.number, password);
		// The settings row lives on the account tab, so that tab must be selected before the row
		// can be clicked.
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		main.findViewById(R.id.my_velvato_setting_rl).performClick();
		Activity settings = screens.run(300);
		assertEquals(SettingActivity.class, settings.getClass());
		// Both tests begin by tapping this row, so it must be visible before it is returned.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_set_gesture_lock).getVisibility());
		return settings;
	}

	/** Draws a pattern through the given dots (0 to 8, row by row) with one finger. */
	private void draw(Activity a, int... dots) {
		// Lets pending layout and messages run first; until the pad has been laid out its width is
		// zero and the assert below fails.
		screens.run(100);
		ViewGroup container = (ViewGroup) a.findViewById(R.id.gesture_container);
		// Takes the container's last child as the pattern view; the cast fails if another kind of
		// view is added after it.
		GestureContentView content = (GestureContentView) container.getChildAt(container.getChildCount() - 1);
		View pad = content.getChildAt(0);
		assertTrue("the pad is laid out", pad.getWidth() > 0);
		// Each dot sits at the center of one third of the pad in each direction.
		float cellW = pad.getWidth() / 3f;
		float cellH = pad.getHeight() / 3f;
		// Every event of one gesture shares this down time, which is how MotionEvent ties a move
		// or an up to its down.
		long down = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < dots.length; i++) {
			// Column is dot % 3 and row is dot / 3; for dot 5 that is column 2, row 1, so x = left
			// + 2.5·cellW and y = top + 1.5·cellH.
			x = pad.getLeft() + cellW * (dots[i] % 3) + cellW / 2;
			y = pad.getTop() + cellH * (dots[i] / 3) + cellH / 2;
			touch(content, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// Lifts the finger at the last dot; with no dots given, x and y stay 0 and only an up at
		// the pad's origin is sent.
		touch(content, down, MotionEvent.ACTION_UP, x, y);
		screens.run(100);
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// Event time is now and meta state is 0; the event is recycled after dispatch because
		// obtain takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The screen comes back to the front when the one above it closes. */
	private static void backTo(Activity a) {
		Instrumentation inst = InstrumentationRegistry.getInstrumentation();
		// The tests rely on the resume code refreshing the row label once the screen above has
		// finished.
		inst.callActivityOnPause(a);
		inst.callActivityOnResume(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aLockIsCreatedInSettingsAndOnlyItsPatternDeletesIt() throws Exception {
		Activity settings = settingsOfASignedInUser("secret12");
		// A new account has no lock yet, so the row offers to create one.
		assertEquals("创建本地密码", text(settings, R.id.setting_gesture_lock_tv));
		settings.findViewById(R.id.setting_set_gesture_lock).performClick();
		Activity edit = screens.run(200);
		assertEquals(GestureEditActivity.class, edit.getClass());

		// Three dots are below the minimum, so the tip shows the retry message and nothing is
		// stored.
		draw(edit, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", text(edit, R.id.text_tip));
		// Waits until the tip's display has passed, then draws 0,1,2,5,8 twice: once to enter it,
		// once to confirm it.
		screens.run(1100);
		draw(edit, 0, 1, 2, 5, 8);
		assertEquals("请再次绘制解锁图案", text(edit, R.id.text_title));
		draw(edit, 0, 1, 2, 5, 8);
		// A matching second draw closes the edit screen and brings settings back to the front.
		assertEquals(SettingActivity.class, screens.run(200).getClass());
		assertTrue(GesturePassword.checkIsSet(app));

		backTo(settings);
		assertEquals("删除本地密码", text(settings, R.id.setting_gesture_lock_tv));
		settings.findViewById(R.id.setting_set_gesture_lock).performClick();
		Activity delete = screens.run(200);
		assertEquals(GestureDeleteActivity.class, delete.getClass());
		// The dots 6,7,8,5 differ from the stored pattern, so the delete screen shows an error and
		// the lock stays.
		draw(delete, 6, 7, 8, 5);
		assertEquals("密码错误", text(delete, R.id.text_tip));
		// Running 1400 ms checks that the delete screen is still open after the error tip's delay.
		assertEquals(GestureDeleteActivity.class, screens.run(1400).getClass());
		assertTrue(GesturePassword.checkIsSet(app));

		// The stored pattern deletes the lock and returns to settings.
		draw(delete, 0, 1, 2, 5, 8);
		assertEquals(SettingActivity.class, screens.run(200).getClass());
		assertFalse(GesturePassword.checkIsSet(app));
		backTo(settings);
		assertEquals("创建本地密码", text(settings, R.id.setting_gesture_lock_tv));
	}

	@Test
	public void aForgottenLockIsSetAnewOnlyWithTheLoginPassword() throws Exception {
		Activity settings = settingsOfASignedInUser("secret12");
		// Stores a lock directly instead of drawing one, so the row then opens the delete screen.
		GesturePassword.setGesturePassword(app, "01258");
		// Resume makes settings reread the stored state before its row is tapped.
		backTo(settings);
		settings.findViewById(R.id.setting_set_gesture_lock).performClick();
		Activity delete = screens.run(200);
		delete.findViewById(R.id.text_forget_gesture).performClick();
		Activity forgot = screens.run(200);
		assertEquals(ForgotGuestureLockActivity.class, forgot.getClass());

		((EditText) forgot.findViewById(R.id.forgot_guestue_input_password_et)).setText("wrong999");
		// Counts toasts before the tap so that exactly one new toast can be asserted.
		int toasts = ShadowToast.shownToastCount();
		forgot.findViewById(R.id.forgot_guestue_ok_button).performClick();
		assertEquals(ForgotGuestureLockActivity.class, screens.run(200).getClass());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// A wrong login password shows a toast whose text the shadow reports as null, and the
		// forgot screen stays in front.
		assertNull(ShadowToast.getTextOfLatestToast());

		((EditText) forgot.findViewById(R.id.forgot_guestue_input_password_et)).setText("secret12");
		forgot.findViewById(R.id.forgot_guestue_ok_button).performClick();
		Activity edit = screens.run(200);
		// The right login password opens the edit screen with a prompt to set the pattern again.
		assertEquals("请重新设置手势密码", ShadowToast.getTextOfLatestToast());
		assertEquals(GestureEditActivity.class, edit.getClass());
		draw(edit, 2, 4, 6, 7, 8);
		draw(edit, 2, 4, 6, 7, 8);
		// Once the new pattern is confirmed, the delete screen that started the flow is in front
		// again, not settings.
		assertEquals(GestureDeleteActivity.class, screens.run(200).getClass());

		// The same delete screen instance is resumed and reused for the next draws.
		backTo(delete);
		// The old pattern is now refused.
		draw(delete, 0, 1, 2, 5, 8);
		assertEquals("密码错误", text(delete, R.id.text_tip));
		screens.run(1400);
		// Only the newly set pattern removes the lock.
		draw(delete, 2, 4, 6, 7, 8);
		assertEquals(SettingActivity.class, screens.run(200).getClass());
		assertFalse(GesturePassword.checkIsSet(app));
	}
}
