/*
 * Checks the system-notice list reached from the main screen's messages tab. A friend request and
 * an acceptance sent by another account appear there, and a tap opens the screen that answers
 * each. A long-press menu deletes a notice, and a second account logged in on the same device does
 * not see the first one's notices. The other account is a ChatPeer that posts signed Buddy.do
 * requests naming the logged-in user's mid. findList and collect walk the view tree depth first,
 * and clickRow uses them to find the visible row showing a given text and click it as the list
 * would.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.data.ContactInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * System notices: one sent to the user by the server (a friend request's "admin" notice) is listed
 * under 系统通知 on the messages tab, and a tap opens the screen that answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	private final Screens screens = new Screens();

	private Activity login() throws Exception {
		// Registers a new phone on every call, so each login is a new account; the second-account
		// test relies on that.
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/**
	 * Depth-first search from v that returns the first ListView met in child order, or null when
	 * the tree holds none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row that shows the text. */
	private static void clickRow(ListView list, String text) {
		// Only rows currently laid out are searched; a row scrolled out of view is not found and
		// the method throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			java.util.List<String> texts = new java.util.ArrayList<String>();
			collect(row, texts);
			if (texts.contains(text)) {
				// The child index is relative to the first visible row; for example, first visible
				// 3 and child 1 give adapter position 4.
				int position = list.getFirstVisiblePosition() + i;
				// Passes the same row, position and item id a tap would, so the list's item click
				// listener runs as on a real tap.
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Appends the text of every TextView under v, the view itself first, in tree order; Buttons
	 * and other TextView subclasses are collected too.
	 */
	private static void collect(View v, java.util.List<String> out) {
		if (v instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Opens 系统通知 from the messages tab of the main screen. */
	private Activity openNotices(Activity main) {
		// The messages tab must be shown before its notices entry is clicked; the 300 ms run lets
		// the tab switch settle.
		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(300);
		main.findViewById(R.id.main_notices_tv).performClick();
		Activity notices = screens.run(1000);
		assertEquals(ChatNotificationActivity.class, notices.getClass());
		return notices;
	}

	/** The other user asks the logged-in one to be friends (Buddy.do o=1): an "admin" notice, nt 9. */
	static void ask(ChatPeer other, String text) throws Exception {
		// The request names the current user's mid, so a user must already be logged in when this
		// is called.
		assertEquals(1000, other.signed("POST", "https://api.example/usr/Buddy.do?v=1.0.3", new JSONObject().put("o", 1)
				.put("u", AppContext.getCurrentUser().getMid()).put("t", 0).put("m", text)).getInt("c"));
	}

	@Test
	public void aNoticeDeletedFromItsMenuLeavesTheList() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Activity main = login();
		ask(other, "我是王小明");
		Activity notices = openNotices(main);
		assertTrue(Screens.texts(notices).toString(), Screens.texts(notices).contains("我是王小明"));

		// long-press the row: its menu's first item deletes
		Screens.row(notices, "我是王小明").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		screens.run(300);
		// The text is gone from the same screen without reopening it, so the list updates in place
		// after the delete.
		assertFalse(Screens.texts(notices).toString(), Screens.texts(notices).contains("我是王小明"));
	}

	@Test
	public void aSecondAccountOnThePhoneDoesNotListTheFirstOnesNotices() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Activity main = login();
		ask(other, "我是王小明");
		assertTrue(Screens.texts(openNotices(main)).contains("我是王小明"));

		// login() registers and logs in a second account; the notices opened from its main screen
		// must not include the first account's request.
		Activity notices = openNotices(login());
		assertFalse(Screens.texts(notices).toString(), Screens.texts(notices).contains("我是王小明"));
	}

	@Test
	public void aFriendRequestNoticeIsListedAndATapOpensTheRequest() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Activity main = login();
		ask(other, "我是王小明");

		// Right after the request arrives, the main screen's notices entry is expected to be
		// hidden, before the messages tab is shown.
		assertEquals(View.GONE, main.findViewById(R.id.main_notices_tv).getVisibility());
		Activity notices = openNotices(main);
		assertTrue(Screens.texts(notices).toString(), Screens.texts(notices).contains("我是王小明"));

		// The list is found by walking the window's decor view rather than by a view id.
		clickRow(findList(notices.getWindow().getDecorView()), "我是王小明");
		Activity verify = screens.run(500);
		assertEquals(ContactPassVerificationActivity.class, verify.getClass());
		// The verification screen receives the asker as a serialized ContactInfo extra, and its
		// usr_uri must be the other account's mid.
		ContactInfo asker = (ContactInfo) verify.getIntent().getSerializableExtra("ContactInfo");
		assertEquals(other.mid, asker.getUsr_uri());
	}

	@Test
	public void anAcceptanceReceivedOnTheMainScreenIsListedAndATapOpensTheNewFriend() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Activity main = login();
		// I ask the other user (signed as the app signs), who accepts: a notice from "admin", nt 10
		String url = "https://api.example/usr/Buddy.do?v=1.0.3";
		// The logged-in user's request goes through CircleFeedTest.mine; the other account then
		// answers with o 4 through its own signed request.
		CircleFeedTest.mine("POST", url, new JSONObject().put("o", 1).put("u", other.mid).put("m", ""));
		assertEquals(1000, other.signed("POST", url, new JSONObject().put("o", 4)
				.put("u", AppContext.getCurrentUser().getMid()).put("m", "")).getInt("c"));

		// it arrives while the main screen is in front (its new-message broadcast)
		EMChatManager.getInstance().loadAllConversations();
		// Gives the main screen time to handle the message that loadAllConversations brought in.
		screens.run(1000);
		Activity notices = openNotices(main);
		assertTrue(Screens.texts(notices).toString(), Screens.texts(notices).contains("同意了您的好友请求"));
		clickRow(findList(notices.getWindow().getDecorView()), "同意了您的好友请求");
		Activity friend = screens.run(500);
		assertEquals(ContactsOperationActivity.class, friend.getClass());
		// The tap on the acceptance opens the contact screen for the new friend, again identified
		// by mid.
		assertEquals(other.mid, ((ContactInfo) friend.getIntent().getSerializableExtra("ContactInfo")).getUsr_uri());
	}
}
