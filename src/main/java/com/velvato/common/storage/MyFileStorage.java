/*
 * Keeps a local mirror of objects stored in a remote OSS bucket. The download methods fetch bytes
 * asynchronously through OSSClientAgent and, in its success callback, write them to a local
 * document or image file before passing success on to the caller's SaveCallback; the get methods
 * later read those files back. Images have two local variants: size mode 0 stores the received
 * bytes under a thumbnail name, and any other mode rescales to fit 720x1280 and re-encodes.
 * Uploads read from a content Uri and put the bytes under a key. Each async method returns its
 * agent as the task handle.
 */
package com.velvato.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IAsyncTask;
import com.velvato.common.oss.OSSClientAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/*
 * 我的文件仓库,该仓库中的文件不支持删除.
 * 管理从服务器下载/上传到服务器的文件.
 */
public final class MyFileStorage {
	
	/**
	 * Bounds handed to getSuitableBitmap for full-size image downloads and for document uploads.
	 */
	public static final int MAX_PHOTO_WIDTH = 720;   //图片最大宽度
    public static final int MAX_PHOTO_HEIGHT = 1280;  //图片最大高度
    
    /*
     * 获得缩略图文件名,添加了"_s"
     */
    private static String getThumbnailFilename(String filename) {
    	
    	// The name must contain a '.', or dot is -1 and substring throws. Example: "pic/a.jpg@!s"
    	// splits into "pic/a" and ".jpg@!s", the marker is stripped, and the result is
    	// "pic/a_s.jpg".
    	int dot = filename.lastIndexOf('.');
    	String firstString = filename.substring(0, dot);
    	String endString = filename.substring(dot);
    	
    	final String thumbnail_postfix = "@!s";  //这是用于区分是原图还是缩略图的标记,只在网络上数据有效,本地没有
    	
    	// Only the text after the last dot is cleaned, so the marker is removed only when it
    	// follows the extension.
    	endString = endString.replace(thumbnail_postfix, "");
    	
    	return firstString + "_s" + endString;
    }
    
    /*
     * 缓存数据到缓存文件中
     */
    private static void saveFile(Context context, String filename, byte[] data) {
    	
    	// Failures are printed and dropped, so the download methods still report onSuccess when
    	// the write failed.
    	try {
    		File file = ExternalFileStorage.getDocFile(context, filename);

			FileOutputStream fs = new FileOutputStream(file);
			fs.write(data);
			fs.close();	
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    }
    
    /*
     * 保存图片到本地
     * context 环境
     * filename 文件名
     * data 文件数据
     * size_mode 大小模式,0 小图模式
     * 其他值 原图模式
     */
    private static void saveImage(Context context, String filename, byte[] data, int size_mode) {
    	
    	try {
    		
    		// Mode 0 bytes are written unchanged under the "_s" name; getMyImage uses the same
    		// mapping to find them.
    		if (size_mode == 0) {
    			
    			//缩略图数据直接写入缩略图文件
        		File file = ExternalFileStorage.getImageFile(context, getThumbnailFilename(filename));

    			FileOutputStream fs = new FileOutputStream(file);
    			fs.write(data);
    			fs.close();	
    			
    		} else {
    			
            	File file = ExternalFileStorage.getImageFile(context, filename);
            	
            	// Other modes decode the bytes to fit the maximum size and re-encode them at
            	// quality 100 in a format chosen from the file's extension.
            	Bitmap bmp = LocalBitmap.getSuitableBitmap(context, data, MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
            	
            	Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(filename);

    			FileOutputStream fs = new FileOutputStream(file);
    			bmp.compress(format, 100, fs);
    			fs.close();
    		}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    }
    
    /*
     * 从本地文件仓库中获取一个文件,实际上就是从指定路径中加载
     */
    public static File getMyFile(Context context, String filename) throws IOException {
    	
    	// Only resolves the path; the file is not checked for existence, so the caller must check
    	// it.
    	File file = ExternalFileStorage.getDocFile(context, filename);

        return file;
    }
	
    /*
     * 从本地文件仓库中获取一个图片,获取缩略图
     */
	public static Bitmap getMyImage(Context context, String filename) {
		
		return getMyImage(context, filename, 0);
    }
	
    /*
     * 从本地文件仓库中获取一个图片,按大小模式获取缩略图或原始图
     */
	public static Bitmap getMyImage(Context context, String filename, int size_mode) {
		
		// Must match the naming in saveImage, or a downloaded image will not be found.
		String realFilename = (size_mode == 0) ? getThumbnailFilename(filename) : filename;
		
		File file = ExternalFileStorage.getImageFile(context, realFilename);
        
        // A null result means the image has not been downloaded yet; Bitmap2FileUtil uses this to
        // start a download.
        if (!file.exists()) {
        	
            return null;
        }

        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
	
    /*
     * 从本地文件仓库中获取一个图片,宽高参数不使用,返回缩略图
     */
	public static Bitmap getMyImage(Context context, String filename, int width, int height) {
		
    	// The width and height are ignored; this always returns the thumbnail.
    	return getMyImage(context, filename, 0);
    }
    
    /*
     * 从本地文件仓库中获取一个文档
     */
    public static File getMyDocument(Context context, String filename) throws IOException {
    	
    	File file = ExternalFileStorage.getDocFile(context, filename);

        return file;
    }
    
    /*
     * 从本地文件仓库中获取一个证书
     */
    public static Bitmap getMyCertificate(Context context, String filename) {
    	
    	// Certificates are stored and named exactly like images.
    	return getMyImage(context, filename);
    }
    
    /*
     * 从本地文件仓库中获取一个指定大小的证书
     */
    public static Bitmap getMyCertificate(Context context, String filename, int width, int height) {
    	
    	return getMyImage(context, filename, width, height);
    }
    
    /*
     * 从远程服务器获取一个图片,获取缩略图
     */
    public static IAsyncTask downloadImage(Context context, final String filename, final SaveCallback callback) throws IOException {
    	
    	return downloadImage(context, filename, 0, callback);
    }
    
    /*
     * 从远程服务器获取一个图片,按大小模式获取
     */
    public static IAsyncTask downloadImage(Context context, final String filename, int size_mode, final SaveCallback callback) throws IOException {
    	
    	// Each call creates its own agent.
    	OSSClientAgent oss = new OSSClientAgent(context);
		// The same size_mode goes to the server request and to saveImage, so the local file name
		// matches the variant that was fetched.
		oss.getOSSDataAsync(filename, size_mode, new GetBytesCallback() {

			@Override
			public void onSuccess(String objectKey, byte[] result) {
				// The file is written before onSuccess runs, so the caller can read it with
				// getMyImage inside its callback.
				saveImage(context, objectKey, result, size_mode);
				callback.onSuccess(objectKey);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey,ossException);
			}

			@Override
			public void onProgress(String objectKey, int currentSize, int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);
			}
		});

		return oss;
    }
    
    /*
     * 从远程服务器获取一个文档
     */
    public static IAsyncTask downloadDocument(Context context, final String filename, final SaveCallback callback) throws IOException {

		OSSClientAgent oss = new OSSClientAgent(context);
		// Documents have no size mode; the bytes are stored unchanged under the object key.
		oss.getOSSDataAsync(filename, new GetBytesCallback() {

			@Override
			public void onSuccess(String objectKey, byte[] result) {
				saveFile(context, objectKey, result);
				callback.onSuccess(objectKey);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey, ossException);
			}

			@Override
			public void onProgress(String objectKey, int currentSize, int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);
			}
		});

		return oss;
    }
    
