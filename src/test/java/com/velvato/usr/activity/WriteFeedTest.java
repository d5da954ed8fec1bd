/*
 * Tests writing a feed from the circle tab. A picture is picked through a gallery result supplied
 * by hand, removed with the minus tile, and then a second picture is picked and published with
 * text. The feed is read back from the feed list service, and its picture is fetched from the
 * object store by name. Finally the write screen is opened from one's own circle, and it must
 * return to that circle with the new feed shown.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Writing a feed with a picture from the circle tab: the picture tiles, then the feed in the list. */
@RunWith(RobolectricTestRunner.class)
public class WriteFeedTest {

	private final Screens screens = new Screens();

	/** Logs a new account in and opens 写动态 from the circle tab. */
	static Activity openWrite(Screens screens) throws Exception {
		// A newly registered account is used, so the first entry of its feed list is the feed
		// written here.
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		main.findViewById(R.id.main_tab_circle).performClick();
		screens.run(1000);
		main.findViewById(R.id.tv_circle_header_write).performClick();
		return screens.run(500);
	}

	private static void tap(GridView grid, int tile) {
		// Tiles are reached through the grid's child views, so a tile number is its position among
		// the laid-out children.
		grid.getChildAt(tile).findViewById(R.id.item_write_news_picture_iv).performClick();
	}

	/** Taps the add tile and answers the gallery with a picture file. */
	private void pick(Activity write, GridView grid, int addTile, String bytes) throws Exception {
		tap(grid, addTile);
		// The tap must have started a pick intent, whose result is then delivered by hand.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The name includes the text's length, 13 for "first picture" and 14 for "second picture",
		// so the two files stay apart.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + bytes.length() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// The file holds the text's UTF-8 bytes, not an image, so the object store must later
		// return exactly this text.
		out.write(bytes.getBytes("UTF-8"));
		out.close();
		// Delivers RESULT_OK with the file's Uri to the screen that asked for the pick.
		shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		screens.run(200);
	}

	@Test
	public void aPictureIsAddedRemovedAndPublishedWithTheText() throws Exception {
		Activity write = openWrite(screens);
		assertEquals(WriteFeedActivity.class, write.getClass());
		GridView grid = (GridView) write.findViewById(R.id.write_feed_picture_gv);
		// At the start only the add tile is shown.
		assertEquals(1, grid.getAdapter().getCount());

		// a picture, then the add and minus tiles; minus turns on deleting, a tap deletes
		pick(write, grid, 0, "first picture");
		// The picture, the add tile and the minus tile make three, with minus at position 2.
		assertEquals(3, grid.getAdapter().getCount());
		tap(grid, 2);
		screens.run(200);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.item_write_news_picture_delete_iv).getVisibility());
		// In delete mode a tap on the picture removes it, leaving only the add tile.
		tap(grid, 0);
		screens.run(200);
		assertEquals(1, grid.getAdapter().getCount());

		pick(write, grid, 0, "second picture");
		((EditText) write.findViewById(R.id.write_feed_et)).setText("事务所的新办公室");
		write.findViewById(com.velvato.common.R.id.gstone_base_right_iv).performClick();
		Activity main = screens.run(2000);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(write.isFinishing());
		assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("事务所的新办公室"));

		JSONObject list = CircleFeedTest.mine("GET", CircleFeedTest.SERVER + "FeedList.do?v=1.0.3&u="
				+ AppContext.getCurrentUser().getMid(), null);
		// s holds the feeds, and il holds the picture names of the first feed. There is only one
		// name, since the first picture was removed.
		JSONArray pictures = list.getJSONArray("s").getJSONObject(0).getJSONArray("il");
		assertEquals(1, pictures.length());
		// the picture is on the object store under that name
		java.io.InputStream in = new java.net.URL("http://image-bucket.example/" + pictures.getString(0)).openStream();
		// The \A delimiter makes the Scanner return the whole stream as one token.
		assertEquals("second picture", new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
		// from one's own circle (a tap on the feed) the request is the circle's own 109, and its list refreshes
		CircleFeedTest.clickRow(main, "事务所的新办公室");
		Activity circle = screens.run(1500);
		assertEquals(MyVelvaToCircleActivity.class, circle.getClass());
		circle.findViewById(R.id.tv_circle_header_write).performClick();
		// Peeking checks the request code while leaving the intent in place for the screen that
		// opens next.
		assertEquals(109, shadowOf(circle).peekNextStartedActivityForResult().requestCode);
		Activity again = screens.run(500);
		((EditText) again.findViewById(R.id.write_feed_et)).setText("今天开庭");
		again.findViewById(com.velvato.common.R.id.gstone_base_right_iv).performClick();
		// Written from the circle, the screen returns to the circle instead of the main screen,
		// and the circle's list shows the new text.
		assertEquals(circle, screens.run(2000));
		assertTrue(Screens.texts(circle).toString(), Screens.texts(circle).contains("今天开庭"));
	}
}
