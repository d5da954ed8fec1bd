/*
 * Checks two refusals. The one-field editor will not return a blank name, and the document rename
 * dialog will not accept an empty name. The editor case needs no login. The document case logs in
 * a fresh account, uploads a small text file to the object store and registers it through Doc.do
 * before opening the document list.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the profile and document screens refuse. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	private static final String DOC = "https://app.example/usr/Doc.do?v=1.0.3";
	private final Screens screens = new Screens();

	/** Logs a new account in; the first answers in a fresh sandbox may take a while. */
	private void login() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		// Up to five extra 1 s runs wait for MainActivity to reach the front; after that the
		// assert fails.
		for (int i = 0; i < 5 && !(main instanceof MainActivity); i++) {
			main = screens.run(1000);
		}
		assertEquals(MainActivity.class, main.getClass());
	}

	@Test
	public void anEmptyNameIsRefusedByTheFieldEditor() throws Exception {
		// nothing in the tree starts the one-field editor: started as its code expects, flag 4 the name
		Activity edit = screens.start(new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
				.putExtra("flag", 4).putExtra("contant", "  "));
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		screens.run(200);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.edit_info_contatn_et)).setText(" 张明 ");
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The returned name is trimmed: " 张明 " comes back as "张明".
		assertEquals("张明", shadowOf(edit).getResultIntent().getStringExtra("info"));
	}

	@Test
	public void anEmptyDocumentNameIsRefused() throws Exception {
		login();
		String key = System.nanoTime() + ".txt";
		// The document body is stored as UTF-8 bytes under a nanoTime key.
		DocumentsTest.put(key, "条款".getBytes("UTF-8"));
		DocumentsTest.asMe(DOC, new JSONObject().put("dn", "协议.txt").put("on", key));
		Activity docs = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyDocumentActivity.class));
		screens.run(1000);
		// Menu item 0 on the 协议.txt row opens the rename dialog read just below.
		DocumentsTest.menu((ListView) docs.findViewById(R.id.lv_document), "协议.txt", 0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.et_reMarkName)).setText("");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screens.run(500);
		assertEquals("请输入备注名称", ShadowToast.getTextOfLatestToast());
		// The refused rename leaves the old name listed.
		assertTrue(Screens.texts(docs).contains("协议.txt"));
	}
}
