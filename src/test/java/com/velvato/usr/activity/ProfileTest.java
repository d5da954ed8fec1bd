package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velvato.common.context.AppContext;
import com.velvato.common.storage.ExternalFileStorage;
import com.velvato.common.utils.ImageCache;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My card (UserInfo.do, ModifyInfo.do) and a new avatar picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	private final Screens screens = new Screens();

	/** A picture of one colour (JPEG for a .jpg name, else PNG), as a photo app writes it. */
	static File picture(File file, int width, int height, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		return file;
	}

	/** The colour in the middle of the shown picture, each channel rounded to 0 or 255 (JPEG drifts). */
	static int shownColor(ImageView view) {
		Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Back in front: paused and resumed, as when the screen above it closes. */
	/** Opens a row of the main screen's 我 tab; returns the screen that opens. */
	static Activity openFromMe(Screens screens, Activity main, int row) {
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(300);
		main.findViewById(row).performClick();
		return screens.run(1000);
	}

	/** The editor's 上传头像, the album's photo picked; returns the crop app's request. */
	private static Intent pickForCrop(Activity edit, File photo) {
		edit.findViewById(R.id.btn_up_pic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		return crop;
	}

	static void backTo(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
	}

	@Test
	public void theCardIsEditedAndTheNewAvatarIsWhatOtherScreensShow() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		Activity card = openFromMe(screens, main, R.id.my_velvato_card_rl);
		assertEquals(MyCardActivity.class, card.getClass());

		// the avatar opens the editor
		card.findViewById(R.id.u_card_icon).performClick();
		Activity edit = screens.run(1000);
		assertEquals(EditMyCardActivity.class, edit.getClass());
		((EditText) edit.findViewById(R.id.et_card_Name)).setText("张明");
		((EditText) edit.findViewById(R.id.et_card_Company)).setText("明达律师事务所");
		((EditText) edit.findViewById(R.id.et_card_Email)).setText("zm@mingda.example");
		edit.findViewById(R.id.btn_save_cardInfo).performClick();
		assertEquals(card, screens.run(1500));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		backTo(card);
		screens.run(1000);
		assertTrue(Screens.texts(card).containsAll(Arrays.asList("张明", "明达律师事务所", "zm@mingda.example")));
		card.finish();
		screens.run(300);

		// a new avatar from the "my" tab: the album and the crop app answer
		main.findViewById(R.id.my_velvato_layout_avatar).performClick();
		edit = screens.run(1000);
		File photo = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"), 400, 300, Color.RED);
		// a crop app that writes no picture: nothing is uploaded, and the editor says so
		shadowOf(edit).receiveResult(pickForCrop(edit, photo), Activity.RESULT_OK, new Intent());
		screens.run(500);
		assertEquals("上传失败！", ShadowToast.getTextOfLatestToast());
		Intent crop = pickForCrop(edit, photo);
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 300, Color.RED);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		screens.run(1500);

		// the avatar tapped opens in the photo viewer
		edit.findViewById(R.id.user_icon).performClick();
		Activity viewer = screens.run(1500);
		assertEquals(PhotoViewerActivity.class, viewer.getClass());
		assertEquals(Color.RED, shownColor((ImageView) viewer.findViewById(R.id.item_photo)));
		viewer.finish();
		edit.finish();
		screens.run(300);
		backTo(main);
		screens.run(1000);
		assertEquals(Color.RED, shownColor((ImageView) main.findViewById(R.id.my_velvato_image_user)));

		// without the local copies the card downloads the uploaded picture
		for (File f : ExternalFileStorage.getAvatarFolder(RuntimeEnvironment.getApplication()).listFiles()) {
			f.delete();
		}
		ImageCache.getInstance().evictAll();
		main.findViewById(R.id.my_velvato_card_rl).performClick();
		card = screens.run(1500);
		assertEquals(Color.RED, shownColor((ImageView) card.findViewById(R.id.u_card_icon)));

		// the older card screen, which nothing starts, started as a user's page is (uid)
		Activity others = screens.start(new Intent(RuntimeEnvironment.getApplication(), OthersCardActivity.class)
				.putExtra("uid", AppContext.getCurrentUser().getUid()));
		screens.run(1500);
		assertEquals(Color.RED, shownColor((ImageView) others.findViewById(R.id.u_card_icon)));
	}
}
