/*
 * Runs a group chat end to end between the signed-in user on the simulated phone and a ChatPeer
 * standing in for the other phone. The peer makes the group and posts to it. The test then calls
 * loadAllConversations so the message arrives, and uses screens.run to let the app handle it
 * before each check. It checks the unread badge, opens the chat from the messages tab, sends a
 * reply, takes in a batch of messages, and returns to the main screen. Each step builds on the
 * state left by the one before: the group id, the open ChatActivity and the unread counts held by
 * EMChatManager.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private final Screens screens = new Screens();

	/**
	 * Registers a fresh account and logs in with the same password, so every test starts with a
	 * new user. It fails at once if the login lands anywhere but MainActivity.
	 */
	private Activity login() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	@Test
	public void twoUsersWriteTextsAndAFileInAGroupChatOpenedFromTheMessagesTab() throws Exception {
		Activity main = login();
		// The signed-in user's member id, read after login, so the peer can put this user in the
		// group it makes.
		String me = AppContext.getCurrentUser().getMid();
		ChatPeer other = new ChatPeer("secret34");
		String groupId = other.makeGroup(me);
		other.say(groupId, "你好，合同我看过了");

		// the message arrives: one unread on the messages tab
		EMChatManager.getInstance().loadAllConversations();
		// The badge holds the unread count as text, so one message from the peer must show as "1".
		screens.run(1500);
		assertEquals("1", ((TextView) main.findViewById(R.id.main_tab_message_unread)).getText().toString());

		// the messages tab lists the group; tapping it opens the chat
		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(500);
		// The messages tab is the fragment placed in main_content. Its list id comes from the
		// gstonechat module's resources, not this app's R.
		Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
		ListView list = (ListView) tab.getView().findViewById(com.velvato.gstonechat.R.id.list);
		// The group's row is expected at adapter position 1, and 1 is also passed as its id. The
		// clicked view is left null.
		list.performItemClick(null, 1, 1);
		Activity chat = screens.run(1500);
		assertEquals(ChatActivity.class, chat.getClass());
		// frequency must be exactly 1: the message may reach the app twice, once from the
		// conversation load and again from the group sync, but it must be shown only once.
		List<String> texts = Screens.texts(chat);
		// shown once, though the group-message sync (GroupMsgList.do) brought it again
		assertEquals(texts.toString(), 1, Collections.frequency(texts, "你好，合同我看过了"));
		// Opening the chat must itself mark the conversation read.
		assertEquals(0, EMChatManager.getInstance().getConversation(groupId).getUnreadMsgCount());

		// I answer; the other phone receives it
		((EditText) chat.findViewById(com.velvato.common.R.id.et_sendmessage)).setText("好的，明天签");
		chat.findViewById(com.velvato.common.R.id.btn_send).performClick();
		screens.run(1500);
		assertTrue(Screens.texts(chat).contains("好的，明天签"));
		// The reply is checked on both ends: on this screen, and in what the peer received.
		assertTrue(other.received().contains("好的，明天签"));

		// two texts and a file arrive in one fetch while the chat is open
		other.say(groupId, "第一条");
		other.say(groupId, "第二条");
		// The file is sent by name and bytes. The chat shows the file's name as a line of text,
		// which is what containsAll checks below.
		other.sendFile(groupId, "合同草稿.pdf", "%PDF-1.4 draft".getBytes("UTF-8"));
		EMChatManager.getInstance().loadAllConversations();
		screens.run(1500);
		texts = Screens.texts(chat);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("第一条", "第二条", "合同草稿.pdf")));
		// Messages that arrive while the chat is open are counted as read at once.
		assertEquals(0, EMChatManager.getInstance().getConversation(groupId).getUnreadMsgCount());

		// back on the main screen (resumed, as the phone does when the chat closes) nothing is unread
		chat.findViewById(R.id.action_left).performClick();
		screens.run(300);
		assertTrue(screens.front() instanceof MainActivity);
		// Pause and then resume, in that order, so that main runs its resume path. The badge must
		// then be hidden (GONE), not left showing a count.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		screens.run(1000);
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_message_unread).getVisibility());
	}
}
