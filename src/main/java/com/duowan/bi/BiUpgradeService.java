/*
 * Downloads an upgrade APK in the background and hands it to the system installer. onStartCommand
 * reads the APK name, icon, app name and URL from the start intent, drops repeated URLs and names
 * that resolve outside the upgrade cache directory, posts a notification through setupNotification
 * and then calls startDownload. startDownload runs downloadFile on a new thread, which streams the
 * body to disk while updating the shared notification. The outcome goes to a main-thread Handler
 * that either fires the install intent or shows a failure, then stops the service.
 */
package com.duowan.bi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUriHelper;
import com.duowan.bi.utils.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BiUpgradeService extends Service {

    /**
     * Created in setupNotification and reused by downloadFile and the completion handler, so
     * setupNotification must run before any download starts.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Intent mainActivityIntent;
    private PendingIntent contentPendingIntent;

    /**
     * Every download posts to and cancels this one id, so downloads running at the same time share
     * a single notification.
     */
    private int notificationId = 123;

    /**
     * URLs now downloading: added in onStartCommand and removed in the worker thread's finally
     * block, with changes made under a lock on the list itself.
     */
    final List<String> runningUrls = new ArrayList<>();

    /**
     * Reassigned on each start command; the worker thread and the handler both read it to build
     * the APK path.
     */
    private File downloadDir;

    public BiUpgradeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system may pass a null intent when it restarts the service, and there is then
        // nothing to download.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        final String apkName = intent.getStringExtra("apkName");
        int appIconId = intent.getIntExtra("appIconId", 0);
        String appName = intent.getStringExtra("appName");
        // The extra key is spelled "downLoadUrl" with a capital L, and callers must use the same
        // spelling.
        String downloadUrl = intent.getStringExtra("downLoadUrl");

        if (TextUtils.isEmpty(appName)) {
            appName = "Biu神器";
        }

        // A URL that is already downloading is ignored, so a repeated request does not start a
        // second thread writing the same file.
        if (runningUrls.contains(downloadUrl)) {
            return START_STICKY;
        }

        if (downloadUrl == null || apkName == null) {
            return START_STICKY;
        }

        try {
            synchronized (runningUrls) {
                runningUrls.add(downloadUrl);
            }

            downloadDir = CommonUtils.getCacheFileDir(CommonUtils.CacheFileType.UPGRADE);

            // Canonical paths collapse "..", so a name such as "../x.apk" lands outside the
            // directory and is refused before anything is written. The URL is released first so
            // that a later valid request can still go ahead.
            if (!isInsideDir(downloadDir, new File(downloadDir, apkName))) {
                synchronized (runningUrls) {
                    runningUrls.remove(downloadUrl);
                }
                return START_NOT_STICKY;
            }

            // The notification must exist first because downloadFile writes progress through
            // notificationBuilder and notificationManager.
            setupNotification(apkName, appIconId, appName, downloadUrl);

            startDownload(apkName, appIconId, appName, downloadUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_NOT_STICKY;
    }

    private void startDownload(final String apkName, int appIconId, final String appName, final String downloadUrl) {
        // Runs on the main looper, so notification updates and the installer launch happen on the
        // UI thread; what 1 means success and 2 means failure.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1: {
                        //下载完成
                        if (downloadListener != null) {
                            downloadListener.onDownloadEnd();
                        }

                        // Wraps the saved APK in a content Uri; the read-permission flag lets the
                        // installer open it.
                        Uri fileUri = FileUriHelper.getUriForFile(AppContextHolder.getContext(), new File(downloadDir, apkName));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        contentPendingIntent = PendingIntent.getActivity(BiUpgradeService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        try {
                            // Sending right away opens the installer without a tap, and the same
                            // PendingIntent stays on the notification so tapping it reopens the
                            // installer.
                            contentPendingIntent.send();

                            if (downloadListener != null) {
                                downloadListener.onSendInstallPendingIntent();
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                        notificationBuilder.setContentIntent(contentPendingIntent);
                        notificationBuilder.build().flags = Notification.FLAG_AUTO_CANCEL;
                        // downloadFile cancelled the progress notification at 100%, so this posts
                        // a new one with a full bar and "完成"; auto-cancel removes it once tapped.
                        notificationBuilder.setAutoCancel(true).setContentTitle("点击打开").setContentText("完成").setProgress(100, 100, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        break;
                    }
                    case 2:
                        notificationBuilder.setAutoCancel(true).setContentTitle("下载失败");
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        break;

                    default:
                        BiUpgradeService.this.stopSelf();
                        break;
                }
                // Runs after every message, so the service stops once the result has been shown.
                BiUpgradeService.this.stopSelf();
            }
        };

        if (downloadListener != null) {
            downloadListener.onDownloadStart();
        }

        // One Message per download, sent at most once, as either success or failure.
        final Message msg = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a positive byte count posts success; any exception, including a non-200
                    // response, posts what 2.
                    long result = downloadFile(downloadUrl, downloadDir.getAbsolutePath() + File.separator + apkName, appName);
                    if (result > 0) {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    msg.what = 2;
                    e.printStackTrace();
                    handler.sendMessage(msg);
                } finally {
                    // Removing in finally frees the URL whether the download finished or threw.
                    synchronized (runningUrls) {
                        runningUrls.remove(downloadUrl);
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths and adds a trailing separator to the base, so ".../upgrade2/a.apk"
     * does not pass as inside ".../upgrade".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Static, so a single listener is shared by all service instances and stays set until
     * replaced; every call site checks it for null.
     */
    private static onDownloadListener downloadListener;
    public static void setDownloadListener(onDownloadListener listener) {
        downloadListener = listener;
    }

    private static final CharSequence channelName = "升级服务";
    private void setupNotification(final String apkName, int appIconId, String appName, String downloadUrl) {
        // A zero or negative icon id falls back to the launcher icon.
        int notifyIconId = appIconId <= 0 ? R.mipmap.launcher_ic : appIconId;
        //定义点击通知栏时候需要启动的intent
        mainActivityIntent = new Intent(this, BiMainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the in-progress notification opens the main activity, and SINGLE_TOP reuses it
        // if it is already on top.
        contentPendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder = new NotificationCompat.Builder(this, "upgrade_service")
                .setSmallIcon(notifyIconId)
                .setContentTitle(appName)
                .setContentText("正在下载")
                .setProgress(100, 0, false)
                .setContentIntent(contentPendingIntent);

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Its id must match the "upgrade_service" given to the
        // builder, or the notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("upgrade_service", channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("官方升级服务");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    //设置超时时间30秒
    static int timeout = 30000;

    /**
     * Streams the response from path into downloadFilePath, overwriting any existing file, and
     * returns the number of bytes written; a response code other than 200 throws.
     */
    public long downloadFile(String path, String downloadFilePath, String appName) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream is = null;
        OutputStream os = null;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // This is -1 when the server sends no Content-Length, and then no progress is shown.
            int totalLength = conn.getContentLength();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                os = new FileOutputStream(downloadFilePath, false);
                byte[] buffer = new byte[1024];
                int len = 0;
                int currTotal = 0;
                int currPercentage = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    currTotal += len;
                    // Float division keeps the fraction: 512000 of 1024000 bytes gives 0.5 × 100 =
                    // 50.
                    int percentage = (int) (((float) currTotal / totalLength) * 100);   //添加float有更高精度
                    Log.e("BiUpgradeService", "currCount = " + percentage + ",updateCount = " + currPercentage);
                    // currPercentage is the shown value. It rises by one on each qualifying
                    // 1024-byte read rather than jumping to percentage, so the bar climbs a point
                    // at a time and can trail the real figure. For example, percentage 50 with
                    // currPercentage 10 shows 11.
                    if (totalLength > 0 && (currPercentage == 0 || percentage > currPercentage || percentage == 100)) {
                        currPercentage++;
                        if (percentage == 100) {
                            // At a computed 100% the progress notification is removed, and the
                            // handler's success case posts the finished one.
                            notificationManager.cancel(notificationId);
                        } else {
                            notificationBuilder.setContentTitle(appName + "-下载进度")
                                    .setContentText(currPercentage + "%").setProgress(100, currPercentage, false);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }
                    }
                }
                // With an unknown length no progress was shown, so the starting notification is
                // cleared here.
                if (totalLength <= 0) {
                    notificationManager.cancel(notificationId);
                }
                return currTotal;
            }

            throw new Exception("fail!");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Both streams and the connection are closed whether the copy succeeded or threw;
            // errors on close are only logged.
            conn.disconnect();
        }
    }

    /**
     * All three callbacks run on the main thread. Start is called from startDownload, which runs
     * inside onStartCommand; end and install come from the Handler's success case.
     */
    public interface onDownloadListener {
        void onDownloadStart();

        void onDownloadEnd();

        void onSendInstallPendingIntent();
    }
}
