/*
 * Tests circle notices. The user publishes a feed with mine. Another user, who is not a friend,
 * likes it and comments on it through signed requests. The notices arrive while the main screen is
 * in front. The circle header counts them, the notice list shows both, and a notice opens the
 * user's own circle. Once the notices have been opened, the count is gone from the header.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's like and comment on my feed reach me as circle notices, which open the feed. */
@RunWith(RobolectricTestRunner.class)
public class CircleNoticesTest {

	private final Screens screens = new Screens();

	@Test
	public void aLikeAndACommentAreListedAndOpenTheFeed() throws Exception {
		ChatPeer other = new ChatPeer("secret34");
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		String server = CircleFeedTest.SERVER;
		// The fid from PublishFeed.do is what the other user's like and comment refer to.
		long fid = CircleFeedTest.mine("POST", server + "PublishFeed.do?v=1.0.3", new JSONObject().put("fc", "周末读完了合同法")).getLong("fid");
		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1500);

		// Each action must return c=1000. Both send t=0.
		assertEquals(1000, other.signed("POST", server + "LoveFeed.do?v=1.0.3", new JSONObject().put("fid", fid).put("t", 0)).getInt("c"));
		assertEquals(1000, other.signed("POST", server + "PublishCommentFeed.do?v=1.0.3",
				new JSONObject().put("fid", fid).put("c", "写得真好").put("t", 0)).getInt("c"));
		// they arrive while the main screen is in front (its new-message broadcast)
		EMChatManager.getInstance().loadAllConversations();
		screens.run(1000);
		// Switching to the home tab and back makes the circle tab redraw, so its header shows the
		// count: two here, one like and one comment.
		main.findViewById(R.id.main_tab_home).performClick();
		screens.run(300);
		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1000);
		assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("2条新消息"));

		main.findViewById(R.id.ll_circle_header_notice).performClick();
		Activity notices = screens.run(1000);
		assertEquals(NewCircleMessageActivity.class, notices.getClass());
		List<String> texts = Screens.texts(notices);
		// The list must hold the comment text, the like line and the text of the feed they refer
		// to.
		assertTrue(texts.toString(), texts.contains("消息") && texts.contains("写得真好") && texts.contains("赞了你的动态") && texts.contains("周末读完了合同法"));

		CircleFeedTest.clickRow(notices, "写得真好");
		Activity circle = screens.run(1500);
		assertEquals(MyVelvaToCircleActivity.class, circle.getClass());
		// Opened from a notice about the user's own feed, the circle is for the user's own uri.
		assertEquals(AppContext.getCurrentUser().getUri(), circle.getIntent().getStringExtra("uri"));
		assertTrue(Screens.texts(circle).toString(), Screens.texts(circle).contains("周末读完了合同法"));

		// the notices were read: back on the circle tab no new ones are shown
		circle.finish();
		notices.finish();
		// Finishing circle and then notices must leave main in front.
		assertEquals(main, screens.run(500));
		// The same tab switch as before redraws the header, which must now show no new-notice
		// count.
		main.findViewById(R.id.main_tab_home).performClick();
		screens.run(300);
		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1000);
		assertFalse(Screens.texts(main).toString(), Screens.texts(main).contains("2条新消息"));
	}
}
