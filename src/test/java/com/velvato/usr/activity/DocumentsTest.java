/*
 * Walks the user's documents end to end under Robolectric, through the whole life of one file: it
 * is written to external storage, uploaded through the app's file chooser, opened as a converted
 * page, renamed, forwarded to a chat friend and deleted. Each step waits with screens.run and
 * checks the toast the app shows. The steps must run in this order, because the rename changes the
 * row name that later menu calls look for and the delete empties the list. The static helpers are
 * package-visible for other tests: asMe goes through CircleFeedTest, put writes to the object
 * store, and menu drives a row's long-press menu.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.gstonechat.widget.DocViewer;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My documents (DocList.do, Doc.do, the object store): upload, view, rename, forward to a friend, delete. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

	private final Screens screens = new Screens();

	/**
	 * Signs the POST as the logged-in user by handing it to CircleFeedTest.mine.
	 */
	static JSONObject asMe(String url, JSONObject body) throws Exception {
		return CircleFeedTest.mine("POST", url, body);
	}

	/** Stores the bytes in the bucket under the key. */
	static String put(String key, byte[] data) throws Exception {
		// The key is appended without URL-encoding, so it must already be safe in a query string.
		HttpURLConnection c = (HttpURLConnection) new URL("http://image-bucket.example/oss/object?key=" + key).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(data);
		out.close();
		// Opening the response sends the request and makes HttpURLConnection throw on an error
		// status, so a failed store fails the test; the key is returned for chaining.
		c.getInputStream().close();
		return key;
	}

	/** Long-presses the row of the document and picks from its menu: 重命名, 转发, 上传, 删除. */
	static void menu(ListView list, String name, int item) {
		// Only rows currently laid out are searched (getChildCount, not getCount), so the
		// document's row must be on screen, or the AssertionError below is thrown.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.docName)).getText().toString())) {
				row.performLongClick();
				// The long press must have opened its menu as the latest alert dialog; the item
				// index picks the entry in the menu's order.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void aDocumentIsUploadedViewedRenamedForwardedAndDeleted() throws Exception {
		ChatPeer friend = new ChatPeer("secret34");
		Activity main = CircleFeedTest.logInWithFriend(screens, friend);
		// The chooser lists this file by name, and its text is checked again in the converted page
		// later.
		Files.write(new File(Environment.getExternalStorageDirectory(), "合同.doc").toPath(), "甲方与乙方约定".getBytes(StandardCharsets.UTF_8));

		Activity docs = ProfileTest.openFromMe(screens, main, R.id.my_velvato_doc_rl);
		assertEquals(MyDocumentActivity.class, docs.getClass());
		assertTrue(Screens.texts(docs).contains("还没有文档，点此上传"));

		// upload: the file chooser opens on the phone's storage, the file is tapped
		docs.findViewById(R.id.tv_uploadDoc).performClick();
		ListView files = (ListView) screens.run(500).findViewById(R.id.ex_dialog_list);
		// Every entry is compared by name; the chooser's items must be the file-name strings for
		// the match to work.
		for (int i = 0; i < files.getCount(); i++) {
			if ("合同.doc".equals(files.getItemAtPosition(i))) {
				files.performItemClick(null, i, i);
			}
		}
		// The upload is done when the document list is back in front.
		assertEquals(docs, screens.run(2000));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) docs.findViewById(R.id.lv_document);

		// a tap opens it as a page (Convert.do)
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity viewer = screens.run(3000);
		assertEquals(DocViewerActivity.class, viewer.getClass());
		String url = shadowOf((DocViewer) viewer.findViewById(R.id.docViewer)).getLastLoadedUrl();
		assertTrue(new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8)
				.contains("甲方与乙方约定"));
		viewer.finish();
		// Running after finish brings the document list back to the front before its menu is used.
		screens.run(300);

		// rename
		menu(list, "合同.doc", 0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.et_reMarkName)).setText("租赁合同.doc");
		// The positive button sends the new name from the dialog's edit text.
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screens.run(1000);
		assertEquals("更改成功！", ShadowToast.getTextOfLatestToast());

		// forward to the friend: a chat with the document opens, the friend gets it
		menu(list, "租赁合同.doc", 1);
		Activity pick = screens.run(1000);
		assertEquals(AddressBookSelectActivity.class, pick.getClass());
		ListView contacts = (ListView) pick.findViewById(R.id.lv_address_select);
		// The friend made at login is the only contact, so row 0 is that friend.
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		Activity chat = screens.run(2000);
		assertEquals(ChatActivity.class, chat.getClass());
		// What the friend received names the document under its new name, which shows the rename
		// reached the server.
		assertTrue(friend.received().toString(), friend.received().contains("租赁合同.doc"));
		chat.finish();
		screens.run(300);

		// delete, confirmed
		menu(list, "租赁合同.doc", 3);
		// The delete confirmation is a plain dialog, so it is fetched with getLatestDialog and not
		// as an alert dialog.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		screens.run(3000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The empty-state text comes back once the only document is gone.
		assertTrue(Screens.texts(docs).contains("还没有文档，点此上传"));
	}
}
