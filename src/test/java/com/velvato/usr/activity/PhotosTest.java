/*
 * Checks two image screens with real pixels, since NATIVE graphics mode makes Bitmaps hold actual
 * image data. The first case uploads two single-colour pictures to the object store and registers
 * them as the user's certificates. It then opens the second one in the viewer, checks that both
 * colours are shown, and checks that a tap shows the 2/2 position. The second case writes an EXIF
 * rotation into a JPEG and checks that the preview returns a picture with width and height
 * swapped. Pictures are made by ProfileTest.picture and read back with ProfileTest.shownColor.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The photo viewer (certificates from the object store) and the preview that turns a photo upright. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

	private final Screens screens = new Screens();

	private static File picture(String name, int color) throws Exception {
		// 300 × 200 pixels, so a quarter turn yields 200 × 300.
		return ProfileTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 300, 200, color);
	}

	@Test
	public void aCertificateOpensInTheViewerAndATapShowsItsPlace() throws Exception {
		screens.logIn(new Phone().register("secret12").number, "secret12");
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			// nanoTime gives each picture its own key and local file name.
			String key = System.nanoTime() + ".png";
			DocumentsTest.put(key, Files.readAllBytes(picture(key, color).toPath()));
			// Each key is registered as a certificate through its own Certificate.do request.
			DocumentsTest.asMe("http://app.example/usr/Certificate.do?v=1.0.3", new JSONObject().put("co", new JSONArray().put(key)));
		}
		Activity certs = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyCertificateActivity.class));
		screens.run(1500);
		GridView grid = (GridView) certs.findViewById(R.id.gv_cer);
		// Position 1 is the second certificate, and the pager must open on that same index.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Activity viewer = screens.run(2000);
		assertEquals(PhotoViewerActivity.class, viewer.getClass());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vpGallery);
		assertEquals(1, pager.getCurrentItem());
		Set<Integer> shown = new HashSet<Integer>();
		// With the default offscreen limit of one page, the pager has built both pages around item
		// 1 of 2, so both colours must appear among its children.
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown.add(ProfileTest.shownColor((ImageView) pager.getChildAt(i).findViewById(R.id.item_photo)));
		}
		assertTrue(shown.toString(), shown.contains(Color.RED) && shown.contains(Color.BLUE));

		// a tap on the photo shows the bar with its place
		ImageView photo = (ImageView) pager.getChildAt(1).findViewById(R.id.item_photo);
		// A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
		screens.run(1000);
		// The bar's title shows the position as current/total: index 1 of two photos gives 2/2.
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.action_title)).getText().toString());
	}

	@Test
	public void aPhotoTakenSidewaysIsTurnedUprightByThePreview() throws Exception {
		// the camera wrote a JPEG marked "turn 90°"
		File photo = picture("camera.jpg", Color.GREEN);
		ExifInterface exif = new ExifInterface(photo.getPath());
		// Only the orientation tag changes; the stored pixels stay 300 wide and 200 high.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		// nothing in the tree starts it: started as its code expects
		Activity preview = screens.start(new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
				.putExtra(PreviewActivity.PHOTO_LOCAL_PATH, photo.getPath()));
		screens.run(1000);
		preview.findViewById(R.id.activity_preview_title_right_tv).performClick();
		// The right title button ends the preview with RESULT_OK and a result intent carrying the
		// path of the picture it wrote.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the dimensions, with no bitmap allocated.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shadowOf(preview).getResultIntent().getStringExtra(PreviewActivity.PHOTO_LOCAL_PATH), size);
		// Width 200 and height 300 show the written picture was actually rotated, not merely
		// tagged.
		assertEquals(200, size.outWidth);
		assertEquals(300, size.outHeight);
	}
}
