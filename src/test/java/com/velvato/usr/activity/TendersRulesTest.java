package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules a tender rests on: a title and a deadline ahead, and who may bid and pick the winner. */
@RunWith(RobolectricTestRunner.class)
public class TendersRulesTest {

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
		assertEquals(1001, TendersZoneTest.save(owner, " ", ahead).getInt("c"));
		assertEquals(1001, TendersZoneTest.save(owner, "合同审查", ahead - 48L * 3600 * 1000).getInt("c"));
		int ti = TendersZoneTest.save(owner, "合同审查", ahead).getInt("ti");

		// a draft takes no bids; once published, not from its owner and once from each user
		assertEquals(1020, BidsTest.bid(bidder, ti).getInt("c"));
		TendersZoneTest.code(owner, "PubTender.do?v=1.0.3&ti=" + ti);
		assertEquals(1016, BidsTest.bid(owner, ti).getInt("c"));
		int bi = BidsTest.bid(bidder, ti).getInt("bi");
		assertEquals(1022, BidsTest.bid(bidder, ti).getInt("c"));

		// only the owner sees the bids and picks the winner, once
		assertEquals(1016, TendersZoneTest.code(bidder, "BidList.do?v=1.0.3&ti=" + ti));
		assertEquals(1016, TendersZoneTest.code(bidder, "ConfirmBid.do?v=1.0.3&bi=" + bi));
		assertEquals(1000, TendersZoneTest.code(owner, "ConfirmBid.do?v=1.0.3&bi=" + bi));
		assertEquals(1021, TendersZoneTest.code(owner, "ConfirmBid.do?v=1.0.3&bi=" + bi));
	}
}
