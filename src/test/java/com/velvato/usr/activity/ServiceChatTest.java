/*
 * Checks that the home page's first service tile opens a chat whose intent carries a real group
 * id. It also checks that a second tap reuses that id instead of making a new group. Both taps go
 * through the same tiles view taken from the main screen, and Screens advances the UI between
 * them.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Customer service: the home page's 小绿 tile makes (CreateGroup.do, t=4) or finds the user's
 * service group and opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceChatTest {

	private final Screens screens = new Screens();

	@Test
	public void theHomePagesServiceTileOpensTheSameServiceChatEachTime() throws Exception {
		Phone phone = new Phone().register("secret12");
		Activity main = screens.logIn(phone.number, "secret12");
		assertEquals(MainActivity.class, main.getClass());

		ViewGroup tiles = (ViewGroup) main.findViewById(R.id.my_client_fragment_default_group_rl);
		assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("小绿"));
		tiles.getChildAt(0).performClick();
		Activity chat = screens.run(1000);
		assertEquals(ChatActivity.class, chat.getClass());
		assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).contains("小绿"));
		String groupId = chat.getIntent().getStringExtra("groupId");
		// A usable id is non-null, non-empty and not the string "0".
		assertTrue(groupId, groupId != null && groupId.length() > 0 && !"0".equals(groupId));

		// Closing the chat and idling brings the main screen back to the front, so its tile can be
		// tapped again.
		chat.finish();
		screens.run(100);
		tiles.getChildAt(0).performClick();
		Activity again = screens.run(1000);
		assertEquals(ChatActivity.class, again.getClass());
		// An equal id shows the second tap found the existing group rather than creating another.
		assertEquals(groupId, again.getIntent().getStringExtra("groupId"));
	}
}
