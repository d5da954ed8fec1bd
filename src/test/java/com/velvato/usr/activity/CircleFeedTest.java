/*
 * Checks that a friend's feed in the circle tab opens that friend's circle, and that a like given
 * there is stored on the server. It also holds helpers the other circle tests share: the server
 * base, signing requests as the current user, making a friend, and clicking a list row by its
 * text.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend's feed in the circle tab opens the friend's circle, where the user likes it. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {

	/**
	 * Base address for the circle and buddy endpoints. Each request adds the action name and the
	 * v=1.0.3 query.
	 */
	static final String SERVER = "http://api.service.example/usr/";

	private final Screens screens = new Screens();

	/** A request signed as the app signs it for the signed-in user. */
	static JSONObject mine(String method, String url, JSONObject body) throws Exception {
		// Reads the uid and token of whoever is logged in at the moment of the call, so it must be
		// called after a login.
		return Phone.signed(AppContext.getCurrentUser().getUid(), AppContext.getCurrentUser().getToken(), method, url, body);
	}

	/** Logs a new user in and makes the peer a friend (the peer asks, the user accepts). */
	static Activity logInWithFriend(Screens screens, ChatPeer friend) throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		String me = AppContext.getCurrentUser().getMid();
		// The friend sends a request with o=1 and an empty message. The user's own o=4 then
		// accepts it, and c=1000 confirms it.
		friend.signed("POST", SERVER + "Buddy.do?v=1.0.3", new JSONObject().put("o", 1).put("u", me).put("m", ""));
		assertEquals(1000, mine("POST", SERVER + "Buddy.do?v=1.0.3", new JSONObject().put("o", 4).put("u", friend.mid)).getInt("c"));
		return main;
	}

	static void clickRow(Activity activity, String text) {
		View row = Screens.row(activity, text);
		ListView list = (ListView) row.getParent();
		// indexOfChild counts only rows on screen, so the first visible position is added to get
		// the adapter position. For example, first visible 3 and child 2 give position 5.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void aFriendsFeedOpensTheirCircleAndALikeIsKept() throws Exception {
		ChatPeer friend = new ChatPeer("secret34");
		// The feed id is kept so the like can be read back later through FeedDetail.do.
		long fid = friend.signed("POST", SERVER + "PublishFeed.do?v=1.0.3", new JSONObject().put("fc", "今天签了第一份合同")).getLong("fid");
		Activity main = logInWithFriend(screens, friend);

		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1500);
		clickRow(main, "今天签了第一份合同");
		Activity circle = screens.run(1500);
		assertEquals(MyVelvaToCircleActivity.class, circle.getClass());
		// The circle is opened for the friend, whose mid is passed in the "uri" extra.
		assertEquals(friend.mid, circle.getIntent().getStringExtra("uri"));
		assertTrue(Screens.texts(circle).toString(), Screens.texts(circle).contains("今天签了第一份合同"));

		Screens.row(circle, "今天签了第一份合同").findViewById(R.id.tv_circle_feed_love).performClick();
		screens.run(1000);
		TextView love = (TextView) Screens.row(circle, "今天签了第一份合同").findViewById(R.id.tv_circle_feed_love);
		// After the tap, the label changes to the text that offers to take the like back.
		assertEquals("取消赞", love.getText().toString());
		JSONObject feed = friend.signed("GET", SERVER + "FeedDetail.do?v=1.0.3&fid=" + fid, null);
		// Reading as the friend, the first entry of the like list "lv" must be the user's mid.
		assertEquals(AppContext.getCurrentUser().getMid(), feed.getJSONArray("lv").getJSONObject(0).getString("u"));
	}
}
