/*
 * Covers the settings screen and the rows around it. That means the entries it opens, the rows it
 * hides when signed out, feedback stored on the server, the version check with its download and
 * install, and the agreements page's funds note. settings() logs in and reaches SettingActivity
 * through the "me" tab, keeping the main screen in a field for tests that go back to it. Server
 * state is set or read through Phone.call, and dialogs and toasts are inspected through
 * Robolectric's shadows.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.service.UpdateService;
import com.velvato.usr.utils.AppUpdateFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Screens screens = new Screens();
	/**
	 * Set by settings() and null until then, so a test must open the settings before it uses this
	 * field.
	 */
	private Activity main;

	/** Logs the phone in and opens the settings from the "me" tab, as a person does. */
	private Activity settings(Phone phone) {
		main = screens.logIn(phone.number, "secret12");
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		main.findViewById(R.id.my_velvato_setting_rl).performClick();
		Activity settings = screens.run(200);
		assertEquals(SettingActivity.class, settings.getClass());
		return settings;
	}

	/**
	 * Opens the screen behind a row, then finishes it and idles so the settings screen is in front
	 * again for the next row. The returned activity is only checked for its class.
	 */
	private Activity open(Activity from, int row) {
		from.findViewById(row).performClick();
		Activity front = screens.run(200);
		front.finish();
		screens.run(100);
		return front;
	}

	/**
	 * Reads the body text of a platform AlertDialog from its android.R.id.message view.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Posts the given version with t=1 to the server's update endpoint; the version check compares
	 * it with the app's own.
	 */
	private static void release(String version) throws Exception {
		Phone.call("POST", "http://api.example/standin/update", new JSONObject().put("t", 1).put("ver", version));
	}

	@Test
	public void theSettingsShowTheVersionAndOpenEachEntry() throws Exception {
		Activity settings = settings(new Phone().register("secret12"));
		assertTrue(Screens.texts(settings).containsAll(java.util.Arrays.asList(
				"修改登录密码", "创建本地密码", "意见反馈", "检查更新", "V 1.0.3")));
		assertEquals(ResetPasswordActivity.class, open(settings, R.id.setting_reset_password).getClass());
		assertEquals(GestureEditActivity.class, open(settings, R.id.setting_set_gesture_lock).getClass());
		assertEquals(FeedbackActivity.class, open(settings, R.id.setting_feedback).getClass());

		// signed out, the password rows are hidden
		com.velvato.common.context.AppContext.signout(settings);
		// A new SettingActivity is started so its rows are laid out in the signed-out state.
		Activity out = screens.start(new Intent(settings, SettingActivity.class));
		assertEquals(View.GONE, out.findViewById(R.id.setting_reset_password).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.setting_set_gesture_lock).getVisibility());
	}

	@Test
	public void feedbackIsStoredOnTheServerAndAnEmptyOneRefused() throws Exception {
		Phone phone = new Phone().register("secret12");
		settings(phone).findViewById(R.id.setting_feedback).performClick();
		Activity feedback = screens.run(200);
		assertEquals(FeedbackActivity.class, feedback.getClass());
		EditText text = (EditText) feedback.findViewById(R.id.feedback_suggestion_edit_text);

		// Text of only spaces counts as empty and is refused with the 您还未输入内容 toast.
		text.setText("   ");
		feedback.findViewById(R.id.feedback_submit).performClick();
		screens.run(1000);
		assertEquals("您还未输入内容", ShadowToast.getTextOfLatestToast());

		text.setText("希望增加夜间咨询");
		feedback.findViewById(R.id.feedback_submit).performClick();
		screens.run(2000);
		// Submitting shows a dialog; only its button finishes the feedback screen and shows 提交成功.
		Dialog thanks = ShadowDialog.getLatestDialog();
		thanks.findViewById(R.id.feedback_dialog_btn).performClick();
		screens.run(200);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());

		// The server lists the phone's feedback under "l", with each entry's text under "c".
		// Exactly one entry shows the blank submission was not stored.
		JSONArray stored = Phone.call("GET", "http://api.example/standin/feedback?pn=" + phone.number, null).getJSONArray("l");
		assertEquals(1, stored.length());
		assertEquals("希望增加夜间咨询", stored.getJSONObject(0).getString("c"));
	}

	@Test
	public void aNewerVersionOnTheServerIsFoundAndDownloaded() throws Exception {
		Activity settings = settings(new Phone().register("secret12"));
		// With 1.0.3 on the server, the same as the V 1.0.3 shown in settings, the check reports
		// the app as already up to date.
		release("1.0.3");
		settings.findViewById(R.id.setting_check_update).performClick();
		screens.run(1000);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已经是最新版本", message(latest));
		latest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the "me" tab's row asks the same
		main.findViewById(R.id.my_velvato_update_rl).performClick();
		screens.run(1000);
		// A different dialog instance shows that the "me" tab's row ran its own check, rather than
		// the old dialog being read again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != latest);
		assertEquals("已经是最新版本", message(ShadowAlertDialog.getLatestAlertDialog()));

		// 1.0.4 is newer than the installed 1.0.3, so the upgrade prompt appears, and its positive
		// button starts UpdateService.
		release("1.0.4");
		settings.findViewById(R.id.setting_check_update).performClick();
		screens.run(1000);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("我们推出了新版本，进行了多处更新优化，快升级体验吧！", message(upgrade));
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the phone has its storage; the service downloads to the file the app names
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		String url = service.getStringExtra("Key_Down_Url");
		// Robolectric only records started services, so the test creates and starts UpdateService
		// itself with the recorded intent.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent install = null;
		// Polls up to 100 times. Each pass advances the main looper 100 ms and sleeps 50 ms of
		// real time, about 5 s in all, so the download can finish and post the install intent.
		for (int i = 0; i < 100 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = AppUpdateFileUtil.updateFile;
		// The install intent must point at the file named by AppUpdateFileUtil.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The downloaded file must hold exactly the bytes served at the download URL.
		assertArrayEquals(read(new URL(url).openStream()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void theFundsMonitoringNoteOpensOnTheAgreementsPage() {
		// No login comes before this test; the agreements page is started directly.
		Activity agreements = screens.start(new Intent(RuntimeEnvironment.getApplication(), AgreementsActivity.class));
		assertTrue(Screens.texts(agreements).contains("资金监管说明"));
		agreements.findViewById(R.id.text_monitor).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(note.isShowing());
		assertTrue(message(note).contains("甲方预付的费用将冻结在甲方的"));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the > 0 test
		// stops only at the end.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
