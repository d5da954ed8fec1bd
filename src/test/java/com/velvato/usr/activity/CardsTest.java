package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/**
 * Sharing a question with phone contacts (PhonebookSelectionActivity, Share.do) and the cards of
 * other users (ContactsOperationActivity's card, MyCardForPersonalActivity, UserInfoActivity;
 * UserInfo.do and ModifyInfo.do).
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	private final Screens screens = new Screens();

	private Activity login() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/** As the signed-in user of the app. */
	private static JSONObject asMe(String method, String url, JSONObject body) throws Exception {
		return Phone.signed(AppContext.getCurrentUser().getUid(), AppContext.getCurrentUser().getToken(), method, url, body);
	}

	private static void phoneBook(Object[][] rows) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key"));
		cursor.setResults(rows);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor);
	}

	/** The first list row (not a header) that shows the text. */
	private static View rowShowing(ListView list, String text) {
		for (int i = Math.max(0, list.getHeaderViewsCount() - list.getFirstVisiblePosition()); i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			List<String> texts = new ArrayList<String>();
			collect(row, texts);
			if (texts.contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void aQuestionIsSharedWithTheTickedPhoneContactsButNotWithNobody() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Phone stranger = new Phone();
		phoneBook(new Object[][] { { 1, "王小明", other.phone.number, "wangxiaoming" },
				{ 2, "李四", stranger.number, "lisi" } });
		login();
		// a question asked as the home page asks it (Commit.do): its id and discussion group
		JSONObject asked = asMe("POST", "https://api.example/usr/Commit.do?v=1.0.3",
				new JSONObject().put("c", "房东不退押金，可以起诉吗？"));
		String groupId = String.valueOf(asked.getLong("gi"));

		// nothing in the tree starts the screen: it is started as its code expects, with the
		// question's id as a string extra
		Activity pick = screens.start(new Intent(RuntimeEnvironment.getApplication(), PhonebookSelectionActivity.class)
				.putExtra("questionId", String.valueOf(asked.getLong("qi"))));
		screens.run(300);
		List<String> shown = Screens.texts(pick);
		assertTrue(shown.toString(), shown.contains("王小明") && shown.contains("李四") && shown.contains(stranger.number));
		View send = pick.getActionBar().getCustomView().findViewById(R.id.action_right);

		// nothing ticked: the empty list is refused (Share.do), the screen stays
		send.performClick();
		screens.run(1000);
		assertFalse(pick.isFinishing());

		// 王小明 ticked: shared, the screen closes with RESULT_OK, and the registered user is in
		// the question's discussion group
		((CheckBox) rowShowing((ListView) pick.findViewById(R.id.lvContacts), "王小明").findViewById(R.id.item_check)).performClick();
		send.performClick();
		screens.run(1000);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
		assertTrue(group.getMembers().toString(), group.getMembers().contains(other.mid));
	}

	@Test
	public void aFriendsCardShowsWhatTheFriendSaved() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		assertEquals(1000, other.signed("POST", "https://api.cardservice.example/usr/ModifyInfo.do?v=1.0.3",
				new JSONObject().put("n", "王小明").put("e", "wxm@mail.example").put("d", "法务经理").put("t", "13812345678")
						.put("c", "明达贸易有限公司").put("a", "上海").put("h", "www.mingda.example").put("s", "专注劳动争议"))
				.getInt("c"));
		login();
		String me = AppContext.getCurrentUser().getMid();
		// friends: the other asks, the app's user accepts
		other.signed("POST", "https://api.example/usr/Buddy.do?v=1.0.3", new JSONObject().put("o", 1).put("u", me).put("m", ""));
		assertEquals(1000, asMe("POST", "https://api.example/usr/Buddy.do?v=1.0.3",
				new JSONObject().put("o", 4).put("u", other.mid)).getInt("c"));

		// address book -> the friend's page (UserInfo.do: region and signature) -> the card
		Activity book = screens.start(new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class));
		screens.run(1000);
		ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
		View row = rowShowing(list, "王小明");
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Activity friend = screens.run(1000);
		assertEquals(ContactsOperationActivity.class, friend.getClass());
		List<String> page = Screens.texts(friend);
		assertTrue(page.toString(), page.contains("上海") && page.contains("专注劳动争议"));
		friend.findViewById(R.id.contact_operation_card_tv).performClick();
		Activity card = screens.run(500);
		assertEquals(MyCardForPersonalActivity.class, card.getClass());
		List<String> shown = Screens.texts(card);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王小明", "138*******8", "wxm@mail.example",
				"明达贸易有限公司", "法务经理", "上海", "www.mingda.example")));

		// the profile screen that chat opens for a user's avatar (IntentUtils.goFriendInfoActivity)
		IntentUtils.goFriendInfoActivity(card, other.mid);
		Activity info = screens.run(1000);
		assertEquals(UserInfoActivity.class, info.getClass());
		assertEquals("王小明", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
		assertEquals("明达贸易有限公司", ((TextView) info.findViewById(R.id.tvCompany)).getText().toString());
		assertEquals("13812345678", ((TextView) info.findViewById(R.id.tvTel)).getText().toString());
		assertEquals("专注劳动争议", ((TextView) info.findViewById(R.id.tvSignature)).getText().toString());

		// the older card screen, which nothing starts, started as a user's page is (uid): the other's card
		asMe("POST", "https://api.cardservice.example/usr/ModifyInfo.do?v=1.0.3",
				new JSONObject().put("n", "张三").put("c", "三和律师事务所").put("s", "你好"));
		Activity others = screens.start(new Intent(RuntimeEnvironment.getApplication(), OthersCardActivity.class)
				.putExtra("uid", other.uid));
		screens.run(1000);
		assertEquals("王小明", ((TextView) others.findViewById(R.id.tv_card_nickname)).getText().toString());
		assertEquals("明达贸易有限公司", ((TextView) others.findViewById(R.id.tv_card_company)).getText().toString());
		assertEquals("专注劳动争议", ((TextView) others.findViewById(R.id.tv_card_signature)).getText().toString());
	}

	@Test
	public void cardsOfUnknownUsersAndSharesOfOthersQuestionsAreRefused() throws Exception {
		ChatPeer a = new ChatPeer("secret34");
		ChatPeer b = new ChatPeer("secret34");
		JSONObject asked = a.signed("POST", "https://api.example/usr/Commit.do?v=1.0.3", new JSONObject().put("c", "合同违约怎么办"));
		JSONObject share = new JSONObject().put("qi", asked.getLong("qi")).put("pnl", new org.json.JSONArray().put(b.phone.number));
		assertEquals(1001, b.signed("POST", "https://api.example/usr/Share.do?v=1.0.3", share).getInt("c"));
		assertEquals(1000, a.signed("POST", "https://api.example/usr/Share.do?v=1.0.3", share).getInt("c"));
		assertEquals(1002, a.signed("GET", "https://api.example/usr/UserInfo.do?v=1.0.3&uid=999999", null).getInt("c"));
		// before any card is saved the telephone is the phone number; an empty uid is one's own card
		assertEquals(b.phone.number, a.signed("GET", "https://api.example/usr/UserInfo.do?v=1.0.3&uid=" + b.uid, null).getString("t"));
		assertEquals(a.phone.number, a.signed("GET", "https://api.example/usr/UserInfo.do?v=1.0.3&uid=", null).getString("t"));
	}
}
