package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules a tender rests on: a title and a deadline ahead, and who may bid and pick the winner. */
@RunWith(RobolectricTestRunner.class)
public class TendersRulesTest {

	private static final String HOST = "https://tender-service.example/usr/";

	private final Screens screens = new Screens();

	private void refusedOnSave(String title, int days, String toast) throws Exception {
		TendersReleaseTest.logIn(screens);
		Activity release = TendersReleaseTest.fillForm(screens, title, days);
		release.findViewById(R.id.ll_bitdetails_bottom_save).performClick();
		assertEquals(release, screens.run(1500));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTenderWithoutTitleIsRefused() throws Exception {
		refusedOnSave("", 5, "任务标题不能为空");
	}

	@Test
	public void aDeadlineInThePastIsRefused() throws Exception {
		refusedOnSave("合同审查", -1, "投标截止日期不能小于发布时间");
	}

	@Test
	public void theServerChecksTheTenderAndWhoBidsAndPicks() throws Exception {
		ChatPeer owner = new ChatPeer("secret12");
		ChatPeer bidder = new ChatPeer("secret34");
		long ahead = System.currentTimeMillis() + 24L * 3600 * 1000;
		JSONObject tender = new JSONObject().put("tt", "合同审查").put("d", "审查").put("tn", "北辰科技").put("bt", ahead);
		String save = HOST + "Tender.do?v=1.0.3";
		assertEquals(1001, owner.signed("POST", save, new JSONObject(tender.toString()).put("tt", " ")).getInt("c"));
		assertEquals(1001, owner.signed("POST", save, new JSONObject(tender.toString()).put("bt", ahead - 48L * 3600 * 1000)).getInt("c"));
		int ti = owner.signed("POST", save, tender).getInt("ti");

		// a draft takes no bids; once published, not from its owner and once from each user
		assertEquals(1020, BidsTest.bid(bidder, ti).getInt("c"));
		owner.signed("GET", HOST + "PubTender.do?v=1.0.3&ti=" + ti, null);
		assertEquals(1016, BidsTest.bid(owner, ti).getInt("c"));
		int bi = BidsTest.bid(bidder, ti).getInt("bi");
		assertEquals(1022, BidsTest.bid(bidder, ti).getInt("c"));

		// only the owner sees the bids and picks the winner
		assertEquals(1016, bidder.signed("GET", HOST + "BidList.do?v=1.0.3&ti=" + ti, null).getInt("c"));
		assertEquals(1016, bidder.signed("GET", HOST + "ConfirmBid.do?v=1.0.3&bi=" + bi, null).getInt("c"));
		assertEquals(1000, owner.signed("GET", HOST + "ConfirmBid.do?v=1.0.3&bi=" + bi, null).getInt("c"));
		assertEquals(1021, owner.signed("GET", HOST + "ConfirmBid.do?v=1.0.3&bi=" + bi, null).getInt("c"));
	}
}
