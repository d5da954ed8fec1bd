/*
 * Adds certificates to MyCertificateActivity from the album and from the camera, deletes one, and
 * sends the remaining one into a group chat. For each add, the test writes a picture where the
 * screen will look for it and answers the screen's started intent with receiveResult. The grid's
 * adapter count is checked after each step. The same grid screen is then reached again in choose
 * mode from a chat's file button, and tapping a certificate sends it to a ChatPeer. The test runs
 * with Robolectric's native graphics mode.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.data.MyCertificateInfo;
import com.velvato.usr.utils.IntentUtils;

import java.io.File;
import java.util.List;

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

	/** Taps 添加 and one of the popup's buttons; returns the intent the screen starts. */
	private static Intent add(Activity certs, int button) {
		certs.findViewById(R.id.tv_add_certificate).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return ProfileTest.nextStarted();
	}

	@Test
	public void certificatesAreAddedDeletedAndSentToAChat() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		Activity certs = ProfileTest.openFromMe(screens, main, R.id.my_velvato_certificate_rl);
		assertEquals(MyCertificateActivity.class, certs.getClass());
		assertTrue(Screens.texts(certs).contains("还没有证书，点“添加”拍照或从相册选择"));
		GridView grid = (GridView) certs.findViewById(R.id.gv_cer);

		// from the album: a picture in the phone's media store
		Intent pick = add(certs, R.id.item_popupwindows_Photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "licence.png");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Inserting an entry into the media store and reading back its DATA column gives the file
		// path the store assigned. The picture is then written there, so a real file lies behind
		// the uri handed back.
		Uri album = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = resolver.query(album, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		ProfileTest.picture(new File(c.getString(0)), 600, 400, Color.GREEN);
		// The album answer carries the media store uri as its data.
		shadowOf(certs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(album));
		screens.run(2000);
		assertEquals(1, grid.getAdapter().getCount());

		// from the camera: the photo is written where the screen asked
		Intent capture = add(certs, R.id.item_popupwindows_camera);
		// For the camera the picture goes to the path of the EXTRA_OUTPUT uri the screen put in
		// its intent, and the result carries no data.
		ProfileTest.picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300, Color.BLUE);
		shadowOf(certs).receiveResult(capture, Activity.RESULT_OK, null);
		screens.run(2000);
		assertEquals(2, grid.getAdapter().getCount());

		// 选择, tick the first, 删除
		certs.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		// Position 0 is the album picture: after deleting it, the only certificate left is the
		// camera's .jpg, as checked at the end.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		certs.findViewById(R.id.tv_delete_certificate).performClick();
		screens.run(1000);
		assertEquals(1, grid.getAdapter().getCount());
		// Closes the screen so the chat flow below opens its own copy.
		certs.finish();

		// a chat's file button, 我的证书, the certificate tapped: the other user gets its picture
		ChatPeer other = new ChatPeer("secret34");
		String groupId = other.makeGroup(AppContext.getCurrentUser().getMid());
		// Loads conversations so the app knows the group the peer has just made.
		EMChatManager.getInstance().loadAllConversations();
		IntentUtils.goGroupChatActivity(main, groupId);
		Activity chat = screens.run(1500);
		chat.findViewById(com.velvato.common.R.id.btn_file).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(com.velvato.common.R.id.lvItems)).performItemClick(null, 1, 1);
		Activity choose = screens.run(1500);
		assertEquals(MyCertificateActivity.class, choose.getClass());
		grid = (GridView) choose.findViewById(R.id.gv_cer);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Tapping a certificate in choose mode returns to the chat.
		assertEquals(chat, screens.run(2000));
		// the camera's picture, the only one of the certificate left
		List<String> objects = ((MyCertificateInfo) grid.getAdapter().getItem(0)).getCertificate_object_list();
		assertEquals(1, objects.size());
		assertTrue(objects.get(0).endsWith(".jpg"));
		assertTrue(other.received().toString(), other.received().contains(objects.get(0)));
	}
}
