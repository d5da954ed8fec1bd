/*
 * Stream helpers over content Uris and files: copying a Uri's bytes into memory or into a file,
 * and hashing content as uppercase MD5 hex. AvatarLoader uses the file form of getFileMD5 to
 * compare a stored avatar with the ETag from OSS. Each method reads in 4096-byte chunks until read
 * returns zero or less.
 */
package com.velvato.common.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.velvato.common.utils.BitConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class LocalFile {
	/**
	 * The whole content is collected in memory, so memory use grows with the source size.
	 */
	public static byte[] getFileBytes(Context context, Uri uri) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		InputStream is = resolver.openInputStream(uri);
		int bufferSize = 4096;
		byte[] buffer = new byte[bufferSize];

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		while (true) {
			int len = is.read(buffer);
			if (len > 0) {
				os.write(buffer, 0, len);
			} else {
				break;
			}
		}

		byte[] data = os.toByteArray();
		is.close();
		os.close();

		return data;
	}

	/**
	 * Copies the Uri's bytes into file, overwriting it; nothing here removes the source.
	 */
	public static void moveFile(Context context, Uri uri, File file) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		InputStream is = resolver.openInputStream(uri);
		int bufferSize = 4096;
		byte[] buffer = new byte[bufferSize];

		FileOutputStream os = new FileOutputStream(file);
		while (true) {
			int len = is.read(buffer);
			if (len > 0) {
				os.write(buffer, 0, len);
			} else {
				break;
			}
		}

		is.close();
		os.close();
	}

	/**
	 * Buffers the entire file before a single digest update, then hex-encodes it with
	 * BitConverter.
	 */
	public static String getFileMD5(Context context, String filename) throws NoSuchAlgorithmException, IOException {
		File file = new File(filename);
		InputStream is = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int bufferSize = 4096;
		byte[] buffer = new byte[bufferSize];

		while (true) {
			int len = is.read(buffer);
			if (len > 0) {
				bos.write(buffer, 0, len);
			} else {
				break;
			}
		}

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(bos.toByteArray());
		byte[] bytes = md5.digest();

		String hash = BitConverter.toHexString(bytes, 0, bytes.length);

		is.close();

		// Uppercased with the default locale, so any hash compared against this result must use
		// the same case.
		return hash.toUpperCase(Locale.getDefault());
	}

	/**
	 * Same hashing as the file overload, reading from a content Uri through the ContentResolver.
	 */
	public static String getFileMD5(Context context, Uri uri) throws NoSuchAlgorithmException, IOException {
		ContentResolver resolver = context.getContentResolver();
		InputStream is = resolver.openInputStream(uri);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int bufferSize = 4096;
		byte[] buffer = new byte[bufferSize];

		while (true) {
			int len = is.read(buffer);
			if (len > 0) {
				bos.write(buffer, 0, len);
			} else {
				break;
			}
		}

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(bos.toByteArray());
		byte[] bytes = md5.digest();

		String hash = BitConverter.toHexString(bytes, 0, bytes.length);

		is.close();

		return hash.toUpperCase(Locale.getDefault());
	}
}
