/*
 * Checks conversation search by member and keyword search in one group's stored log. A ChatPeer
 * makes a group with the logged-in user and sends two texts. The same search screen is then
 * reached from the messages tab and from the consult history row. Empty and unmatched searches are
 * checked, and a search by the peer's phone number finds the group. FindChatLogActivity is started
 * directly with groupId and title extras. Its search dialog is checked for the keyboard, hits, the
 * no-result view, and opening the chat from a hit.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

	private final Screens screens = new Screens();

	private Activity login() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/**
	 * A list with no adapter counts as 0 instead of throwing.
	 */
	private static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void groupsAreSearchedByMemberAndAGroupsLogByKeyword() throws Exception {
		Activity main = login();
		String me = AppContext.getCurrentUser().getMid();
		ChatPeer other = new ChatPeer("secret34");
		String groupId = other.makeGroup(me);
		other.say(groupId, "合同第一稿请查收");
		other.say(groupId, "发票已经寄出");
		EMChatManager.getInstance().loadAllConversations();
		// Gives the two texts time to arrive and be stored before any search.
		screens.run(1500);

		// the search row of the messages tab opens the conversation search
		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(500);
		Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
		// the list's first row, its search header
		((ListView) tab.getView().findViewById(com.velvato.gstonechat.R.id.list)).getChildAt(0).performClick();
		Activity search = screens.run(500);
		assertEquals(ChatHistorySearchActivity.class, search.getClass());
		ListView found = (ListView) search.findViewById(com.velvato.gstonechat.R.id.list);
		EditText box = (EditText) search.findViewById(R.id.txtSearch);
		// an empty search shows nothing, under the layer
		box.setText("");
		screens.run(200);
		assertEquals(0, count(found));
		// With empty text the layer stays over the results.
		assertEquals(View.VISIBLE, search.findViewById(R.id.vLayer).getVisibility());
		// no member has that name
		box.setText("没有这个人");
		screens.run(200);
		// Any text hides the layer, even when nothing matches.
		assertEquals(View.GONE, search.findViewById(R.id.vLayer).getVisibility());
		assertEquals(0, count(found));
		search.findViewById(R.id.tvCancel).performClick();
		screens.run(200);
		assertTrue(screens.front() instanceof MainActivity);
		// the same search from 我 → 咨询对话历史 finds the group by the other member (named by number)
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		main.findViewById(R.id.my_velvato_consult_history_rl).performClick();
		Activity history = screens.run(1000);
		assertEquals(ChatHistoryActivity.class, history.getClass());
		((ListView) history.findViewById(com.velvato.gstonechat.R.id.list)).getChildAt(0).performClick();
		search = screens.run(500);
		((EditText) search.findViewById(R.id.txtSearch)).setText(other.phone.number);
		screens.run(200);
		assertEquals(1, count((ListView) search.findViewById(com.velvato.gstonechat.R.id.list)));

		// the group's log, searched by keyword (the messages the main screen stored as they came)
		Activity log = screens.start(new Intent(main, FindChatLogActivity.class).putExtra("groupId", groupId)
				.putExtra("title", "合同"));
		log.findViewById(R.id.tvSearch).performClick();
		screens.run(200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the dialog opens the keyboard from a timer thread, half a second on
		Thread.sleep(700);
		screens.run(100);
		assertTrue(shadowOf((InputMethodManager) log.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		EditText key = (EditText) dialog.findViewById(R.id.txtSearch);
		ListView hits = (ListView) dialog.findViewById(R.id.common_lstv);
		View none = dialog.findViewById(R.id.search_no_result);
		key.setText("合同");
		screens.run(500);
		assertEquals(View.VISIBLE, hits.getVisibility());
		// Only the first of the two texts contains the keyword.
		assertEquals(1, count(hits));
		// getView with a null convertView builds a fresh row to read its content text.
		assertEquals("合同第一稿请查收", ((TextView) hits.getAdapter().getView(0, null, hits)
				.findViewById(R.id.tv_chat_log_content)).getText().toString());
		key.setText("报价");
		screens.run(500);
		// A keyword with no match shows the no-result view and hides the list.
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.GONE, hits.getVisibility());
		// an empty search shows nothing found and no list
		key.setText("");
		screens.run(500);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(View.GONE, hits.getVisibility());

		// a found message opens the group chat
		key.setText("发票");
		screens.run(500);
		assertEquals(1, count(hits));
		// The click passes a freshly built row at position 0, the only hit.
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		Activity chat = screens.run(1500);
		assertEquals(ChatActivity.class, chat.getClass());
		assertTrue(Screens.texts(chat).contains("发票已经寄出"));
	}
}
