/*
 * Downloads an APK in the background, shows its progress in an ongoing notification, then launches
 * the package installer. onStartCommand reads the app name and URL from the intent, prepares the
 * target file through AppUpdateFileUtil, posts the notification and starts a worker thread. The
 * thread streams the file and updates the notification's RemoteViews as it goes. It then sends
 * DOWN_OK or DOWN_ERROR to a Handler, which rewrites the notification, installs on success and
 * stops the service. createNotification must run before the thread starts, because the download
 * reuses the notification, contentView and notificationManager it sets up.
 */
package com.velvato.usr.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.velvato.usr.R;
import com.velvato.usr.utils.AppUpdateFileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {  
    private Intent updateIntent;
    private NotificationManager notificationManager;
	private static final int down_step_custom = 2;
	private static String down_url;
    private Notification notification;
    private PendingIntent pendingIntent;

    public static final String Install_Apk = "Install_Apk";  
    
    private static final int TIMEOUT = 10 * 1000;
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;  
    
    private String app_name;
    
    private RemoteViews contentView;
    
    @Override  
    public IBinder onBind(Intent intent) {  
        // TODO: Return the communication channel to the service.  
        throw new UnsupportedOperationException("Not yet implemented");  
    }  
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {  
        //创建文件  
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        app_name = intent.getStringExtra("Key_App_Name");  
        down_url = intent.getStringExtra("Key_Down_Url");  
        AppUpdateFileUtil.createFile(app_name);
        // The download starts only when AppUpdateFileUtil reports that the file was created;
        // otherwise the service stops without posting a notification.
        if(AppUpdateFileUtil.isCreateFileSucess){  
            createNotification();  
            createThread();
        }else{  
            stopSelf();  
        }  
        return super.onStartCommand(intent, flags, startId);  
    }

    public void createThread() {
        new DownLoadThread().start();
    }  
    
    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();  
            try {  
                // A positive byte count posts DOWN_OK, and zero bytes posts nothing; any
                // exception, including the 404 case, posts DOWN_ERROR.
                if(downloadUpdateFile(down_url, AppUpdateFileUtil.updateFile.toString())>0){
                    //发送消息通知handler下载成功
                    message.what = DOWN_OK;
                    handler.sendMessage(message);  
                }  
            } catch (Exception e) {
                e.printStackTrace();  
                message.what = DOWN_ERROR;
                handler.sendMessage(message);  
            }  
        }
    }

    private void installApk() {
        // 通过Intent安装APK文件
        Uri uri = Uri.fromFile(AppUpdateFileUtil.updateFile);
        Intent it = new Intent(Intent.ACTION_VIEW);
        // A service has no task of its own, so an activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(it);
    }

    
    public void createNotification(){  
        notification = new Notification(R.drawable.app_icon, app_name+this.getString(R.string.is_downing),System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;  

        contentView = new RemoteViews(getPackageName(),R.layout.download_notification);  
        contentView.setTextViewText(R.id.download_app_name, app_name+this.getString(R.string.is_downing));  
        //指定个拖动条的进度  
        contentView.setTextViewText(R.id.download_app_tv_progress, "0%");
        contentView.setProgressBar(R.id.download_app_progressbar, 100, 0, false); 
        notification.contentView = contentView;  
        notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The layout id doubles as the notification id, so every later notify replaces this entry
        // instead of adding a new one.
        notificationManager.notify(R.layout.download_notification, notification);
    }  

    /**
     * The Handler is created with the service on the main thread, so handleMessage runs there,
     * where it can start the installer and stop the service.
     */
    private final Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what){ 
            case DOWN_OK:  
                // Replacing the flags drops FLAG_ONGOING_EVENT, so the user can now dismiss the
                // finished notification.
                notification.flags = Notification.FLAG_AUTO_CANCEL;  
                notification.setLatestEventInfo(UpdateService.this, app_name,app_name+UpdateService.this.getString(R.string.down_sucess), null);  
                notificationManager.notify(R.layout.download_notification, notification);
                //下载完毕后变换通知形式  
                //停止服务  
                //安装应用  
                installApk();  
                stopSelf();  
                break;  
            case DOWN_ERROR:  
                notification.flags = Notification.FLAG_AUTO_CANCEL;  
                notification.setLatestEventInfo(UpdateService.this, app_name,UpdateService.this.getString(R.string.down_fail), null);  
                notificationManager.notify(R.layout.download_notification, notification);
                stopSelf();  
                break;  
            default:  
                break;  
            }  
        }  
    };  

    public long downloadUpdateFile(String down_url,String file) throws Exception {
        int down_step= down_step_custom;// 提示step  
        int totalSize=0;// 文件总大小  
        int downloadCount=0;// 已经下载好的大小  
        int updateCount=0;// 已经显示的进度百分比  
        
        URL url= new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(10000);
        totalSize = httpURLConnection.getContentLength();
        // Only 404 is checked here; other error codes make getInputStream throw an IOException.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream is = httpURLConnection.getInputStream();
        OutputStream os = new FileOutputStream(file, false);
        byte buffer[] = new byte[1024];
        int readsize = 0;
        while ((readsize = is.read(buffer)) != -1) {
            os.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小  
            /** 
             * 每次增张2%--100% 
             * */ 
            if (updateCount == 0 || ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
                // The display moves at most one step per 1024-byte read, so it can trail the real
                // percentage.
                updateCount += down_step;  
                // 改变通知栏  
                contentView.setTextViewText(R.id.download_app_tv_progress, updateCount +"%");
                contentView.setProgressBar(R.id.download_app_progressbar, 100, updateCount, false);
                notification.contentView = contentView;  
                notificationManager.notify(R.layout.download_notification, notification);
            }  
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();  
        }
        is.close();
        os.close();
        return downloadCount;  
    }  
}
