/*
 * Publishes a tender end to end: the form on TendersReleaseActivity, an album photo uploaded to
 * the object store, the advanced options, forwarding to a phone contact, saving and publishing.
 * Before logging in, the test backs the phone's media and contacts with its own data. Album
 * answers MediaStore queries with one photo file the test writes, and a RoboCursor serves a single
 * contact whose number belongs to a ChatPeer. The static helpers take the Screens to drive.
 * Publishing needs a filled form, and forwarding needs a saved tender.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.chat.EMGroupManager;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a tender: the form, an album photo in the object store, advanced options, forward, save, publish. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TendersReleaseTest {

	private final Screens screens = new Screens();

	/** The phone's picture library: one photo in the album 相机. */
	public static class Album extends ContentProvider {
		/**
		 * Path of the photo file, set by the test before the provider is registered and returned
		 * in every row.
		 */
		static String photo;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, selection and order, and always returns one row (id, path, album 相机) in
		 * the caller's column order. MatrixCursor.addRow throws IllegalArgumentException if the
		 * caller asks for other than three columns.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { "1", photo, "相机" });
			return c;
		}
		public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are accepted but change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** Registers a new account and logs it in. */
	static void logIn(Screens screens) throws Exception {
		com.velvato.usr.Phone phone = new com.velvato.usr.Phone().register("secret12");
		screens.logIn(phone.number, "secret12");
	}

	/** Opens the publish screen with the form filled, the deadline in days (0: not picked). */
	static Activity fillForm(Screens screens, String title, int days) throws Exception {
		Activity release = screens.start(new Intent(RuntimeEnvironment.getApplication(), TendersReleaseActivity.class));
		((EditText) release.findViewById(R.id.et_release_title)).setText(title);
		((EditText) release.findViewById(R.id.et_release_task_describe)).setText("审查一份设备采购合同");
		((EditText) release.findViewById(R.id.et_release_sponsor)).setText("星河贸易有限公司");
		// 0 skips the date dialog and leaves the deadline unpicked.
		if (days != 0) {
			pickDate(screens, release, days);
		}
		return release;
	}

	/** Picks the deadline, in days from today, on the publish screen. */
	static void pickDate(Screens screens, Activity release, int days) {
		release.findViewById(R.id.ll_tender_release_date).performClick();
		Calendar day = Calendar.getInstance();
		// Adding days lets Calendar roll over the month and year: 10 days from 25 January gives 4
		// February. The month passed to updateDate is zero-based, as DatePickerDialog expects.
		day.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.run(100);
	}

	/** Saves and publishes the filled form; returns the screen that opens after it. */
	static Activity publish(Screens screens, Activity release) {
		// The bottom confirm button opens the policy dialog. Confirming it publishes, and the
		// method returns the screen in front two seconds later.
		release.findViewById(R.id.ll_bitdetails_bottom_queren).performClick();
		screens.run(1500);
		dialogWith(R.id.tv_release_policy_confirm).findViewById(R.id.tv_release_policy_confirm).performClick();
		return screens.run(2000);
	}

	/** The newest shown dialog that holds the view. */
	static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dialogs no longer showing, so an older dialog that held
		// the same view is not picked.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		// The latest toast text is added to the message to show what appeared instead of the
		// dialog.
		throw new AssertionError("no dialog holds the view; toast " + ShadowToast.getTextOfLatestToast());
	}

	/** The texts shown in a view and its children. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Depth-first, with a view's own text before its children's; empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** Opens a choice dialog of the advanced screen and confirms its second entry. */
	private void pickInDialog(Activity advance, int row, int grid, int confirm) {
		advance.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Index 1 is the second grid entry; the values read back later (律师, 北京) are the ones
		// picked here.
		Screens.clickItem((GridView) dialog.findViewById(grid), 1);
		dialog.findViewById(confirm).performClick();
		screens.run(200);
	}

	@Test
	public void aTenderWithAnAlbumPhotoIsSavedForwardedAndPublished() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File photo = new File(app.getFilesDir(), "contract.png");
		// Native graphics mode makes this bitmap compress to real PNG data, whose MD5 later names
		// the uploaded object.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF2A7BD3);
		FileOutputStream out = new FileOutputStream(photo);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Album.photo = photo.getPath();
		// Registering under MediaStore.AUTHORITY sends the picker's media queries to Album.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		ChatPeer peer = new ChatPeer("secret34");
		RoboCursor book = new RoboCursor();
		book.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key"));
		// The one contact carries the peer's phone number, so choosing it later adds the peer to
		// the chat group.
		book.setResults(new Object[][] { { 1, "王小明", peer.phone.number, "wangxiaoming" } });
		shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, book);

		logIn(screens);
		Activity release = fillForm(screens, "采购合同审查", 10);
		release.findViewById(R.id.ll_tender_release_uploadlicense).performClick();
		// The second option of the bottom dialog opens the album picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_dialog_confirm2).performClick();
		Activity pick = screens.run(1000);
		assertEquals(TestPicActivity.class, pick.getClass());
		// Bucket 0 is Album's 相机, and image 0 is the test's photo.
		Screens.clickItem((GridView) pick.findViewById(R.id.gv_test_pic_bucket), 0);
		Screens.clickItem((GridView) pick.findViewById(R.id.gv_test_pic_image), 0);
		pick.findViewById(R.id.bt_test_pic_done).performClick();
		// the picker hands its photos back to the open publish screen (single top)
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(TendersReleaseActivity.class.getName(), back.getComponent().getClassName());
		// Robolectric records the started intent but does not deliver it, so the test passes it to
		// the open screen's onNewIntent.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(release, back);
		assertEquals(release, screens.run(2000));
		// the photo's bytes are in the object store under its MD5 name
		String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(Files.readAllBytes(photo.toPath()))));
		// An ETag in the object metadata shows the upload exists.
		assertTrue(com.velvato.usr.Phone.call("GET", "http://image-bucket.example/oss/meta?key=" + md5 + ".png", null).has("ETag"));

		// advanced options: lawyers in 北京 with 5~10 years, a quoted offer
		release.findViewById(R.id.ll_tender_release_advance).performClick();
		Activity advance = screens.run(500);
		assertEquals(TendersReleaseAdvance.class, advance.getClass());
		pickInDialog(advance, R.id.ll_object_type, R.id.gv_release_type_dialog, R.id.tv_release_grade_confirm);
		pickInDialog(advance, R.id.ll_object_region, R.id.gv_release_region_dialog, R.id.tv_release_region_confirm);
		advance.findViewById(R.id.ll_release_advance_grade).performClick();
		((android.widget.RadioButton) dialogWith(R.id.rb_release_grade_two).findViewById(R.id.rb_release_grade_two)).setChecked(true);
		dialogWith(R.id.tv_release_grade_confirm).findViewById(R.id.tv_release_grade_confirm).performClick();
		((CheckBox) advance.findViewById(R.id.rb_content_offer)).setChecked(true);
		// The first six texts are label and value pairs in screen order.
		assertEquals(Arrays.asList("招标对象类型", "律师", "招标对象地区", "北京", "从业年限", "5~10年"),
				Screens.texts(advance).subList(0, 6));
		advance.findViewById(R.id.iv_tenders_release_more).performClick();
		assertEquals(release, screens.run(500));

		// forwarding needs a saved tender
		release.findViewById(R.id.ll_bitdetails_bottom_zhuanfa).performClick();
		// Before any save, forwarding is refused with 请保存成功后再转发.
		assertEquals("请保存成功后再转发", ShadowToast.getTextOfLatestToast());
		release.findViewById(R.id.ll_bitdetails_bottom_save).performClick();
		screens.run(1500);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		release.findViewById(R.id.ll_bitdetails_bottom_zhuanfa).performClick();
		// started for a result the phone book picks contacts
		Activity contacts = screens.start(shadowOf(app).getNextStartedActivity(), release);
		screens.run(1500);
		((CheckBox) Screens.row(contacts, "王小明").findViewById(R.id.item_check)).setChecked(true);
		contacts.findViewById(R.id.phone_contacts_ok_btn).performClick();
		Activity chat = screens.run(2000);
		assertEquals(ChatActivity.class, chat.getClass());
		String groupId = chat.getIntent().getStringExtra("groupId");
		// The chat's group on the server must include the peer chosen from the phone book.
		assertTrue(EMGroupManager.getInstance().getGroupFromServer(groupId).getMembers().contains(peer.mid));
		chat.finish();
		screens.run(200);

		// Publishing finishes the form and opens the tender management list, which shows the new
		// title once it has loaded.
		Activity manage = publish(screens, release);
		assertTrue(release.isFinishing());
		assertEquals(MyTendersManageActivity.class, manage.getClass());
		screens.run(1500);
		assertTrue(Screens.texts(manage).toString(), Screens.texts(manage).contains("采购合同审查"));
	}
}
