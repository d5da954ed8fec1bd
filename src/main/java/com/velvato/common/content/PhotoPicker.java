/*
 * Starts the system screens for picking, cropping and taking photos, and writes their output to
 * two fixed files in the external cache directory. A pick returns with PHOTO_PICK_REQUEST; the
 * caller then passes the picked Uri to startZoom, which writes a square crop to the crop file and
 * returns with PHOTO_ZOOM_REQUEST. startCapture writes a full-size photo to the photo file and
 * returns with PHOTO_CAPTURE_REQUEST. The file names are fixed, so each new capture or crop
 * replaces the one before it.
 */
package com.velvato.common.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.velvato.common.storage.LocalBitmap;
import com.velvato.common.utils.SysUtils;

import java.io.File;

public class PhotoPicker {

	/**
	 * 缓存文件路径
	 */
	private final static String PHOTO_NAME = "tmp_photo.jpg";
	private final static String PHOTO_RECT_NAME = "tmp_photo_crop.jpg";

	/**
	 * Returns the same file that getCachePhotoUri points to, as a path, for code that reads the
	 * captured photo directly.
	 */
	public static String getCachePhotoPath(Context context) {
		File dir = context.getExternalCacheDir();
		File file = new File(dir, PHOTO_NAME);
		return file.getPath();
	}

	public static Uri getCachePhotoUri(Context context) {
		File dir = context.getExternalCacheDir();
		File file = new File(dir, PHOTO_NAME);
		return Uri.fromFile(file);
	}

	/**
	 * Crop output goes to a separate file, so cropping never writes over the captured photo.
	 */
	public static Uri getCacheRectPhotoUri(Context context) {
		File dir = context.getExternalCacheDir();
		File file = new File(dir, PHOTO_RECT_NAME);
		return Uri.fromFile(file);
	}

	/**
	 * 从系统相册选取图片并裁剪
	 */
	public static final int PHOTO_PICK_REQUEST = 1001;
	public static final int PHOTO_ZOOM_REQUEST = 1002;

	public static void startPick(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, PHOTO_PICK_REQUEST);
	}

	/**
	 * The result comes back to this activity's onActivityResult with PHOTO_ZOOM_REQUEST.
	 */
	public static void startZoom(Activity activity, Uri uri) {
		// 计算图片裁剪比例
		Rect r = SysUtils.getWindowRect(activity);
		Rect bmpRect = LocalBitmap.getBitmapRect(activity, uri);

		// The output side is the smallest of the screen and image sides. With a 1080x1920 window
		// and an 800x600 image: min(1080, 1920) = 1080, then min(1080, min(800, 600)) = 600, so
		// the crop is 600x600.
		int outwidth = Math.min(r.width(), r.height());
		outwidth = Math.min(outwidth, Math.min(bmpRect.width(), bmpRect.height()));

		Uri imgUri = getCacheRectPhotoUri(activity);
		// This action and its extras are only honoured by an app that handles the camera crop
		// action.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The cropped image is written to the crop cache file, not returned in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		// A 1:1 aspect ratio, together with equal outputX and outputY, keeps the crop square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outwidth);
		intent.putExtra("outputY", outwidth);

		activity.startActivityForResult(intent, PHOTO_ZOOM_REQUEST);
	}

	/**
	 * The result goes to the fragment's own onActivityResult rather than the host activity's.
	 */
	public static void startPick(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		fragment.startActivityForResult(intent, PHOTO_PICK_REQUEST);
	}

	/**
	 * Uses getActivity() for the window size, the image size and the cache directory, so the
	 * fragment must be attached when this is called.
	 */
	public static void startZoom(Fragment fragment, Uri uri) {
		// 计算图片裁剪比例
		Rect r = SysUtils.getWindowRect(fragment.getActivity());
		Rect bmpRect = LocalBitmap.getBitmapRect(fragment.getActivity(), uri);

		int outwidth = Math.min(r.width(), r.height());
		outwidth = Math.min(outwidth, Math.min(bmpRect.width(), bmpRect.height()));

		Uri imgUri = getCacheRectPhotoUri(fragment.getActivity());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outwidth);
		intent.putExtra("outputY", outwidth);

		fragment.startActivityForResult(intent, PHOTO_ZOOM_REQUEST);
	}

	/**
	 * 从相机拍摄得到图片(不裁剪)
	 */
	public static final int PHOTO_CAPTURE_REQUEST = 1000;

	/**
	 * The camera writes the full image to the photo cache file, so the caller reads it from
	 * getCachePhotoPath or getCachePhotoUri after PHOTO_CAPTURE_REQUEST.
	 */
	public static void startCapture(Activity activity) {
		Uri imgUri = getCachePhotoUri(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		activity.startActivityForResult(intent, PHOTO_CAPTURE_REQUEST);
	}

	public static void startCapture(Fragment fragment) {
		Uri imgUri = getCachePhotoUri(fragment.getActivity());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		fragment.startActivityForResult(intent, PHOTO_CAPTURE_REQUEST);
	}
}
