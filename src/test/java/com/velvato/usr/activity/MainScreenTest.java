/*
 * Covers the main screen after login: switching tabs with the bottom bar, choosing a tab from a
 * notification's main_tab extra, finding a group chat through its first message, and replacing
 * locally stored buddies with the server's list. The current tab is read from the fragment in
 * main_content and from the tab views' selected flag. The group test drives a second account with
 * direct server calls, then has the chat SDK load conversations so that MainActivity's static
 * group id set and the unread badge update.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.gstonechat.activity.ChatAllHistoryFragment;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.hx.HXNotifierManager;
import com.velvato.usr.utils.Utility;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Screens screens = new Screens();

	/** Registers a new account and logs in on the login screen; returns the main screen. */
	private Activity login() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	private static Fragment shown(Activity main) {
		// The visible tab is whichever fragment holds the main_content container; the cast
		// requires the support-library FragmentActivity.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void afterLoginTheMainScreenShowsItsFourTabs() throws Exception {
		Activity main = login();
		List<String> texts = Screens.texts(main);
		// All four tab labels are on screen, and the home tab is selected right after login.
		assertTrue(texts.containsAll(Arrays.asList("首页", "圈子", "消息", "我的")));
		assertTrue(shown(main) instanceof MyClientFragment);
		assertTrue(main.findViewById(R.id.main_tab_home).isSelected());

		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(500);
		assertTrue(shown(main) instanceof VelvaToCircleFeedListFragment);
		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(500);
		assertTrue(shown(main) instanceof ChatAllHistoryFragment);
		// The address book opens as a separate screen from the messages tab; it is not a tab.
		main.findViewById(R.id.main_address_book_tv).performClick();
		assertEquals(AddressBookActivity.class, screens.run(300).getClass());
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		assertTrue(shown(main) instanceof MyVelvaToFragment);
		assertTrue(main.findViewById(R.id.main_tab_me).isSelected());
		// Selecting a tab clears the selected flag of the previous one.
		assertFalse(main.findViewById(R.id.main_tab_home).isSelected());
	}

	@Test
	public void aNotificationOpensTheTabOfItsNoticeType() throws Exception {
		Activity main = login();
		// a circle notice (type 15) in the notification bar, as the chat layer posts it
		EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		// nt is the notice type; type 15 must lead to tab 1, the circle.
		notice.setAttribute("nt", 15);
		HXNotifierManager.getInstance().onNewMsg(notice);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification; after a fresh login this notice should be the only
		// one.
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		// The saved intent is the one the notification's content PendingIntent would start.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(1, tap.getIntExtra("main_tab", -1));

		// the main screen is running (single task): the tap comes in as a new intent
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
		screens.run(300);
		assertTrue(shown(main) instanceof VelvaToCircleFeedListFragment);
		assertTrue(main.findViewById(R.id.main_tab_circle).isSelected());

		// started afresh by a balance notice's intent (type 7): my account
		Intent balance = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("main_tab", 3);
		Activity fresh = screens.start(balance);
		screens.run(200);
		assertTrue(shown(fresh) instanceof MyVelvaToFragment);
		assertTrue(fresh.findViewById(R.id.main_tab_me).isSelected());
	}

	@Test
	public void aGroupAnotherUserMadeWithMeIsFetchedOnItsFirstMessageAndListedUnderMessages() throws Exception {
		Activity main = login();
		String me = AppContext.getCurrentUser().getMid();

		// on another phone, a contact logs in, opens a chat with me (CreateGroup.do, t=99, as
		// ContactsOperationActivity does) and writes in it
		JSONObject u = new Phone().register("secret34").logInToServer("secret34");
		JSONObject made = Phone.signed(u.getInt("uid"), u.getString("k"), "POST", Config.getCreateGroupUrl(),
				new JSONObject().put("ml", new JSONArray().put(u.getString("ja")).put(me)).put("t", 99));
		String groupId = made.getString("gi");
		// Before any message arrives, the client does not know the group.
		assertFalse(MainActivity.CHAT_GROUP_IDS_SET.contains(groupId));

		// Logs in to the chat server as the other account, using the MD5 of its key k as the
		// password, to get a token for sending.
		String chatToken = Phone.call("POST", "http://chat-server.example/chat/login", new JSONObject()
				.put("user", u.getString("ja")).put("password", Utility.getStrMD5(u.getString("k")))
				.put("device", "other")).getString("token");
		// A group chat record: a random id i, target t set to the group id, a text body, and ext.f
		// naming the sender's chat id.
		JSONObject record = new JSONObject().put("i", UUID.randomUUID().toString()).put("t", groupId)
				.put("ct", "groupchat").put("p", new JSONObject()
						.put("msg", new JSONObject().put("type", "txt").put("msg", "你好，合同我看过了"))
						.put("ext", new JSONObject().put("f", u.getString("ja"))));
		Phone.call("POST", "http://chat-server.example/chat/send", new JSONObject().put("user", u.getString("ja"))
				.put("token", chatToken).put("message", record));

		// this phone fetches the message: the main screen learns of the new group ("refresh_group")
		EMChatManager.getInstance().loadAllConversations();
		// Gives the group refresh and the unread count time to run.
		screens.run(1500);
		assertTrue(MainActivity.CHAT_GROUP_IDS_SET.contains(groupId));
		TextView unread = (TextView) main.findViewById(R.id.main_tab_message_unread);
		assertEquals(View.VISIBLE, unread.getVisibility());
		// One message gives an unread count of 1.
		assertEquals("1", unread.getText().toString());

		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(1000);
		List<String> texts = Screens.texts(main);
		assertTrue(texts.toString(), texts.contains("你好，合同我看过了"));
	}

	@Test
	public void theAddressBookIsReplacedByTheServersBuddyList() throws Exception {
		Activity main = login();
		int uid = AppContext.getCurrentUser().getUid();
		LocalDataManager data = LocalDataManager.getInstance(main);
		// A buddy row saved locally for this user, as an earlier sync would leave it.
		ContactInfo stale = new ContactInfo();
		stale.setCurrentUsrUid(uid);
		stale.setUsr_uri("u1");
		stale.setName("旧好友");
		stale.setRelation(1);
		data.insertContactBuddy(stale);
		// The row exists before the refresh, so the empty result after it shows the list was
		// replaced rather than merely empty from the start.
		assertEquals(1, data.queryContactBuddies(uid).size());

		// Refreshes the stored address book from the server for the given context.
		MainActivity.getAddressBookData(main);
		screens.run(1000);
		// a new account has no buddies on the server
		assertTrue(data.queryContactBuddies(uid).isEmpty());
	}
}
