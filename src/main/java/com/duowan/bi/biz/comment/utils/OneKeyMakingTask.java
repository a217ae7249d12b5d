/*
 * Runs a two-step background job that produces a captioned image. run validates the KeyMakingItem
 * and skips work if its localPath already exists. Otherwise it downloads the source URL into the
 * temp cache, and the download callback starts a separate background task. That task draws the
 * caption text over the decoded image and writes it out as a JPEG. Results and failures go to the
 * listener on the UI thread. The cancelled flag is checked before the download, after it completes
 * and before the success callback, but failures are still reported after cancellation.
 */
package com.duowan.bi.biz.comment.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.duowan.bi.doutu.bean.CanvasTextDrawer;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.NameValidator;
import com.duowan.bi.utils.UrlStringUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.SignUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一键成图 的下载+拼接 任务
 *
 */

public class OneKeyMakingTask implements Runnable{

    /**
     * This is the single item this task processes. compressAndSave sets its localPath when it
     * succeeds.
     */
    private KeyMakingItem task;
    private Resources resources;
    /**
     * This is read through DownloadCallback.owner as well as by the task itself. It suppresses
     * later steps and the success callback, but not failure callbacks.
     */
    boolean cancelled = false;
    /**
     * This must be set before run starts. Without a listener, results are dropped and failures are
     * only logged.
     */
    private OnResultListener listener;

    public OneKeyMakingTask(Resources res, KeyMakingItem one){
        this.task = one;
        this.resources = res;
    }

