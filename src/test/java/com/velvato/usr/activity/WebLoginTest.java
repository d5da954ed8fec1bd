/*
 * Tests logging a web page in by scanning. The test gets a session id si from the web endpoint,
 * draws it as a QR code into the scan pictures directory, and taps the scan action on the
 * documents screen. The confirm screen that follows must already have marked the session scanned.
 * Its confirm button must then mark the session confirmed with the app user's uid.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap pixels and PNG compression real, so the saved picture holds an
 * actual code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebLoginTest {

	private final Screens screens = new Screens();

	/** The web page's QR code, as the (stand-in) camera would see it. */
	private static void photographQr(String text) throws Exception {
		// Encodes the text into a 240 × 240 matrix. Each set cell becomes a black pixel and every
		// other cell a white one.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		// The picture goes under the cache directory, in the folder named by
		// MipcaActivityCapture.PICTURES_DIR, as qr.png. mkdirs creates that folder if it is
		// missing.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), MipcaActivityCapture.PICTURES_DIR);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "qr.png"));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void scanningTheWebPagesCodeLogsThatPageIn() throws Exception {
		Phone phone = new Phone().register("secret12");
		screens.logIn(phone.number, "secret12");

		String si = Phone.call("GET", "http://www.app.example/standin/web/session", null).getString("si");
		photographQr(si);
		Activity docs = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyDocumentActivity.class));
		docs.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		Activity confirm = screens.run(2000);
		assertEquals(LoginWebActivity.class, confirm.getClass());
		// Scanning alone changes the state only to scanned. The page is not logged in until the
		// confirm.
		assertEquals("scanned", state(si).getString("state"));

		confirm.findViewById(R.id.login_web_confirm_btn).performClick();
		screens.run(2000);
		JSONObject page = state(si);
		assertEquals("confirmed", page.getString("state"));
		assertEquals(AppContext.getCurrentUser().getUid(), page.getInt("uid"));
	}

	private static JSONObject state(String si) throws Exception {
		return Phone.call("GET", "http://www.app.example/standin/web/state?si=" + si, null);
	}
}
