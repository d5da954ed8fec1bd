/*
 * Tests the circle's refusals and limits with the shared helpers. A blank comment or a blank feed
 * is refused with a toast while the screen stays open, and the server is asked to confirm nothing
 * was stored. A stranger's feed is left out of the circle tab, and a second tap on like takes it
 * back on both the screen and the server.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The circle's rules: blank comments and feeds are refused, only friends' feeds are in the circle, a like can be taken back. */
@RunWith(RobolectricTestRunner.class)
public class CircleRulesTest {

	private final Screens screens = new Screens();

	@Test
	public void aBlankCommentIsRefusedAndNothingIsSent() throws Exception {
		ChatPeer friend = new ChatPeer("secret34");
		Activity comment = CircleCommentTest.openComment(screens, friend, "开庭前的准备");
		((EditText) comment.findViewById(R.id.circle_comment_et)).setText("   ");
		comment.findViewById(com.velvato.common.R.id.gstone_base_right_iv).performClick();
		// The screen stays in front, and the toast shown last must be the refusal text.
		assertEquals(comment, screens.run(1000));
		assertEquals("您还未输入内容", ShadowToast.getTextOfLatestToast());
		// Reading as the friend, the first feed's comment array "cm" must still be empty.
		JSONObject feeds = friend.signed("GET", CircleFeedTest.SERVER + "FeedList.do?v=1.0.3&u=" + friend.mid, null);
		assertEquals(0, feeds.getJSONArray("s").getJSONObject(0).getJSONArray("cm").length());
	}

	@Test
	public void aFeedWithoutTextOrPicturesIsRefused() throws Exception {
		// WriteFeedTest.openWrite leaves a signed-in user on the write screen. mine below depends
		// on that login.
		Activity write = WriteFeedTest.openWrite(screens);
		((EditText) write.findViewById(R.id.write_feed_et)).setText("  ");
		write.findViewById(com.velvato.common.R.id.gstone_base_right_iv).performClick();
		assertEquals(write, screens.run(1000));
		assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
		// The user's own feed list "s" must be empty, since nothing was published.
		assertEquals(0, CircleFeedTest.mine("GET", CircleFeedTest.SERVER + "FeedList.do?v=1.0.3", null).getJSONArray("s").length());
	}

	@Test
	public void onlyFriendsFeedsAreInTheCircleTab() throws Exception {
		ChatPeer friend = new ChatPeer("secret34");
		// The stranger publishes too but never becomes a friend, so only the friend's text may
		// appear.
		ChatPeer stranger = new ChatPeer("secret56");
		friend.signed("POST", CircleFeedTest.SERVER + "PublishFeed.do?v=1.0.3", new JSONObject().put("fc", "朋友的动态"));
		stranger.signed("POST", CircleFeedTest.SERVER + "PublishFeed.do?v=1.0.3", new JSONObject().put("fc", "陌生人的动态"));
		Activity main = CircleFeedTest.logInWithFriend(screens, friend);
		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1500);
		assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("朋友的动态"));
		assertFalse(Screens.texts(main).toString(), Screens.texts(main).contains("陌生人的动态"));
	}

	@Test
	public void aLikeIsTakenBackWithASecondTap() throws Exception {
		ChatPeer friend = new ChatPeer("secret34");
		long fid = friend.signed("POST", CircleFeedTest.SERVER + "PublishFeed.do?v=1.0.3", new JSONObject().put("fc", "今天的判决")).getLong("fid");
		Activity main = CircleFeedTest.logInWithFriend(screens, friend);
		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1500);
		// The second tap comes after a wait, so it acts on the liked state the first tap left.
		Screens.row(main, "今天的判决").findViewById(R.id.tv_circle_feed_love).performClick();
		screens.run(1000);
		Screens.row(main, "今天的判决").findViewById(R.id.tv_circle_feed_love).performClick();
		screens.run(1000);
		// The label must be back to the plain like text.
		assertEquals("赞", ((android.widget.TextView) Screens.row(main, "今天的判决").findViewById(R.id.tv_circle_feed_love)).getText().toString());
		JSONObject feed = CircleFeedTest.mine("GET", CircleFeedTest.SERVER + "FeedDetail.do?v=1.0.3&fid=" + fid, null);
		// The server's like list "lv" for the feed must be empty again.
		assertEquals(0, feed.getJSONArray("lv").length());
	}
}
