/*
 * Works out where the app keeps downloaded and generated files on disk. Copies of server objects
 * (avatars, images) go under the cache root, and documents go under the files root. Each public
 * getter picks a root, adds a fixed sub-folder name and creates missing folders through
 * makeFolder. The file getters also pass the caller's name through getFile, which keeps the result
 * inside that folder and creates intermediate folders. Nothing is cached: every call asks the
 * Context again, so a change in storage state shows up on the next call.
 */
package com.velvato.common.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 应用在外部存储上的文件夹.
 *
 * Avatars and images are copies of objects on the server, so they live in the external cache
 * folder ("avatar", "image"); documents (downloads, converted HTML, edited photos) live in the
 * app's external files folder ("doc"). When external storage is not mounted the internal cache
 * and files folders are used instead. Folders are made on first use; the File methods never
 * return null and only resolve a path: the file itself may not exist yet.
 */
public final class ExternalFileStorage {

	/**
	 * Sub-folder names added to the roots; HTML_FOLDER sits under DOC_FOLDER, giving <files
	 * root>/doc/html.
	 */
	private static final String AVATAR_FOLDER = "avatar";
	private static final String IMAGE_FOLDER = "image";
	private static final String DOC_FOLDER = "doc";
	private static final String HTML_FOLDER = "html";

	private ExternalFileStorage() {
	}

	/**
	 * 头像缓存文件夹
	 */
	public static File getAvatarFolder(Context context) {
		return makeFolder(new File(getCacheRoot(context), AVATAR_FOLDER));
	}

	/**
	 * 图片缓存文件夹
	 */
	public static File getImageFolder(Context context) {
		return makeFolder(new File(getCacheRoot(context), IMAGE_FOLDER));
	}

	/**
	 * 文档文件夹
	 */
	public static File getDocFolder(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files folder is the fallback; the documents folder can therefore move between the two
		// roots from one call to the next.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return makeFolder(new File(root, DOC_FOLDER));
	}

	/**
	 * A folder under the documents folder, such as "html". It is not made here: the caller makes
	 * it when needed.
	 */
	public static File getDocFolder(Context context, String name) {
		// The name is joined as given, without the checks that getFile applies.
		return new File(getDocFolder(context), name);
	}

	/**
	 * The folder that converted documents are unpacked into. Every converted document shares it,
	 * so that getHtmlFile finds a page by its own name; htmlName (the archive's object key) does
	 * not change it.
	 */
	public static File getHtmlFolder(Context context, String htmlName) {
		return makeFolder(getDocFolder(context, HTML_FOLDER));
	}

	/**
	 * 头像文件, e.g. "u42.png" or its thumbnail "u42_s.png"
	 */
	public static File getAvatarFile(Context context, String filename) {
		return getFile(getAvatarFolder(context), filename);
	}

	/**
	 * 图片文件
	 */
	public static File getImageFile(Context context, String filename) {
		return getFile(getImageFolder(context), filename);
	}

	/**
	 * 文档文件
	 */
	public static File getDocFile(Context context, String filename) {
		return getFile(getDocFolder(context), filename);
	}

	/**
	 * A page unpacked from a converted document, e.g. "report.html".
	 */
	public static File getHtmlFile(Context context, String filename) {
		// Pages from every converted document resolve in the one shared html folder, so two
		// documents that each have a page of the same name map to the same File.
		return getFile(getHtmlFolder(context, null), filename);
	}

	private static File getCacheRoot(Context context) {
		// Same fallback as getDocFolder: getExternalCacheDir returns null when external storage is
		// not mounted, so the internal cache folder is used.
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		return root;
	}

	private static File makeFolder(File folder) {
		// mkdirs also makes any missing parents; the folder is returned whether or not it could be
		// created.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Object keys may hold folders ("u/42.jpg"): the file's parent folders are made. A name that
	 * would lead outside the folder ("../x") is flattened into one file name inside it.
	 */
	private static File getFile(File folder, String filename) {
		// filename may contain separators, so the new File can point into a sub-folder or, through
		// "..", above folder; isInside decides which.
		File file = new File(folder, filename);
		if (!isInside(folder, file)) {
			// Flattening removes every separator, so the name becomes a single entry directly in
			// folder: "../x" becomes ".._x". The names "", "." and ".." would still resolve to
			// folder itself or to its parent, so they get a leading underscore: "" becomes "_" and
			// ".." becomes "_..".
			String flat = filename.replace('/', '_').replace('\\', '_');
			if (flat.length() == 0 || flat.equals(".") || flat.equals("..")) {
				flat = "_" + flat;
			}
			file = new File(folder, flat);
		}
		// Only intermediate folders are made here: for "u/42.jpg" the parent folder/u is created,
		// while folder itself was already made by the calling getter.
		File parent = file.getParentFile();
		if (parent != null && !parent.equals(folder)) {
			makeFolder(parent);
		}
		return file;
	}

	private static boolean isInside(File folder, File file) {
		// Canonical paths resolve ".." and symbolic links, so "a/../../x" is judged by where it
		// really leads. Appending the separator stops a sibling such as "avatar2" from passing as
		// inside "avatar", and makes folder itself count as outside.
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
