/*
 * Drives the tender zone end to end. A signed ChatPeer saves and publishes two tenders through the
 * service, and a second peer bids on one of them. The owner confirms that bid, so the tender
 * counts as won. The app's user then reaches the zone from the publish screen's popup menu and
 * checks four things: the open tab, the won tab with the winning firm, the ranking tab, and the
 * region filter. Titles carry a random suffix, so rows left by earlier runs against the same
 * service cannot satisfy the assertions.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tender zone: everyone's open and won tenders by expert type and region, and the winners' ranking. */
@RunWith(RobolectricTestRunner.class)
public class TendersZoneTest {

	static final String HOST = "https://tender-service.example/usr/";

	private final Screens screens = new Screens();

	/** Another user saves a tender for lawyers in 北京, due at bt. */
	static JSONObject save(ChatPeer owner, String title, long bt) throws Exception {
		// bt is in epoch milliseconds, as publish computes it. publish reads ti from the returned
		// JSON.
		return owner.signed("POST", HOST + "Tender.do?v=1.0.3", new JSONObject().put("tt", title).put("d", "常年法律顾问")
				.put("tn", "北辰科技").put("bt", bt).put("t", new JSONArray().put(1)).put("al", new JSONArray().put(1)));
	}

	/** The answer code of a GET the user signs. */
	static int code(ChatPeer user, String path) throws Exception {
		// Only the c field of the answer is kept; every caller here expects 1000.
		return user.signed("GET", HOST + path, null).getInt("c");
	}

	private static int publish(ChatPeer owner, String title) throws Exception {
		// The deadline is now plus 3L × 24 × 3600 × 1000 = 259,200,000 ms, three days ahead, so
		// the tender is still open when the zone is read.
		int ti = save(owner, title, System.currentTimeMillis() + 3L * 24 * 3600 * 1000).getInt("ti");
		assertEquals(1000, code(owner, "PubTender.do?v=1.0.3&ti=" + ti));
		return ti;
	}

	@Test
	public void theZoneListsOpenAndWonTendersByRegionAndRanksTheWinners() throws Exception {
		// 1000 + nextInt(9000) gives 1000 to 9999, always four digits, so the two titles have the
		// same shape but most likely differ.
		String open = "顾问" + (1000 + new Random().nextInt(9000));
		String won = "顾问" + (1000 + new Random().nextInt(9000));
		ChatPeer owner = new ChatPeer("secret78");
		publish(owner, open);
		int ti = publish(owner, won);
		// The bid's bi is what the owner confirms next. That confirmation moves this tender from
		// the open list to the won list.
		JSONObject bid = BidsTest.bid(new ChatPeer("secret90"), ti);
		assertEquals(1000, code(owner, "ConfirmBid.do?v=1.0.3&bi=" + bid.getInt("bi")));

		// the app's user opens the zone from the publish screen's menu
		TendersReleaseTest.logIn(screens);
		// The form is filled only to reach the publish screen and its menu; nothing is saved here.
		Activity release = TendersReleaseTest.fillForm(screens, "", 0);
		release.findViewById(R.id.iv_tenders_release_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.ll_release_pop_pref).performClick();
		Activity zone = screens.run(1500);
		assertEquals(TendersPrefectureActivity.class, zone.getClass());
		List<String> texts = Screens.texts(zone);
		// The confirmed tender has left the open list, while the other tender is still there.
		assertTrue(texts.toString(), texts.contains(open) && !texts.contains(won));

		// won tenders with the winner's firm, and the ranking of firms
		zone.findViewById(R.id.rb_prefecture_invited).performClick();
		screens.run(1500);
		texts = TendersReleaseTest.texts(Screens.row(zone, won));
		assertTrue(texts.toString(), texts.contains("青禾律师事务所"));
		zone.findViewById(R.id.rb_prefecture_ranking).performClick();
		screens.run(1500);
		texts = TendersReleaseTest.texts(Screens.row(zone, "青禾律师事务所"));
		// The firm's first text must be a count of at least one win with no leading zero, for
		// example 中标3个.
		assertTrue(texts.toString(), texts.get(0).matches("中标[1-9][0-9]*个"));
		// The test returns to the won tab first, so the region choice applies to the won list.
		zone.findViewById(R.id.rb_prefecture_invited).performClick();
		screens.run(1500);
		// asked for 北京: not among the won tenders in 上海
		zone.findViewById(R.id.ll_prefecture_region).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Screens.clickItem((ListView) popup.getContentView().findViewById(R.id.lv_prefecture_pop), 9);
		screens.run(1500);
		// Once region item 9 is chosen, the won tender must drop out of the list.
		assertFalse(Screens.texts(zone).contains(won));

	}
}
