/*
 * Static bitmap helpers for the avatar code: reading EXIF rotation, decoding images downsampled to
 * a size bound, rotating, scaling, and encoding to bytes or files. Both getSuitableBitmap
 * overloads decode twice, first for bounds only and then with an inSampleSize. The compress format
 * is chosen from the filename extension, so saving and uploading follow one naming rule.
 */
package com.velvato.common.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public final class LocalBitmap {
	/**
	 * Pixels by which a computed scaled dimension may exceed its bound before an extra
	 * createScaledBitmap is done.
	 */
	private static final int tolerance = 500;
	/**
	 * Resolves the content Uri to a file path through MediaStore and reads its EXIF tag. Any
	 * failure, such as a missing DATA column or file, yields 0, and orientations other than the
	 * three rotations, mirrored ones included, also yield 0.
	 */
	public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
		int rotate = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(getImageFilename(context, imageUri));

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotate;
	}

	/**
	 * 按文件路径读取EXIF方向：0、90、180或270，读取失败为0
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 把图片以PNG保存到指定路径
	 * @return 是否保存成功
	 */
	public static boolean saveBmpToPath(Bitmap bmp, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stretches to exactly width by height; the aspect ratio is not preserved.
	 */
	public static Bitmap resizeBitmap(Context context, Bitmap bmp, int width, int height){
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
	
	/**
	 * Returns a new bitmap; for 90 or 270 degrees its width and height are swapped relative to the
	 * input.
	 */
	public static Bitmap rotateBitmap(Context context, Bitmap bmp, int rotate) {
		Matrix m = new Matrix();
		m.setRotate(rotate);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}
	
	/**
	 * First pass reads only the dimensions; the second decodes with the chosen sample size.
	 */
	public static Bitmap getSuitableBitmap(Context context, byte[] data,
			int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// Swaps the bounds when the image and the bounds differ in orientation, e.g. a 2000x3000
		// image with bounds 720x480 uses 480x720. Equal bounds such as 720x720 make the swap a
		// no-op.
		if ((opts.outWidth > opts.outHeight) != (maxWidth > maxHeight)) {
			maxWidth ^= maxHeight;
			maxHeight ^= maxWidth;
			maxWidth ^= maxHeight;
		}

		// Rounding up makes any overshoot count, e.g. a 3000x2000 image with 720x720 bounds gives
		// hratio ceil(2.78)=3 and wratio ceil(4.17)=5.
		int hratio = (int) Math.ceil(opts.outHeight / (float) maxHeight);
		int wratio = (int) Math.ceil(opts.outWidth / (float) maxWidth);

		boolean useScaled = false;
		int scaledWidth = 0, scaledHeight = 0;
		// An image already within both bounds is decoded at full size with no sampling.
		if (hratio > 1 || wratio > 1) {
			// The larger ratio wins: in the example wratio 5 is used, with scaledWidth 720 and
			// scaledHeight ceil(2000*0.24)=480.
			if (hratio > wratio) {
				opts.inSampleSize = hratio;
				scaledHeight = maxHeight;
				double rate = (float) maxHeight / opts.outHeight;
				scaledWidth = (int) Math.ceil((opts.outWidth * rate));
			} else {
				opts.inSampleSize = wratio;
				scaledWidth = maxWidth;
				double rate = (float) maxWidth / opts.outWidth;
				scaledHeight = (int) Math.ceil((opts.outHeight * rate));
			}

			// The extra scale runs only when the computed size exceeds its bound by more than 500
			// px. Otherwise the sampled bitmap is returned as decoded, and the decoder rounds
			// inSampleSize down to a power of two, so the example decodes at 1/4 to 750x500, above
			// the bound.
			if ((scaledWidth - maxWidth) > tolerance
					|| (scaledHeight - maxHeight) > tolerance) {
				useScaled = true;
			}
		}

		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (useScaled) {
			bmp = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
		}

		return bmp;
	}

	/**
	 * Same sizing as the byte-array overload; the Uri is opened twice because the bounds pass
	 * consumes the first stream.
	 */
	public static Bitmap getSuitableBitmap(Context context, Uri uri,
			int maxWidth, int maxHeight) throws IOException {
		ContentResolver resolver = context.getContentResolver();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(resolver.openInputStream(uri),
				null,
				opts);
		if ((opts.outWidth > opts.outHeight) != (maxWidth > maxHeight)) {
			maxWidth ^= maxHeight;
			maxHeight ^= maxWidth;
			maxWidth ^= maxHeight;
		}

		int hratio = (int) Math.ceil(opts.outHeight / (float) maxHeight);
		int wratio = (int) Math.ceil(opts.outWidth / (float) maxWidth);

		boolean useScaled = false;
		int scaledWidth = 0, scaledHeight = 0;
		if (hratio > 1 || wratio > 1) {
			if (hratio > wratio) {
				opts.inSampleSize = hratio;
				scaledHeight = maxHeight;
				double rate = (float) maxHeight / opts.outHeight;
				scaledWidth = (int) Math.ceil((opts.outWidth * rate));
			} else {
				opts.inSampleSize = wratio;
				scaledWidth = maxWidth;
				double rate = (float) maxWidth / opts.outWidth;
				scaledHeight = (int) Math.ceil((opts.outHeight * rate));
			}

			if ((scaledWidth - maxWidth) > tolerance
					|| (scaledHeight - maxHeight) > tolerance) {
				useScaled = true;
			}
		}

		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeStream(
				resolver.openInputStream(uri),
				null,
				opts);
		if (useScaled) {
			bmp = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
		}

		return bmp;
	}

	/**
	 * Reads only the dimensions; on an exception the returned rect stays empty.
	 */
	public static Rect getBitmapRect(Context context, Uri imgUri) {
		Rect rect = new Rect();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			ContentResolver resolver = context.getContentResolver();
			BitmapFactory.decodeStream(resolver.openInputStream(imgUri), null,
					opts);

			rect.set(0, 0, opts.outWidth, opts.outHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rect;
	}

	/**
	 * Defaults to JPEG; both overloads encode at quality 100 into memory.
	 */
	public static byte[] getBytes(Bitmap bmp) {
		return getBytes(bmp, Bitmap.CompressFormat.JPEG);
	}
	
	public static byte[] getBytes(Bitmap bmp, Bitmap.CompressFormat format) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(format, 100, os);
		return os.toByteArray();
	}

	/**
	 * Queries the MediaStore DATA column and returns the first row's path. It throws when the
	 * column is absent, and the cursor is closed either way.
	 */
	public static String getImageFilename(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver()
					.query(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Only a "png" extension, in any case, selects PNG; everything else is JPEG. idx must be above
	 * 0, so a name such as ".png" stays JPEG.
	 */
	public static Bitmap.CompressFormat getCompressFormat(String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int idx = filename.lastIndexOf('.');
		if (idx > 0) {
			String ext = filename.substring(idx + 1).toLowerCase(Locale.getDefault());
			if (ext.equals("png")) {
				format = Bitmap.CompressFormat.PNG;
			}
		}

		return format;
	}
}
