/*
 * Tests commenting on a friend's feed. openComment builds the whole path to the comment screen:
 * the friend publishes a feed, a new user logs in and becomes friends, opens the circle tab and
 * taps the feed's comment icon. CircleRulesTest reuses openComment. The test then sends a comment
 * padded with spaces and checks the main screen and the friend's inbox.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Commenting on a friend's feed from the circle tab: the comment is kept and shown, the friend told. */
@RunWith(RobolectricTestRunner.class)
public class CircleCommentTest {

	private final Screens screens = new Screens();

	/** Opens the comment screen of the friend's feed from the circle tab. */
	static Activity openComment(Screens screens, ChatPeer friend, String feed) throws Exception {
		// The feed is published before the two become friends, so the circle tab must show feeds
		// that already existed.
		friend.signed("POST", CircleFeedTest.SERVER + "PublishFeed.do?v=1.0.3", new JSONObject().put("fc", feed));
		Activity main = CircleFeedTest.logInWithFriend(screens, friend);
		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1500);
		Screens.row(main, feed).findViewById(R.id.tv_circle_feed_comment).performClick();
		// The comment icon must open CircleCommentActivity, which is handed back for typing into.
		Activity comment = screens.run(500);
		assertEquals(CircleCommentActivity.class, comment.getClass());
		return comment;
	}

	@Test
	public void aCommentIsSentShownAndToldToTheAuthor() throws Exception {
		ChatPeer friend = new ChatPeer("secret34");
		Activity comment = openComment(screens, friend, "新租了一间办公室");
		((EditText) comment.findViewById(R.id.circle_comment_et)).setText("  恭喜恭喜 ");
		// The right icon in the title bar sends the comment.
		comment.findViewById(com.velvato.common.R.id.gstone_base_right_iv).performClick();
		Activity main = screens.run(1500);
		assertTrue(comment.isFinishing());
		assertEquals(MainActivity.class, main.getClass());
		// The input had spaces on both sides. The row must show the comment after a full-width
		// colon, with no padding.
		assertTrue(Screens.texts(main).toString(), Screens.texts(main).toString().contains("：恭喜恭喜"));
		assertTrue(friend.received().toString(), friend.received().contains("恭喜恭喜"));
	}
}
