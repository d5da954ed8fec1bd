/*
 * Plays both sides of a tender. The signed-in user publishes one through the TendersReleaseTest
 * helpers, while a ChatPeer, a second account calling the server directly, finds the tender and
 * bids on it. The test then follows the bid through MyTendersManageActivity, the received bids
 * list, the bidder's page and the bid page. Finally it picks the winner and checks that the tender
 * changed tabs and that further bids are refused.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

/** Bids from another user on my tender, the bid's page, the bidder's page, and picking the winner. */
@RunWith(RobolectricTestRunner.class)
public class BidsTest {

	private final Screens screens = new Screens();

	/** The id of the open tender with this title, as another user finds it in the tender zone. */
	static int find(ChatPeer peer, String title) throws Exception {
		// Scans the zone list in field s for an entry whose tt equals the title and returns its
		// ti. With repeated titles, the first match wins.
		JSONArray open = peer.signed("GET", TendersZoneTest.HOST + "PrefectureTenderList.do?v=1.0.3&s=1", null).getJSONArray("s");
		for (int i = 0; i < open.length(); i++) {
			if (title.equals(open.getJSONObject(i).getString("tt"))) {
				return open.getJSONObject(i).getInt("ti");
			}
		}
		throw new AssertionError(title + " is not in the zone");
	}

	/** Another user bids as the seed expert 501 (林晓舟, 青禾律师事务所). */
	static JSONObject bid(ChatPeer peer, int ti) throws Exception {
		// Posts a bid on tender ti for expert 501, with 1200 in o and 300 in pp, and returns the
		// server's JSON reply, whose c the callers check.
		return peer.signed("POST", TendersZoneTest.HOST + "Bid.do?v=1.0.3", new JSONObject().put("ti", ti).put("ei", 501).put("o", 1200).put("pp", 300)
				.put("pt", 1).put("a", ""));
	}

	/** My tenders, on the given tab, as the account page opens them. */
	static Activity manage(Screens screens, int tab) {
		// Starts the tenders screen, lets its lists load, clicks the view that findViewById(tab)
		// returns, waits again, and returns that same activity.
		Activity manage = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyTendersManageActivity.class));
		screens.run(1500);
		manage.findViewById(tab).performClick();
		screens.run(500);
		return manage;
	}

	@Test
	public void aBidIsShownAndItsBidderPickedAsTheWinner() throws Exception {
		// A random suffix from 1000 to 9999 keeps the title distinct, so that find matches this
		// run's tender.
		String title = "审查" + (1000 + new Random().nextInt(9000));
		TendersReleaseTest.logIn(screens);
		TendersReleaseTest.publish(screens, TendersReleaseTest.fillForm(screens, title, 3));
		ChatPeer peer = new ChatPeer("secret34");
		int ti = find(peer, title);
		// The peer's bid must be accepted with c equal to 1000 before any of the UI checks.
		assertEquals(1000, bid(peer, ti).getInt("c"));

		Activity manage = manage(screens, 1);
		// Screens.row finds the list row that contains the title, and the row's bid count button
		// opens the received bids.
		View row = Screens.row(manage, title);
		row.findViewById(R.id.bt_managelv_inviting_num).performClick();
		Activity bids = screens.run(1500);
		assertEquals(MyReceiveBitActivity.class, bids.getClass());
		List<String> texts = TendersReleaseTest.texts(Screens.row(bids, "林晓舟"));
		assertTrue(texts.toString(), texts.contains("青禾律师事务所") && texts.contains("1200") && texts.contains("全流程资金监管"));

		// the bidder's page
		Screens.row(bids, "林晓舟").findViewById(R.id.tv_receivebid_list_name).performClick();
		Activity page = screens.run(1500);
		assertEquals(MyWorkingRoomActivity.class, page.getClass());
		page.finish();
		screens.run(200);

		// the bid's page: contact only after the winner is confirmed
		Screens.row(bids, "林晓舟").findViewById(R.id.bt_managelv_receivebid).performClick();
		Activity book = screens.run(1500);
		assertEquals(BidsBookActivity.class, book.getClass());
		texts = Screens.texts(book);
		assertTrue(texts.toString(), texts.contains(title) && texts.contains("1200.0") && texts.contains("300.0"));
		// Before a winner is confirmed, the contact entry only shows a toast.
		book.findViewById(R.id.ll_bitdetails_bottom_one).performClick();
		assertEquals("请确认中标后再联系他", ShadowToast.getTextOfLatestToast());
		book.findViewById(R.id.ll_bitdetails_bottom_two).performClick();
		// Confirms through the dialog that holds tv_release_policy_confirm.
		TendersReleaseTest.dialogWith(R.id.tv_release_policy_confirm).findViewById(R.id.tv_release_policy_confirm).performClick();
		screens.run(1500);
		assertEquals("成功中标", ShadowToast.getTextOfLatestToast());
		// Choosing the winner also finishes the bids list that sits behind the bid page.
		assertTrue(bids.isFinishing());
		// After the confirmation, the same contact entry opens the chat.
		book.findViewById(R.id.ll_bitdetails_bottom_one).performClick();
		assertEquals(ChatActivity.class, screens.run(1500).getClass());

		// the tender is won: under 已中标 with the winner's firm; no more bids
		texts = TendersReleaseTest.texts(Screens.row(manage(screens, 2), title));
		assertTrue(texts.toString(), texts.contains("青禾律师事务所") && texts.contains("1个投标"));
		// A bid from a second new peer on the won tender gets c 1021 instead of 1000.
		assertEquals(1021, bid(new ChatPeer("secret56"), ti).getInt("c"));
	}
}
