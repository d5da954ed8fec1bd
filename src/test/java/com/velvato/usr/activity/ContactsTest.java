/*
 * Tests friends and adviser groups. Two tests drive the screens: adding a phone-book contact found
 * by search, and receiving a request either in the address book or on the main screen. Two tests
 * call the buddy and buddy-group endpoints directly to check the server's rules. ChatPeer accounts
 * stand in for the other phone and sign requests as that user. buddyNames reads a user's friend
 * list back from the server to confirm each step. Several tests also open a new address book after
 * a change, so the list is loaded again.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private final Screens screens = new Screens();

	/** Registers a new account and logs in on the login screen; returns the main screen. */
	private Activity login() throws Exception {
		// Registers a new account with a fresh Phone and logs it in with the same password.
		// Anything but MainActivity fails the test at once.
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/** The member ids in the user's buddy list on the server. */
	private static List<String> buddyNames(ChatPeer user) throws Exception {
		// The request is signed by the given user, so this is that user's own list. Each entry's
		// "u" is a friend's member id.
		JSONArray s = user.signed("GET", "https://api.example/usr/BuddyList.do?v=1.0.3", null).getJSONArray("s");
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < s.length(); i++) {
			names.add(s.getJSONObject(i).getString("u"));
		}
		return names;
	}

	/** The device's phone book holds one contact (Robolectric answers the provider's query with it). */
	private static void phoneBook(String name, String number) {
		// The columns are those of the phone data table plus "sort_key". The one row has contact
		// id 1 and uses the name as its sort key. setCursor answers queries on that URI with this
		// cursor.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key"));
		cursor.setResults(new Object[][] { { 1, name, number, name } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor);
	}

	private Activity addressBook() {
		// Each call starts a new AddressBookActivity, so its list is loaded afresh. This is why
		// the tests use book, book2 and book3.
		return screens.start(new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class));
	}

	private static void clickRow(ListView list, String text) {
		// Only rows on screen are searched. A row further down the list is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			List<String> texts = new java.util.ArrayList<String>();
			collect(row, texts);
			if (texts.contains(text)) {
				// The child index is offset by the first visible position to give the adapter
				// position, and that position's id is passed too.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// A missing row fails the test here, with the text that was looked for.
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Depth first, in child order. Every TextView, including its subclasses, adds its text, and a
	 * ViewGroup adds the texts of all its children.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void aPhoneBookContactFoundBySearchIsAskedAndOnceAcceptedIsInTheAddressBook() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		// The phone book is set up before any screen opens, so a later query of the contacts
		// provider gets this single row holding the peer's number.
		phoneBook("王小明", other.phone.number);
		login();
		String me = AppContext.getCurrentUser().getMid();

		Activity book = addressBook();
		screens.run(1000);
		assertTrue(Screens.texts(book).toString(), Screens.texts(book).contains("通讯录"));
		// The right button of the action bar opens the add-friend screen.
		book.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		Activity add = screens.run(300);
		assertEquals(AddFriendActivity.class, add.getClass());
		add.findViewById(R.id.add_friends_search_tv).performClick();
		Activity search = screens.run(1000);
		assertEquals(SearchContactActivity.class, search.getClass());

		// the phone book's numbers were looked up on the server (QueryByMobile.do): typing the
		// number's start finds the contact, a registered user not yet a friend
		((EditText) search.findViewById(R.id.search_contacts_et)).setText(other.phone.number.substring(0, 5));
		screens.run(1000);
		List<String> found = Screens.texts(search);
		assertTrue(found.toString(), found.contains("手机联系人") && found.contains("王小明"));
		// The match is clicked in the phone-contacts list, not in the friends list.
		clickRow((ListView) search.findViewById(R.id.search_contact_phone_psl), "王小明");
		Activity contact = screens.run(500);
		assertEquals(ContactsOperationActivity.class, contact.getClass());

		// add: the request dialog, then Buddy.do o=1
		contact.findViewById(R.id.contact_operation_imageButton).performClick();
		// The add button opens a dialog. It is fetched as the latest alert dialog and filled with
		// a request message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_reMarkName)).setText("我是你的同事");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.run(1000);
		assertTrue(contact.isFinishing());
		// Only a request has been sent, so the peer's friend list is still empty.
		assertTrue(buddyNames(other).isEmpty());

		// the other user accepts the request on the other phone
		assertEquals(1000, other.signed("POST", "https://api.example/usr/Buddy.do?v=1.0.3",
				new JSONObject().put("o", 4).put("u", me).put("m", "")).getInt("c"));
		// The accept is sent with o=4 from the peer's side. After that the peer's list holds this
		// user's mid.
		assertTrue(buddyNames(other).contains(me));

		// back in the address book (BuddyList.do) the new friend is listed, by phone number as
		// the friend has no name yet
		Activity book2 = addressBook();
		screens.run(1000);
		// The new friend has no name yet, so the friend is listed by phone number.
		assertTrue(Screens.texts(book2).toString(), Screens.texts(book2).contains(other.phone.number));

		// the friend's page gives a remark name (SetBuddy.do), which the address book then shows
		clickRow((ListView) book2.findViewById(R.id.country_lvcountry), other.phone.number);
		Activity friend = screens.run(500);
		assertEquals(ContactsOperationActivity.class, friend.getClass());
		// The remark button opens a second dialog. The name saved there replaces the number on the
		// friend's page and in a new address book.
		friend.findViewById(R.id.contact_operation_remark_ib).performClick();
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) remark.findViewById(R.id.et_reMarkName)).setText("王小明");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.run(1000);
		assertEquals("王小明", ((android.widget.TextView) friend.findViewById(R.id.contact_operation_name_tv)).getText().toString());
		Activity book3 = addressBook();
		screens.run(1000);
		assertTrue(Screens.texts(book3).toString(), Screens.texts(book3).contains("王小明"));
	}

	@Test
	public void aFriendRequestArrivesAsANoticeIsAcceptedAndBothAddressBooksShowIt() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		login();
		String me = AppContext.getCurrentUser().getMid();

		// on the other phone, a request to me (Buddy.do o=1): the server sends me an admin notice
		assertEquals(1000, other.signed("POST", "https://api.example/usr/Buddy.do?v=1.0.3",
				new JSONObject().put("o", 1).put("u", me).put("t", 0).put("m", "我是王小明")).getInt("c"));
		// the address book fetches it from the "admin" conversation and, in front, keeps the
		// new-message broadcast to itself
		Activity book = addressBook();
		// The request arrives as a notice from the admin conversation. The address book fetches it
		// while it is in front.
		screens.run(1000);
		// The new-friend badge must count one request.
		assertEquals("1", ((android.widget.TextView) book.findViewById(R.id.tv_new_friend_num)).getText().toString());
		assertTrue(Screens.texts(book).toString(), Screens.texts(book).contains("我是王小明"));

		book.findViewById(R.id.ll_one_new_friend).performClick();
		Activity newFriends = screens.run(500);
		assertEquals(NewFriendActivity.class, newFriends.getClass());
		assertTrue(Screens.texts(newFriends).toString(), Screens.texts(newFriends).contains("接受"));
		ListView list = (ListView) newFriends.findViewById(R.id.country_lvcountry);
		// The state button on the first row opens the verification screen, not the row itself.
		list.getChildAt(0).findViewById(R.id.tv_friend_state).performClick();
		Activity verify = screens.run(500);
		assertEquals(ContactPassVerificationActivity.class, verify.getClass());

		// accept (Buddy.do o=4): back on the list the request shows as added
		verify.findViewById(R.id.contact_pass_verfication_btn).performClick();
		// Accepting returns to the new-friend list, whose row must now show the added state.
		Activity back = screens.run(1000);
		assertEquals(NewFriendActivity.class, back.getClass());
		assertTrue(Screens.texts(back).toString(), Screens.texts(back).contains("已添加"));

		// both address books hold the other
		assertTrue(buddyNames(other).contains(me));
		// The peer's list holds this user, and a new address book lists the peer by number.
		Activity book2 = addressBook();
		screens.run(1000);
		assertTrue(Screens.texts(book2).toString(), Screens.texts(book2).contains(other.phone.number));
	}

	@Test
	public void aFriendRequestReceivedOnTheMainScreenIsUnderNewFriends() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Activity main = login();
		// NoticesTest.ask has the peer send a friend request carrying this message.
		NoticesTest.ask(other, "我是王小明");
		// it arrives while the main screen is in front (its new-message broadcast)
		EMChatManager.getInstance().loadAllConversations();
		screens.run(1000);
		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(300);
		// The address book is reached through its link on the messages tab, after the request was
		// handled on the main screen.
		main.findViewById(R.id.main_address_book_tv).performClick();
		Activity book = screens.run(1000);
		assertEquals("1", ((android.widget.TextView) book.findViewById(R.id.tv_new_friend_num)).getText().toString());
		book.findViewById(R.id.ll_one_new_friend).performClick();
		Activity newFriends = screens.run(500);
		assertEquals(NewFriendActivity.class, newFriends.getClass());
		assertTrue(Screens.texts(newFriends).toString(), Screens.texts(newFriends).contains("接受"));
	}

	@Test
	public void onlyAnOpenRequestCanBeAcceptedAndNobodyAsksThemselves() throws Exception {
		ChatPeer a = new ChatPeer("secret34");
		// Same password, but each ChatPeer is a separate account.
		ChatPeer b = new ChatPeer("secret34");
		String buddy = "https://api.example/usr/Buddy.do?v=1.0.3";
		// no request from a: b cannot accept one, nor ask itself
		assertEquals(1001, b.signed("POST", buddy, new JSONObject().put("o", 4).put("u", a.mid)).getInt("c"));
		// o=4 with no open request, and o=1 aimed at oneself, both return 1001.
		assertEquals(1001, b.signed("POST", buddy, new JSONObject().put("o", 1).put("u", b.mid)).getInt("c"));
		// a refused request is gone
		a.signed("POST", buddy, new JSONObject().put("o", 1).put("u", b.mid).put("m", ""));
		// o=5 refuses the open request. Accepting afterwards returns 1001, and neither side has a
		// friend.
		assertEquals(1000, b.signed("POST", buddy, new JSONObject().put("o", 5).put("u", a.mid)).getInt("c"));
		assertEquals(1001, b.signed("POST", buddy, new JSONObject().put("o", 4).put("u", a.mid)).getInt("c"));
		assertTrue(buddyNames(a).isEmpty());
		// asked again and accepted: friends on both sides until one deletes the other
		a.signed("POST", buddy, new JSONObject().put("o", 1).put("u", b.mid).put("m", ""));
		// A second request, this time accepted, makes each side hold the other.
		assertEquals(1000, b.signed("POST", buddy, new JSONObject().put("o", 4).put("u", a.mid)).getInt("c"));
		assertTrue(buddyNames(a).contains(b.mid) && buddyNames(b).contains(a.mid));
		// A delete with o=2 from one side empties both lists.
		assertEquals(1000, a.signed("POST", buddy, new JSONObject().put("o", 2).put("u", b.mid)).getInt("c"));
		assertTrue(buddyNames(a).isEmpty() && buddyNames(b).isEmpty());
	}

	@Test
	public void myAdvisersFromTheHomePageTakeAPickedContactAndDropItInDeleteMode() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Activity main = login();
		// the home tab's add tile opens the address-book picker, which hands back the chosen
		// contact: EditBuddyGroup.do o=1, then BuddyGroupList.do shows it there and on the group page
		((ViewGroup) main.findViewById(R.id.my_client_fragment_default_group_rl)).getChildAt(1).performClick();
		// The second child of the default group's tile row opens AddressBookSelectActivity.
		Activity picker = screens.run(500);
		assertEquals(AddressBookSelectActivity.class, picker.getClass());
		// The picker's result is set by hand, with the peer's mid in the "selectLinkman" list.
		// finish then delivers it to main.
		picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectLinkman",
				new ArrayList<String>(Arrays.asList(other.mid))));
		picker.finish();
		screens.run(1000);
		// The added member is shown by phone number, on the home tab and in the group page's
		// members.
		assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains(other.phone.number));
		main.findViewById(R.id.my_client_fragment_default_group_title_tv).performClick();
		Activity group = screens.run(1000);
		assertEquals(ChildGroupMembersActivity.class, group.getClass());
		assertTrue(Screens.texts(group).toString(), Screens.texts(group).containsAll(Arrays.asList("我的顾问", other.phone.number)));

		// tiles: the member, add, remove; remove mode, then a tap on the member (o=3)
		GridView grid = (GridView) group.findViewById(R.id.child_group_member_gv);
		// With one member, the tiles are member 0, add 1 and remove 2. More members would move the
		// add and remove tiles along.
		grid.getChildAt(2).performClick();
		screens.run(200);
		// In remove mode, a tap on the member removes it, so its number must disappear.
		grid.getChildAt(0).performClick();
		screens.run(1000);
		assertFalse(Screens.texts(group).toString(), Screens.texts(group).contains(other.phone.number));
	}

	@Test
	public void adviserGroupsAreMadeRenamedAndDeletedButGroupZeroStays() throws Exception {
		ChatPeer a = new ChatPeer("secret34");
		String groups = "https://api.example/usr/BuddyGroup.do?v=1.0.3";
		// o=1 makes a group named by "n". The reply's "i" is the new group's id, used for renaming
		// and deleting.
		int id = a.signed("POST", groups, new JSONObject().put("o", 1).put("n", "常年顾问")).getInt("i");
		assertEquals(1000, a.signed("POST", groups, new JSONObject().put("o", 2).put("i", id).put("n", "税务顾问")).getInt("c"));
		JSONArray bg = a.signed("GET", "https://api.example/usr/BuddyGroupList.do?v=1.0.3", null).getJSONArray("bg");
		assertEquals(2, bg.length());
		// The list "bg" starts with group 0, followed by the group just made and renamed.
		assertEquals(0, bg.getJSONObject(0).getInt("i"));
		assertEquals("税务顾问", bg.getJSONObject(1).getString("n"));
		// Deleting group 0 returns 1001. Deleting the new group succeeds, which leaves only group
		// 0.
		assertEquals(1001, a.signed("POST", groups, new JSONObject().put("o", 3).put("i", 0)).getInt("c"));
		assertEquals(1000, a.signed("POST", groups, new JSONObject().put("o", 3).put("i", id)).getInt("c"));
		assertEquals(1, a.signed("GET", "https://api.example/usr/BuddyGroupList.do?v=1.0.3", null).getJSONArray("bg").length());
	}
}