    /**
     * Callbacks are posted to the UI thread, so listeners can update views whichever thread
     * finished the work.
     */
    private void notifyResult(final KeyMakingItem retTask){
        if(listener!=null){
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(retTask);
                }
            });
        }
    }

    @Override
    public void run() {
        if(needsDownload(task)){
            if(!cancelled) {
                download(task);
            }
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    protected void download(final KeyMakingItem one) {
        File tempcache = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        // The cache file is named by the MD5 of the URL, so the same URL always maps to the same
        // download path.
        File dst = new File(tempcache, SignUtil.md5(one.url));

        // Completion and failure come back through DownloadCallback, whose success path continues
        // with compressAndSave.
        FileLoader.INSTANCE.downloadFile(dst.getAbsolutePath(), one.url, true, false, new DownloadCallback(this, one));
    }

    public void setListener(OnResultListener l){
        this.listener=l;
    }

    protected boolean needsDownload(KeyMakingItem keyMakingItem) {
        // A null item, or one missing caption text or URL, is reported through onFailed and ends
        // the task.
        if(keyMakingItem==null || TextUtils.isEmpty(keyMakingItem.text) || TextUtils.isEmpty(keyMakingItem.url)){
            notifyFailed(keyMakingItem,"参数错误");
            return false;
        }

        if( !TextUtils.isEmpty(keyMakingItem.localPath) ){
            File localfile = new File(keyMakingItem.localPath);
            // A previously generated file that still exists is returned right away as a result,
            // with no download.
            if(localfile.exists()){
                notifyResult(keyMakingItem);
                return false;
            }
        }

        return true;
    }

    final void compressAndSave(KeyMakingItem toadd, String localpath) {

        // Bitmap work runs on the thread that RetryTask was executed on, not on the download
        // callback.
        Bitmap outbmp = renderOverlay(toadd.positions,localpath, toadd.text);

        if(outbmp==null){
            notifyFailed(toadd,"创建图片失败");
            return;
        }
        File tempcache = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        if(tempcache==null){
            notifyFailed(toadd,"无法访问临时文件夹");
            return;
        }

        // The name combines the listId with the current epoch seconds modulo 100000. For example,
        // listId "12" at 1234567890 s gives "12--67890", followed by the URL's extension.
        String suffix = toadd.listId +"--"+System.currentTimeMillis()/1000%100000;
        String ext = UrlStringUtils.getExtension(toadd.url);

        File outfile = new File(tempcache, suffix+ext);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outfile);
            // The output is always JPEG at quality 100, whatever extension was taken from the
            // source URL.
            outbmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            outbmp.recycle();
            fileOutputStream.close();

            // localPath is set before the cancel check, so a cancelled item still records where
            // its output was written.
            toadd.localPath = outfile.getAbsolutePath();

            if(!cancelled){
                notifyResult(toadd);
            }
        } catch (Exception e){
            e.printStackTrace();
            notifyFailed(toadd,"文件操作失败");
        }
    }

    private Bitmap renderOverlay(List<Integer> position, String localpath,String text){

        Bitmap bmp = BitmapFactory.decodeFile(localpath);
        if(bmp==null){
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // RGB_565 has no alpha channel, so the output is always opaque.
        Bitmap outbmp = Bitmap.createBitmap(w,h,Bitmap.Config.RGB_565);

        Canvas canv = new Canvas(outbmp);
        canv.drawBitmap(bmp,0,0,new Paint());
        // The source bitmap is recycled once it has been copied onto the canvas, and only the new
        // bitmap is kept.
        bmp.recycle();

        // 未提供位置时使用默认位置
        if(position==null || position.size()<4){
            // A list with fewer than four values is replaced entirely. For w=1000, h=800:
            // left=top=50, right=900, height=(900-50)/4.5=188.
            position=new ArrayList<>();
            int left = (int) (w*0.05f), top=left, right=(int) (w*0.9f);
            int height = (int) ((right-left)/4.5f);
            position.add( left );
            position.add( top );
            position.add( right );
            position.add( height );
        }

        // The first four position values are passed in order, and any extra values are ignored.
        CanvasTextDrawer draw = new CanvasTextDrawer(resources, text, position.get(0), position.get(1), position.get(2),position.get(3), 0);
        draw.draw(canv);
        return outbmp;
    }

    final void notifyFailed(final KeyMakingItem oneshot, final String msg){
        if(listener!=null){
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(oneshot, msg);
                }
            });
        }

        // Every failure is logged, whether or not a listener is set.
        LogUtil.info("OneKeyMakingTask",msg);
    }

    public interface OnResultListener{
        void onResult(KeyMakingItem toadd);
        void onFailed(KeyMakingItem toadd, String msg);
    }

    /**
     * 要生成的图
     */
    public static class KeyMakingItem {
        // 列表中的id
        public String listId;
        // 配文
        public String text;
        // 原图的
        public String url;

        // 生成后的本地图片地址
        public String localPath;

        /**
         * These values are read by renderOverlay. A null list or one with fewer than four values
         * triggers the default layout.
         */
        public List<Integer> positions;

        @Override
        public boolean equals(Object o) {
            // Equality compares listId, text, localPath and url, but ignores positions. A
            // non-KeyMakingItem argument falls back to identity equality.
            if(o instanceof KeyMakingItem){
                KeyMakingItem other=(KeyMakingItem)o;
                return NameValidator.isEqual(this.listId,other.listId)
                        && NameValidator.isEqual(this.text, other.text)
                        && NameValidator.isEqual(this.localPath, other.localPath)
                        && NameValidator.isEqual(this.url, other.url);
            }
            return super.equals(o);
        }
    }

    /**
     * The callback keeps the owning task and item so it can check cancellation and continue
     * processing once the download finishes.
     */
    class DownloadCallback implements IDownloadListener {

        final OneKeyMakingTask owner;
        final KeyMakingItem item;

        DownloadCallback(OneKeyMakingTask owner, KeyMakingItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public void onLoadingComplete(String imageUri, final String localPath) {

            // After a cancellation the downloaded file is not processed, and no callback is sent.
            if(!owner.cancelled){
                TaskExecutor.execute(new RetryTask(this,localPath));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, String localPath) {
            // Download failures are reported even if the task has been cancelled.
            owner.notifyFailed(item,"下载文件失败");
        }

        /**
         * This wraps compressAndSave so decoding and saving run as a separate task on
         * TaskExecutor.
         */
        class RetryTask implements Runnable {
            final String path;
            final DownloadCallback callback;

            RetryTask(DownloadCallback callback, String path){
                this.callback=callback;
                this.path=path;
            }

            @Override
            public void run() {
                callback.owner.compressAndSave(callback.item, path);
            }
        }

        @Override
        public void onLoadingProgressUpdate(String imageUri, int percent) {
        }

        @Override
        public void onLoadingStarted(String imageUri) {
        }
    }
}
