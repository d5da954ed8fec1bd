package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.utils.IntentUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** My certificates (Certificate.do, CertList.do): added from the album and the camera, deleted, sent to a chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificatesTest {

	private final Screens screens = new Screens();

	private static View popupButton(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A picture put in the phone's media store, as the album hands it back. */
	static Uri albumPicture(String name, int color) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		ProfileTest.picture(new File(c.getString(0)), 600, 400, color);
		c.close();
		return uri;
	}

	@Test
	public void certificatesAreAddedDeletedAndSentToAChat() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(300);
		main.findViewById(R.id.my_velvato_certificate_rl).performClick();
		Activity certs = screens.run(1000);
		assertEquals(MyCertificateActivity.class, certs.getClass());
		assertTrue(Screens.texts(certs).contains("还没有证书，点“添加”拍照或从相册选择"));
		GridView grid = (GridView) certs.findViewById(R.id.gv_cer);

		// from the album
		certs.findViewById(R.id.tv_add_certificate).performClick();
		popupButton(R.id.item_popupwindows_Photo).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(certs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(albumPicture("licence.png", Color.GREEN)));
		screens.run(2000);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());

		// from the camera: the photo is written where the screen asked
		certs.findViewById(R.id.tv_add_certificate).performClick();
		popupButton(R.id.item_popupwindows_camera).performClick();
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ProfileTest.picture(new File(out.getPath()), 400, 300, Color.BLUE);
		shadowOf(certs).receiveResult(capture, Activity.RESULT_OK, null);
		screens.run(2000);
		assertEquals(2, grid.getAdapter().getCount());

		// 选择, tick the first, 删除: the server keeps one
		certs.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		certs.findViewById(R.id.tv_delete_certificate).performClick();
		screens.run(1000);
		assertEquals(1, grid.getAdapter().getCount());
		certs.finish();
		screens.run(300);

		// a chat's file button, 我的证书, the certificate tapped: the other user gets its picture
		ChatPeer other = new ChatPeer("secret34");
		String groupId = other.makeGroup(AppContext.getCurrentUser().getMid());
		EMChatManager.getInstance().loadAllConversations();
		IntentUtils.goGroupChatActivity(main, groupId);
		Activity chat = screens.run(1500);
		assertEquals(ChatActivity.class, chat.getClass());
		chat.findViewById(com.velvato.common.R.id.btn_file).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		((ListView) chooser.findViewById(com.velvato.common.R.id.lvItems)).performItemClick(null, 1, 1);
		Activity choose = screens.run(1500);
		assertEquals(MyCertificateActivity.class, choose.getClass());
		GridView chooseGrid = (GridView) choose.findViewById(R.id.gv_cer);
		assertEquals(1, chooseGrid.getAdapter().getCount());
		chooseGrid.performItemClick(chooseGrid.getChildAt(0), 0, 0);
		assertEquals(chat, screens.run(2000));
		// the camera's picture, the only one of the certificate left
		java.util.List<String> objects = ((com.velvato.usr.data.MyCertificateInfo) chooseGrid.getAdapter().getItem(0)).getCertificate_object_list();
		assertEquals(1, objects.size());
		String sent = objects.get(0);
		assertTrue(sent, sent.endsWith(".jpg"));
		assertTrue(other.received().toString(), other.received().contains(sent));
	}
}
