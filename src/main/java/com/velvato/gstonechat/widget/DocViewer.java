/*
 * A WebView that shows a document by loading an HTML rendering of it from external storage.
 * displayDocFile looks for a cached NAME.html; if it is missing, it shows a progress dialog, posts
 * the document name to the conversion URL, downloads the archive object named in the reply, unzips
 * it into the HTML folder and then loads NAME.html on the UI thread. docName and name are set by
 * displayDocFile and read later by the asynchronous callbacks, so a second call before the first
 * finishes changes which file the first one opens. uiHandler carries work from the download
 * callbacks back to the view's thread, and dlgLoading is reused across calls.
 */
package com.velvato.gstonechat.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.ExternalFileStorage;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.json.JSONObject;

/**
 * @ClassName DocViewer
 */
public class DocViewer extends WebView {
	private boolean currentTask;

	private File destDir;
	private CustomProgressDialog dlgLoading;
	private String docName;
	private String name;
	private Handler uiHandler;
	
	public DocViewer(Context context) {
		super(context);
		initialize();
	}
	
	public DocViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public String getDocName(){
		return docName;
	}
	
	private void initialize(){
		// In the layout editor preview this setup is skipped, leaving destDir and uiHandler null.
		if(!isInEditMode()){
			WebSettings settings = getSettings();
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			
			// mkdir creates only the last folder level; if its parent does not exist, nothing is
			// created.
			this.destDir = ExternalFileStorage.getDocFolder(getContext(), 
					"html");
			if(!destDir.exists()){
				destDir.mkdir();
			}
			
			// Handler() binds to the Looper of the thread building the view, normally the main
			// thread; the download callbacks post through it to touch the dialog and the WebView.
			uiHandler = new Handler();
		}
	}
	
	private void downloadDoc(String docName){
		try{
			MyFileStorage.downloadFile(getContext(), docName, new SaveCallback(){
				@Override
				public void onSuccess(String objectKey) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
					
				}
				
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void convertDocToHtml(final File file, final File destDir) 
			throws FileNotFoundException, IOException, 
			ParserConfigurationException, TransformerException{
	}
	
	private void convertDocomentToHtml(){
		try{
			JSONObject params = new JSONObject();
			params.put("on", docName);
			
			String url = Config.getDocConvertUrl();
			GStoneHttpClient client = GStoneHttpClient.create();
			client.getClient().setTimeout(60000);
			client.post(getContext(), url, params, new IJSONCallback(){
				@Override
				public void onSuccess(JSONObject data) {
					try{						
						// The reply's "on" value is used as the object key of the HTML archive,
						// which downloadHtml fetches and unzips.
						downloadHtml(data.getString("on"));
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
					if( dlgLoading != null ){
						dlgLoading.cancel();
					}
				}
				
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void extractHtmlFile(final String htmlName){
		try{
			// The downloaded archive is read from app storage under the key it was saved with, and
			// unpacked into the folder that ExternalFileStorage.getHtmlFolder gives for that same
			// key.
			File sourceFile = MyFileStorage.getMyFile(getContext(), htmlName);  
			InputStream is = new FileInputStream(sourceFile);
			ZipInputStream zipStream = new ZipInputStream(is);
			
			try{
				// This local destDir shadows the field of the same name, which points at the
				// "html" doc folder instead.
				File destDir = ExternalFileStorage.getHtmlFolder(getContext(), 
						htmlName);
				ZipEntry ze;
				
				// Parent folders are created from directory entries and, when missing, before each
				// file is written.
				while( (ze = zipStream.getNextEntry()) != null){
					if(ze.isDirectory()){
						File destFile = new File(destDir, ze.getName());
						// Entries whose canonical path would land outside destDir, such as
						// "../x.html", are skipped rather than written.
						if(!isInsideFolder(destDir, destFile)){
							continue;
						}
						destFile.mkdirs();
					}else{
						File destFile = new File(destDir, ze.getName());
						if(!isInsideFolder(destDir, destFile)){
							continue;
						}
						// Needed because an archive can list a file before its directory entry, or
						// without one.
						destFile.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(destFile);
						try {
							// 读取和写入到新文件夹里面//
							int c = zipStream.read();
							while (c != -1) 
							{
								fos.write(c);
								c = zipStream.read();
							}
							zipStream.closeEntry();
						} finally {
							// An exception in any entry ends the loop: files already written stay
							// on disk, and the outer catch only prints the error.
							fos.close();
						}
					}
				}
			}finally{
				zipStream.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator stops prefix matches on sibling folders: with base /s/html,
		// /s/html/a.html passes but /s/htmlx/a.html does not. The canonical paths have already
		// resolved ".." and symbolic links.
		return path.equals(base) || path.startsWith(base + File.separator);
	}
	
	private void downloadHtml(final String htmlName){
		try{
			// If the original document is missing locally, its download is started but not waited
			// for; the HTML download below proceeds either way.
			File doc = MyFileStorage.getMyFile(getContext(), docName);
			if(!doc.exists()){
				downloadDoc(docName);
			}
			
			MyFileStorage.downloadFile(getContext(), htmlName, new SaveCallback(){

				@Override
				public void onFailure(String objectKey,
						OSSException ossException) {
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(dlgLoading != null){
								dlgLoading.cancel();
							}
						}
					});
					
				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
				}

				@Override
				public void onSuccess(String objectKey) {
					// Extraction runs on the callback's thread and finishes before the UI post, so
					// displayHtmlFile can find the unpacked NAME.html. If extraction failed,
					// displayHtmlFile finds no file and loads nothing.
					extractHtmlFile(htmlName);
					
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(dlgLoading != null){
								dlgLoading.cancel();
							}
							// 打开刚才下载的HTML//
							
							displayHtmlFile(name + ".html");
						}
					});
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void displayHtmlFile(final String htmlFileName){
		try{
			File htmlFile = ExternalFileStorage.getHtmlFile(getContext(), 
					htmlFileName);
			if(htmlFile.exists()){
				loadUrl(String.format("file://%1$s", htmlFile.getAbsolutePath()));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	public void displayDocFile(String docName){
		try{
			this.docName = docName;	
			// The extension is the part after the last dot: "report.v2.doc" gives the name
			// "report.v2" and the file "report.v2.html". With no dot, lastIndexOf returns -1,
			// substring throws, and the catch only prints the error, so nothing is shown.
			int pos = docName.lastIndexOf('.');
			name = docName.substring(0, pos);	
			String htmlFileName = name + ".html";
			File htmlFile = ExternalFileStorage.getHtmlFile(getContext(), 
					htmlFileName);
			if(htmlFile.exists()){	
				displayHtmlFile(name + ".html");
			}else{
				// The dialog is created once and reused on later calls; the conversion and
				// download callbacks cancel it.
				if(dlgLoading == null){
					dlgLoading = new CustomProgressDialog(getContext(), "");
				}
				dlgLoading.show();
				convertDocomentToHtml();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 标记本视图正在显示的文档为当前任务
	 */
	public void setCurrentTask(boolean currentTask) {
		this.currentTask = currentTask;
	}
}
