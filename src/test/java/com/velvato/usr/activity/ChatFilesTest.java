/*
 * Tests three chat flows on one group: sending a document picked from the user's documents,
 * forwarding a received text to another conversation, and opening a document message as a local
 * HTML page. openChat must run first. It logs in, has a ChatPeer make a group with the user and
 * write in it, opens that chat, and fills the other and groupId fields. upload puts a file's bytes
 * into the bucket under the object name that the document message later refers to. bubble and
 * contains find a message on screen by its visible text.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.gstonechat.widget.DocViewer;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Chat: a document sent from the chat's own file button, a text forwarded to another chat, and a
 * document message opened as a page (Convert.do).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {

	private final Screens screens = new Screens();
	/**
	 * Set by openChat and used by the tests to make groups and read what reached the peer.
	 */
	private ChatPeer other;
	private String groupId;

	/** Logs in, has another user open a group with this one and write in it, opens that chat. */
	private Activity openChat() throws Exception {
		Phone phone = new Phone().register("secret12");
		Activity main = screens.logIn(phone.number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		other = new ChatPeer("secret34");
		groupId = other.makeGroup(AppContext.getCurrentUser().getMid());
		other.say(groupId, "请把合同发给我");
		return ChatPeer.openFirstChat(screens, main);
	}

	private static void upload(String key, byte[] data) throws Exception {
		// The key is URL-encoded as a query value because it holds a slash and non-ASCII names.
		HttpURLConnection c = (HttpURLConnection) new URL("http://image-bucket.example/oss/object?key="
				+ URLEncoder.encode(key, "UTF-8")).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(data);
		out.close();
		// Requires a 200 response, then closes the response stream, so the object exists before
		// the chat asks for it.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	/** The file button, "my documents" in the chooser, and the document the picker hands back. */
	private void sendDocument(Activity chat, String filename, String objectName) {
		chat.findViewById(com.velvato.common.R.id.btn_file).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView items = (ListView) chooser.findViewById(com.velvato.common.R.id.lvItems);
		// Position 0 of the chooser is the documents entry.
		items.performItemClick(null, 0, 0);
		Activity picker = screens.run(500);
		assertEquals(MyDocumentActivity.class, picker.getClass());
		assertTrue(picker.getIntent().getBooleanExtra("choose", false));
		// the row tapped in choose mode answers with the file name and the object name
		picker.setResult(Activity.RESULT_OK, new Intent().putExtra("fn", filename).putExtra("on", objectName));
		picker.finish();
		screens.run(1500);
	}

	/** The bubble of the shown message with the given text. */
	private static View bubble(Activity chat, String text) {
		// Only rows currently on screen are searched.
		ListView list = (ListView) chat.findViewById(com.velvato.common.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (contains(row, text)) {
				// Returns the row's lay_chat view, the part that takes clicks and long clicks,
				// rather than the whole row.
				return row.findViewById(com.velvato.common.R.id.lay_chat);
			}
		}
		throw new AssertionError("no message " + text);
	}

	private static boolean contains(View v, String text) {
		// The isShown check keeps a hidden TextView with the same text from matching.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aDocumentFromMyDocumentsReachesTheOtherUser() throws Exception {
		Activity chat = openChat();
		// The object is uploaded under the same name that sendDocument hands back as "on".
		upload("u1/合同.pdf", "甲方与乙方约定".getBytes(StandardCharsets.UTF_8));
		sendDocument(chat, "合同.pdf", "u1/合同.pdf");
		assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).contains("合同.pdf"));
		// The peer sees the document's file name as the message text.
		assertTrue(other.received().toString(), other.received().contains("合同.pdf"));
		// the chat's 群文档 (GroupMsgList.do t=1) lists it
		chat.findViewById(R.id.action_right).performClick();
		// The right action of the chat opens a screen whose tvFiles entry opens the group's
		// documents.
		screens.run(1000).findViewById(R.id.tvFiles).performClick();
		Activity docs = screens.run(1000);
		assertEquals(GroupDocActivity.class, docs.getClass());
		assertTrue(Screens.texts(docs).toString(), Screens.texts(docs).contains("合同.pdf"));
	}

	@Test
	public void aTextIsForwardedToAnotherChat() throws Exception {
		Activity chat = openChat();
		// The second group gets a text so it has a conversation, and conversations are reloaded so
		// the app knows it.
		String second = other.makeGroup(AppContext.getCurrentUser().getMid());
		other.say(second, "另一个会话");
		EMChatManager.getInstance().loadAllConversations();
		screens.run(500);

		// long-press the received text: copy or forward
		bubble(chat, "请把合同发给我").performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		// Item 1 of the long-press menu is the forward entry.
		shadowOf(menu).clickOnItem(1);
		Activity picker = screens.run(1500);
		assertEquals(ChatAllGroupActivity.class, picker.getClass());

		// the conversations (GroupList.do); the second one is picked and confirmed
		ListView groups = (ListView) picker.findViewById(R.id.lv_chat_forward);
		// Rows are matched by group id rather than position, since the list order is not fixed
		// here. row stays -1 if no row matches, and the assertion then fails.
		int row = -1;
		for (int i = 0; i < groups.getCount(); i++) {
			if (second.equals(((com.velvato.gstonechat.data.ChatGroupInfo) groups.getItemAtPosition(i)).getGroupId())) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		groups.performItemClick(null, row, row);
		// Confirms the forward in the dialog that picking a group opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity forwarded = screens.run(2000);
		assertEquals(ChatActivity.class, forwarded.getClass());
		assertEquals(second, forwarded.getIntent().getStringExtra("groupId"));
		assertTrue(Screens.texts(forwarded).contains("请把合同发给我"));
		// Counts the messages this user sent in the second conversation. Exactly one shows the
		// text was forwarded once, not repeated.
		int inSecond = 0;
		for (int i = 0; i < EMChatManager.getInstance().getConversation(second).getMsgCount(); i++) {
			if (EMChatManager.getInstance().getConversation(second).getMessage(i).direct == com.easemob.chat.EMMessage.Direct.SEND) {
				inSecond++;
			}
		}
		assertEquals(1, inSecond);
		// the other user gets it from me
		assertTrue(other.received().toString(), other.received().contains("请把合同发给我"));
	}

	@Test
	public void aDocumentMessageOpensAsAPage() throws Exception {
		Activity chat = openChat();
		upload("u1/协议.txt", "保密协议 第一条".getBytes(StandardCharsets.UTF_8));
		sendDocument(chat, "协议.txt", "u1/协议.txt");

		// tapping the document message opens the viewer; Convert.do makes the page, which is loaded
		bubble(chat, "协议.txt").performClick();
		// A longer wait leaves time for Convert.do to make the page and for the viewer to load it.
		Activity viewer = screens.run(3000);
		assertEquals(DocViewerActivity.class, viewer.getClass());
		DocViewer web = (DocViewer) viewer.findViewById(R.id.docViewer);
		String url = shadowOf(web).getLastLoadedUrl();
		assertNotNull(url);
		// The loaded page is a local file named after the document, with .html in place of .txt.
		assertTrue(url, url.startsWith("file://") && url.endsWith("/协议.html"));
		// Drops the scheme to read the file from disk and checks it holds the uploaded text.
		String page = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("保密协议 第一条"));
	}
}
