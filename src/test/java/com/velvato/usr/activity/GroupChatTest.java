/*
 * Checks the group members screen end to end against the server. Another account (a ChatPeer)
 * makes a group with the logged-in user and posts in it; the test then invites a third peer,
 * renames the group and quits it. Each step is checked both on the screen and through signed
 * server requests made as a peer, so the client's action must have reached the server before those
 * assertions run.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private final Screens screens = new Screens();

	/**
	 * Registers and logs in a fresh account, so each run starts with its own user.
	 */
	private Activity login() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/**
	 * Reads the group's member list as the given peer and keeps only each member's "i" id, so
	 * callers can test it with toString or length.
	 */
	private static JSONArray memberIds(ChatPeer peer, String groupId) throws Exception {
		JSONArray mb = peer.signed("GET", Config.getGroupInfoUrl(groupId), null).getJSONArray("mb");
		JSONArray ids = new JSONArray();
		for (int i = 0; i < mb.length(); i++) {
			ids.put(mb.getJSONObject(i).getString("i"));
		}
		return ids;
	}

	@Test
	public void membersAreInvitedTheGroupIsRenamedAndLeft() throws Exception {
		Activity main = login();
		String me = AppContext.getCurrentUser().getMid();
		ChatPeer other = new ChatPeer("secret34");
		ChatPeer third = new ChatPeer("secret56");
		// The peer makes the group with the current user as a member and posts once, which gives
		// the messages tab a chat to open.
		String groupId = other.makeGroup(me);
		other.say(groupId, "大家好");

		// the chat, from the messages tab
		Activity chat = ChatPeer.openFirstChat(screens, main);

		// its members (GroupInfo.do): two, and the invite cell
		chat.findViewById(R.id.action_right).performClick();
		Activity members = screens.run(1000);
		assertEquals(ChatMembersActivity.class, members.getClass());
		ViewGroup grid = (ViewGroup) members.findViewById(R.id.layMembers);
		// Two members plus the invite cell make three children.
		assertEquals(3, grid.getChildCount());
		// Rename is hidden at first and is expected to be visible only after the invite.
		assertEquals(View.GONE, members.findViewById(R.id.fl_renameGroup).getVisibility());

		// the invite cell opens the contact picker; the third user is picked (InviteJoinGroup.do)
		grid.getChildAt(2).performClick();
		Activity picker = screens.run(500);
		assertEquals(AddressBookSelectActivity.class, picker.getClass());
		// Instead of tapping in the picker, the test sets the result the members screen reads: a
		// list of member ids under selectLinkman.
		picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectLinkman",
				new ArrayList<String>(Arrays.asList(third.mid))));
		picker.finish();
		screens.run(1000);
		// One more member cell after the invite gives four children.
		assertEquals(4, grid.getChildCount());
		assertTrue(memberIds(other, groupId).toString().contains(third.mid));
		// the newcomer reads what was said before it came (GroupMsgList.do)
		JSONArray history = third.signed("GET", com.velvato.usr.config.Config.getGroupMsgUrl(groupId, 200, 0), null).getJSONArray("s");
		assertEquals("大家好", history.getJSONObject(0).getJSONObject("p").getJSONObject("msg").getString("msg"));

		// rename (ModifyGroupInfo.do): the new name shows here, on the server and, back, in the chat title
		assertEquals(View.VISIBLE, members.findViewById(R.id.fl_renameGroup).getVisibility());
		members.findViewById(R.id.tvRename).performClick();
		screens.run(200);
		// The rename dialog is found by its fragment tag and filled through views from the common
		// module.
		DialogFragment dialog = (DialogFragment) members.getFragmentManager().findFragmentByTag("rename");
		((EditText) dialog.getView().findViewById(com.velvato.common.R.id.txtText)).setText("合同小组");
		dialog.getView().findViewById(com.velvato.common.R.id.tvOK).performClick();
		screens.run(1000);
		assertEquals("合同小组", ((TextView) members.findViewById(R.id.tvGroupName)).getText().toString());
		assertEquals("合同小组", other.signed("GET", Config.getGroupInfoUrl(groupId), null).getString("gn"));
		members.findViewById(R.id.action_left).performClick();
		screens.run(500);
		// Leaving the members screen returns to the same chat instance, whose title now shows the
		// new name.
		assertEquals(chat, screens.front());
		assertEquals("合同小组", ((TextView) chat.findViewById(R.id.action_title)).getText().toString());

		// quit (Delete.do): the chat closes and the others stay
		chat.findViewById(R.id.action_right).performClick();
		members = screens.run(1000);
		assertEquals(ChatMembersActivity.class, members.getClass());
		members.findViewById(R.id.btnQuit).performClick();
		screens.run(1000);
		assertTrue(screens.front() instanceof MainActivity);
		JSONArray left = memberIds(other, groupId);
		// Only the other two members remain; the quotes around me keep an id that is part of
		// another id from matching.
		assertEquals(left.toString(), 2, left.length());
		assertTrue(!left.toString().contains("\"" + me + "\""));
	}
}
