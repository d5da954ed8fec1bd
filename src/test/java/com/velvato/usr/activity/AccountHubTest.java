/*
 * Covers MainActivity's account tab for a guest and for a signed-in user, and the ask flow through
 * ProblemActivity. For a guest, every gated entry must show the login dialog and lead to
 * LoginActivity. For a signed-in user, the intents each entry asks for are taken from the shadow
 * application and inspected, not launched. nextStart advances the main looper and real time
 * together so that background network work can finish and reach the UI.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The account tab ("我的", MyVelvaToFragment) with its login gates, and the home page's 问律师 entry
 * (ProblemActivity), which posts the question and opens its discussion group.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHubTest {

	/** The account tab's entries that need a login, with the screen each opens. */
	private static final int[] GATED = { R.id.my_velvato_consult_history_rl, R.id.my_velvato_tender_rl,
			R.id.my_velvato_tender_m_rl, R.id.my_velvato_doc_rl, R.id.my_velvato_card_rl, R.id.my_velvato_account_rl,
			R.id.my_velvato_certificate_rl, R.id.my_velvato_setting_rl, R.id.my_velvato_layout_avatar };
	/**
	 * Must keep the same order and length as GATED, because the signed-in test indexes both arrays
	 * with one i.
	 */
	private static final Class<?>[] SCREENS = { ChatHistoryActivity.class, TendersReleaseActivity.class,
			MyTendersManageActivity.class, MyDocumentActivity.class, MyCardActivity.class, AcountManagerActivity.class,
			MyCertificateActivity.class, SettingActivity.class, EditMyCardActivity.class };

	private final Screens screens = new Screens();

	/**
	 * Registers a new number on the server and signs in through the UI. It fails at once if the
	 * login does not end on MainActivity.
	 */
	private Activity mainOfASignedInUser() throws Exception {
		Phone phone = new Phone().register("secret12");
		Activity main = screens.logIn(phone.number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/** Closes the screen in front, as the back key does, and returns the one below. */
	private Activity back() {
		// Pops the top activity with finish rather than a key event. The run(100) lets the
		// lifecycle settle so that the returned activity is the one now in front.
		screens.front().finish();
		return screens.run(100);
	}

	/** Lets the main looper and the network run until the app asks for a screen; takes that request. */
	private static Intent nextStart() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Allows up to 150 rounds of 100 ms looper time plus a 20 ms real sleep each. That is
		// about 15 s of app time and 3 s of wall time before the assertion below fails.
		for (int i = 0; i < 150 && app.peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// getNextStartedActivity consumes the intent, so a later call waits for a new request
		// instead of seeing this one again.
		Intent next = app.getNextStartedActivity();
		assertNotNull("a screen was asked for", next);
		return next;
	}

	@Test
	public void aGuestIsSentToLoginFromEveryGatedEntryAndCannotAsk() {
		screens.launch();
		// The guide's Guang_Layout leads on to MainActivity without signing in.
		screens.run(5000).findViewById(R.id.Guang_Layout).performClick();
		Activity main = screens.run(500);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.my_client_ask_rl).performClick();
		// As a guest, the ask entry must leave MainActivity in front.
		assertEquals(MainActivity.class, screens.run(200).getClass());

		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		for (int id : GATED) {
			main.findViewById(id).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("您还没有登录，请先登录", shadowOf(dialog).getMessage().toString());
			// The positive button takes the guest to login, and back() then checks that main is
			// the activity left below.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(LoginActivity.class, screens.run(200).getClass());
			assertEquals(main, back());
		}
	}

	@Test
	public void aSignedInUserReachesEachEntrysScreen() throws Exception {
		Activity main = mainOfASignedInUser();
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		assertTrue(Screens.texts(main).contains("退出登录"));
		// each entry asks for its screen; those screens come with their own areas, so the requests
		// are read here, not started
		for (int i = 0; i < GATED.length; i++) {
			main.findViewById(GATED[i]).performClick();
			// Each click must yield exactly one start request; an extra or missing intent would
			// shift every later comparison by one.
			assertEquals(SCREENS[i].getName(), nextStart().getComponent().getClassName());
		}
		// Nothing was actually started, so main is still in front.
		assertEquals(main, screens.run(100));
		main.findViewById(R.id.my_velvato_setting_rl).performClick();
		Activity settings = screens.run(300);
		assertEquals(SettingActivity.class, settings.getClass());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_set_gesture_lock).getVisibility());
	}

	@Test
	public void aSignedInUserAsksALawyerAndTheQuestionOpensItsGroupChat() throws Exception {
		Activity main = mainOfASignedInUser();
		main.findViewById(R.id.my_client_ask_rl).performClick();
		Activity ask = screens.run(200);
		assertEquals(ProblemActivity.class, ask.getClass());

		ask.findViewById(R.id.problem_submit_btn).performClick();
		// An empty question is refused with a toast, and no navigation follows.
		assertEquals("请输入您要咨询的问题", ShadowToast.getTextOfLatestToast());
		assertEquals(ProblemActivity.class, screens.run(500).getClass());

		String question = "公司拖欠三个月工资，应该怎样申请劳动仲裁？";
		((EditText) ask.findViewById(R.id.problem_content_et)).setText(question);
		ask.findViewById(R.id.problem_submit_btn).performClick();
		// the answer's group is opened as a group chat (that screen's layout comes with the chat
		// screens, so the request is read, not started)
		Intent chat = nextStart();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The group chat request carries chatType 2. If the extra were missing, the check would
		// see the default 0.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertTrue(ShadowToast.showedToast("问题发送成功，请到我的咨询查看"));
		assertTrue(ask.isFinishing());

		EMGroup group = EMGroupManager.getInstance().getGroupFromServer(chat.getStringExtra("groupId"));
		assertNotNull(group);
		// The question is 21 characters long, so the group name is its first 20, which drops the
		// final question mark.
		assertEquals(question.substring(0, 20), group.getGroupName());
		// The asking user's mid must be among the group's members.
		assertTrue(group.getMembers().contains(AppContext.getCurrentUser().getMid()));
	}
}
