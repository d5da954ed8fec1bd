/*
 * Stand-in for the camera QR scanner: no camera can be had, so this screen decodes a picture file with zxing core.
 *
 * 替身（stand-in）：本类代替用相机扫描二维码的扫一扫页面。运行环境里没有相机，
 * 这里改为用zxing core解码一张图片文件里的二维码，结果按原页面的方式返回（RESULT_OK，extra "result"为二维码文字）。
 * 图片来源依次为：Intent的data（file:或content:的Uri）；extra "path"（文件路径）；
 * 应用缓存目录下pictures文件夹（getCacheDir()/pictures、getExternalCacheDir()/pictures）以及
 * getExternalFilesDir(Environment.DIRECTORY_PICTURES)中最新的一张图片。
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.velvato.usr.R;
import com.velvato.usr.utils.ActionBarUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 扫一扫（二维码）
 * 
 * 调用方用startActivityForResult打开，在onActivityResult中以RESULT_OK读取extra "result"（二维码文字）。
 * 找不到图片或识别不出时留在本页，可以"重新扫描"或"取消"（RESULT_CANCELED）。
 */
public class MipcaActivityCapture extends Activity implements View.OnClickListener {

	private static final String TAG = "MipcaActivityCapture";

	/** 返回的二维码文字 */
	public static final String RESULT_TEXT = "result";
	/** 要识别的图片文件路径 */
	public static final String EXTRA_PATH = "path";
	/** 缓存目录下放待识别图片的文件夹名 */
	public static final String PICTURES_DIR = "pictures";

	/** 解码前把图片缩到的最大边长 */
	private static final int MAX_SIDE = 1024;

	private ImageView ivPreview;
	private TextView tvTip;
	private Button btnRetry;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			scan();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		ActionBarUtil.setCustomBar(this, getText(R.string.acct_capture_title), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		ivPreview = (ImageView) findViewById(R.id.capture_preview_iv);
		tvTip = (TextView) findViewById(R.id.capture_tip_tv);
		btnRetry = (Button) findViewById(R.id.capture_retry_btn);
		btnRetry.setOnClickListener(this);
		findViewById(R.id.capture_cancel_tv).setOnClickListener(this);
		// 界面显示出来之后再识别
		handler.post(scanTask);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(scanTask);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_retry_btn:
			tvTip.setText(R.string.acct_capture_tip);
			btnRetry.setVisibility(View.GONE);
			handler.post(scanTask);
			break;
		case R.id.capture_cancel_tv:
			cancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 取图片并识别：成功时返回结果并关闭，否则提示并显示"重新扫描"
	 */
	private void scan() {
		if (isFinishing()) {
			return;
		}
		Bitmap bitmap = loadPicture();
		if (bitmap == null) {
			showFailure(R.string.acct_capture_not_found);
			return;
		}
		ivPreview.setImageBitmap(bitmap);
		String text = decode(bitmap);
		if (text == null) {
			showFailure(R.string.acct_capture_failed);
			return;
		}
		Intent data = new Intent();
		data.putExtra(RESULT_TEXT, text);
		setResult(RESULT_OK, data);
		finish();
	}

	private void showFailure(int textRes) {
		tvTip.setText(textRes);
		btnRetry.setVisibility(View.VISIBLE);
	}

	/**
	 * 按顺序找要识别的图片：Intent的data、extra "path"、图片文件夹中最新的一张
	 */
	private Bitmap loadPicture() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			Bitmap bitmap = "file".equals(uri.getScheme()) ? decodeFile(new File(uri.getPath()))
					: decodeUri(uri);
			if (bitmap != null) {
				return bitmap;
			}
		}
		String path = intent.getStringExtra(EXTRA_PATH);
		if (path != null) {
			Bitmap bitmap = decodeFile(new File(path));
			if (bitmap != null) {
				return bitmap;
			}
		}
		File newest = findNewestPicture(this);
		return newest == null ? null : decodeFile(newest);
	}

	/**
	 * @return 放待识别图片的文件夹（不一定存在）
	 */
	public static List<File> getPictureDirs(Context context) {
		List<File> dirs = new ArrayList<File>();
		dirs.add(new File(context.getCacheDir(), PICTURES_DIR));
		File externalCache = context.getExternalCacheDir();
		if (externalCache != null) {
			dirs.add(new File(externalCache, PICTURES_DIR));
		}
		File externalPictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (externalPictures != null) {
			dirs.add(externalPictures);
		}
		return dirs;
	}

	/**
	 * @return 图片文件夹中最后修改的一张图片，没有时返回null
	 */
	public static File findNewestPicture(Context context) {
		File newest = null;
		for (File dir : getPictureDirs(context)) {
			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (!file.isFile() || !isPicture(file.getName())) {
					continue;
				}
				if (newest == null || file.lastModified() > newest.lastModified()) {
					newest = file;
				}
			}
		}
		return newest;
	}

	private static boolean isPicture(String name) {
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				|| lower.endsWith(".bmp") || lower.endsWith(".webp") || lower.endsWith(".gif");
	}

	/**
	 * 读图片文件，大图按比例缩小
	 */
	static Bitmap decodeFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private Bitmap decodeUri(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			closeQuietly(in);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			Log.w(TAG, "cannot read " + uri, e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static int sampleSize(int width, int height) {
		int sample = 1;
		while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
			sample *= 2;
		}
		return sample;
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * 用zxing识别图片中的条码（二维码等）
	 * 
	 * @return 识别出的文字，识别不出时返回null
	 */
	public static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			reader.reset();
		}
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(
					source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
