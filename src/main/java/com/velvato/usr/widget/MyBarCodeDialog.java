/*
 * Dialog showing the logged-in user's avatar, name and a QR code that encodes a scan URL carrying
 * the user's uri, plus an avatar image in a separate centre view. onCreate sets up the window and
 * layout, initview binds the views, and initData fills them. initData generates the QR bitmap,
 * then starts an asynchronous avatar load for the centre view. With no logged-in user, the dialog
 * dismisses itself and shows a toast instead. The context must be an Activity, because it is cast
 * for avatar loading and for posting back to the UI thread.
 */
package com.velvato.usr.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.utils.Utility;

import java.util.Hashtable;

public class MyBarCodeDialog extends Dialog implements View.OnClickListener {
	private final String TAG = "MyBarCodeDialog";

	private Context context;

	private CircleImageView mCiv;
	private TextView mNameTv;
	private ImageView mCloseIv;
	private ImageView mBarcodeIv;
	private ImageView mBarcodeCenterIv;
	private TextView mDescriptionTv;

	private AppUser user;

	public MyBarCodeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyBarCodeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MyBarCodeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				R.drawable.shape_rounded_miaobian);
		setContentView(R.layout.dialog_my_barcode);
		initview();
	}

	private void initview() {
		mCiv = (CircleImageView) findViewById(R.id.dialog_my_barcode_portrait_civ);
		mNameTv = (TextView) findViewById(R.id.dialog_my_barcode_salutation_tv);
		mCloseIv = (ImageView) findViewById(R.id.dialog_my_barcode_close_iv);
		mBarcodeIv = (ImageView) findViewById(R.id.dialog_my_barcode_code_iv);
		mBarcodeCenterIv = (ImageView) findViewById(R.id.dialog_my_barcode_code_center_iv);
		mDescriptionTv = (TextView) findViewById(R.id.dialog_my_barcode_code_description_tv);

		mCloseIv.setOnClickListener(this);
		initData();
	}

	private void initData() {
		try {
			if (AppContext.isLogined()) {
				user = AppContext.getCurrentUser();
				LogUtil.i(TAG, "user: " + user.toString());
				String mid = user.getUri();
				Utility.setAvatar((Activity) context, mid + ".png", mCiv,
						R.drawable.default_avatar);
				String name = user.getName();
				// Appending "" turns a null name into the text "null" instead of passing null to
				// the view.
				mNameTv.setText(name + "");
				generateQRImage();
			} else {
				dismiss();
				ToastUtils.makeText(getContext(), "请重新登录");
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private void generateQRImage() throws WriterException {
		// The QR payload is the configured scan URL with the user's uri appended as the su query
		// parameter.
		String content = Config.getScanBarcodeUrl() + "&su=" + user.getUri();
		int WIDTH = 500;
		int HEIGHT = 500;
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Level H is the highest QR error-correction level, so the code can still be read when
		// part of it is covered.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(content,
					BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			// Pixels are stored row by row: with width 500, module (x=3, y=2) goes to index
			// 2*500+3 = 1003. Set modules become opaque black and the rest fully transparent.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0x00000000;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, 480, 480);
			mBarcodeIv.setImageBitmap(bitmap);
			getCenterBitmap();
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
		float left = (bmp2.getHeight() - bmp1.getHeight()) / 2;
		float top = (bmp2.getWidth() - bmp1.getWidth()) / 2;
		Bitmap bmOverlay = bmp2;
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, left, top, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmOverlay;
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is registered with this listener in initview, so any other view is
		// ignored.
		if (v == mCloseIv) {
			dismiss();
		}
	}

	/**
	 * Loads the user's avatar asynchronously for the centre of the code.
	 */
	private void getCenterBitmap() {
		final AvatarLoader avatarLoader = new AvatarLoader();
		try {
			avatarLoader.loadAvatar(context, user.getUri() + ".png",
					new IBitmapCallback() {
						@Override
						public void OnSuccess(String objectKey, final Bitmap bmp) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mBarcodeCenterIv.setImageBitmap(bmp);
								}
							});
						}

						// On failure the centre image is left as the layout set it.
						@Override
						public void OnFailure(String objectKey) {
						}
					});
		} catch (OSSException e) {
			e.printStackTrace();
		}
	}
}