    /*
     * 从远程服务器获取一个文件
     */
    public static IAsyncTask downloadFile(Context context, final String filename, final SaveCallback callback) throws IOException {

		OSSClientAgent oss = new OSSClientAgent(context);
		// This behaves the same as downloadDocument: raw bytes are saved with saveFile.
		oss.getOSSDataAsync(filename, new GetBytesCallback() {

			@Override
			public void onSuccess(String objectKey, byte[] result) {
				saveFile(context, objectKey, result);
				callback.onSuccess(objectKey);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey,ossException);
			}

			@Override
			public void onProgress(String objectKey, int currentSize, int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);
			}
		});

		return oss;
    }
    
    /*
     * 从远程服务器获取一个证书
     */
    public static IAsyncTask downloadCertificate(Context context, final String filename, final SaveCallback callback) {
    	
    	// The default is size mode 0, the thumbnail.
    	return downloadCertificate(context, filename, 0, callback);
    }
    
    /*
     * 从远程服务器获取一个证书
     */
    public static IAsyncTask downloadCertificate(Context context, final String filename, int size_mode, final SaveCallback callback) {
    	
		OSSClientAgent oss = new OSSClientAgent(context);
		oss.getOSSDataAsync(filename, size_mode, new GetBytesCallback() {

			@Override
			public void onSuccess(String objectKey, byte[] result) {
				saveImage(context, objectKey, result, size_mode);
				callback.onSuccess(objectKey);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey, ossException);
			}

			@Override
			public void onProgress(String objectKey, int currentSize, int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);
			}
		});

		return oss;
    }
    
  
    /*
     * 把文件上传到服务器
     */
    public static IAsyncTask uploadFile(Context context, Uri fileUri, SaveCallback callback) throws NoSuchAlgorithmException, IOException, OSSException {
    	
    	// The object key is computed from the file's content by LocalFile.getFileMD5.
    	String filename = LocalFile.getFileMD5(context, fileUri);
    	
    	return uploadFile(context, fileUri, filename, callback);
    }
    
    /*
     * 把文件上传到服务器
     */
    public static IAsyncTask uploadFile(Context context, Uri fileUri, String filename, SaveCallback callback) throws IOException, OSSException {

    	OSSClientAgent oss = new OSSClientAgent(context);
    	// The whole file is read into memory on the calling thread; only the upload itself is
    	// asynchronous.
    	byte [] data = LocalFile.getFileBytes(context,fileUri);
		oss.putOSSDataAsync(filename, data, callback);
	    
		return oss;
    }
    
    /*
     * 把文件上传到服务器
     */
    public static IAsyncTask uploadDocument(Context context, Uri docUri, String filename, SaveCallback callback) throws IOException, OSSException, NoSuchAlgorithmException {
    	
    	// The image is decoded from the Uri scaled to fit 720x1280 before it is uploaded.
    	Bitmap bmp = LocalBitmap.getSuitableBitmap(context, docUri, MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
    	
    	int orientation = LocalBitmap.getCameraPhotoOrientation(context, docUri);
    	
    	// An orientation of 0 means no rotation; any other value turns the pixels so the uploaded
    	// image is upright.
    	if (orientation != 0) {
    		
    		bmp = LocalBitmap.rotateBitmap(context, bmp, orientation);
    	}
    	
    	// The format comes from the key's extension, so the uploaded bytes match the name they are
    	// stored under.
    	Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(filename);
    	
    	byte [] data = LocalBitmap.getBytes(bmp, format);
    	
    	// The caller's callback is passed straight through; nothing is saved locally for uploads.
    	OSSClientAgent oss = new OSSClientAgent(context);
		oss.putOSSDataAsync(filename, data, callback);
	    
		return oss;
    }
}
