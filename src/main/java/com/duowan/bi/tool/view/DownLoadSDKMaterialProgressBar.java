/*
 * Shows a progress bar that downloads the SDK material zip and its library font for a
 * MaterialItem, with a text label drawn over the bar. checkAndStart runs the space and mobile-data
 * checks, then startDownload. That starts one FileLoader download per needed part and sets
 * pendingCount to how many parts were started. Listener callbacks and unzip results are posted as
 * what-codes to progressHandler, which updates the bar and counts down pendingCount. Once the
 * count reaches zero it calls ILoadSDKMaterialCallback.loadSDKMaterialComplete, and any failure
 * calls loadSDKMaterialError. DotTextTicker rotates the label every three seconds while the
 * download runs.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.tool.MaterialVideoEditFragment;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.UnZipUtil;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @Description SDK 素材的下载进度条
 */
public class DownLoadSDKMaterialProgressBar extends ProgressBar implements UnZipUtil.IUnZipCallback {
    private Context context;
    private Paint textPaint;
    private Rect textBounds;
    private String text;
    private double sizeMb;
    private MaterialItem materialItem;
    /**
     * True from the end of startDownload until completion or showSizeHint. While true,
     * startDownload only shows a toast, and the listeners skip their start toast.
     */
    private boolean downloading;
    private boolean needMaterialDownload; //需要缓存Material素材
    private boolean needFontDownload; //需要缓存素材的字体
    private ILoadSDKMaterialCallback loadCallback;
    public Handler tickHandler;
    private DotTextTicker tickRunnable;
    private int tickIndex = 0;
    /**
     * startDownload sets this to 0, 1 or 2, one for each needed part. Each what=1 message removes
     * one.
     */
    private int pendingCount; //标记还需处理的事件数量，均为0时才表示所有都已处理完
    private int materialProgress = 0;
    private int fontProgress = 0;
    // what: 1 完成, 2 失败, 3 素材进度, 4 字体进度
    private Handler progressHandler = new Handler() {
        // The field initializer binds this handler to the looper of the thread that builds the
        // view. So listener callbacks from any thread are applied there, one at a time, in posting
        // order.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With both parts downloading, the bar shows their average. For example, material 60
            // and font 20 give (60 + 20) / 2 = 40. A what of 1 or 2 also passes through here and
            // re-sets the same average.
            if (needMaterialDownload && needFontDownload) {
                if (3 == msg.what) {
                    materialProgress = msg.arg1;
                } else if (4 == msg.what) {
                    fontProgress = msg.arg1;
                }
                setProgress((materialProgress + fontProgress) / 2);
            } else if (needMaterialDownload) {
                if (3 == msg.what) {
                    materialProgress = msg.arg1;
                    setProgress(materialProgress);
                }

            } else if (needFontDownload) {
                if (4 == msg.what) {
                    fontProgress = msg.arg1;
                    setProgress(fontProgress);
                }
            }

            // The material part sends 1 only after unzipping, and the font part sends 1 as soon as
            // it is downloaded. With two parts, the first 1 takes the count from 2 to 1, and the
            // second takes it to 0 and resets the state. Clearing both handlers stops the label
            // ticker and drops any progress messages still queued.
            if (1 == msg.what) {
                if (pendingCount > 0) {
                    --pendingCount;
                    if (pendingCount == 0) {
                        // 全部加载成功
                        downloading = false;
                        pendingCount = 0;
                        sizeMb = 0;
                        materialProgress = 0;
                        fontProgress = 0;
                        needMaterialDownload = false;
                        needFontDownload = false;
                        if (tickHandler != null) {
                            tickHandler.removeCallbacksAndMessages(null);
                        }
                        if (progressHandler != null) {
                            progressHandler.removeCallbacksAndMessages(null);
                        }
                        loadCallback.loadSDKMaterialComplete();
                    }
                }
                return;
            }
            // A failure is acted on only while a part is still pending. It restores the size
            // label, stops the ticker and queued messages, and reports the error. pendingCount is
            // left as it is.
            if (2 == msg.what) {
                if (pendingCount > 0) {
                    showSizeHint();
                    if (tickHandler != null) {
                        tickHandler.removeCallbacksAndMessages(null);
                    }
                    if (progressHandler != null) {
                        progressHandler.removeCallbacksAndMessages(null);
                    }
                    loadCallback.loadSDKMaterialError();
                }
                return;
            }
        }
    };

    public DownLoadSDKMaterialProgressBar(Context context) {
        this(context, null);
    }

    public DownLoadSDKMaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers this view as the UnZipUtil callback, so unZipComplete and unZipError arrive here
     * when UnzipTask extracts the material.
     */
    public DownLoadSDKMaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        textBounds = new Rect();
        UnZipUtil.setUnZipCallback(this);
        initPaint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // text must be non-null before the first draw, because its length is read here. The bounds
        // are measured from the baseline, so subtracting their centre centres the text. For
        // example, width 200 and bounds 0..80 give x = 100 - 40 = 60.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int x = getWidth() / 2 - textBounds.centerX();
        int y = getHeight() / 2 - textBounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }

    public void setLoadSDKMaterialCallbackListener(ILoadSDKMaterialCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * The material checkAndStart downloads, its size in MB, and whether its package and its font
     * still need downloading.
     */
    public void setMaterialItem(MaterialItem materialItem, double sizeMb, boolean needMaterialDownload, boolean needFontDownload) {
        this.materialItem = materialItem;
        this.sizeMb = sizeMb;
        this.needMaterialDownload = needMaterialDownload;
        this.needFontDownload = needFontDownload;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * setMaterialItem must be called first, because materialItem and sizeMb are read here.
     */
    public void checkAndStart() {
        // The name keeps its leading slash. For example, ".../a/b.zip" gives "/b.zip", the same
        // name downloadMaterial uses for the zip path.
        String dirName = materialItem.bi_video_resource.substring(materialItem.bi_video_resource.lastIndexOf("/"), materialItem.bi_video_resource.length());
        File dirFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SDKMaterial);
        File unzipFile = new File(dirFile, dirName);
        File[] files = unzipFile.listFiles();
        // An empty directory at the path the zip will be written to is deleted first.
        if (unzipFile.exists() && unzipFile.isDirectory() && files != null && files.length <= 0) {
            unzipFile.delete();
        }
        // The free-space check only blocks packages larger than 30 MB. For example, 20 MB with 10
        // MB free still downloads, while 50 MB with 40 MB free shows the dialog.
        if (CommonUtils.getAvailableSpaceMb() < sizeMb && 30 < sizeMb) {
            showNoSpaceDialog();
            return;
        }
        // Asks for confirmation only on a mobile network while the editor's player is not playing.
        // In every other case the download starts at once.
        if (NetUtils.NetType.MOBILE.equals(NetUtils.getNetType()) && !MaterialVideoEditFragment.isPlayerPlaying()) {
            showMobileDataDialog();
        } else {
            startDownload();
        }
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        if (downloading) {
            ToastUtil.showInfo("正在下载素材...");
            return;
        }
        setText("努力下载中...");
        setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_prog_yellow_bg_blue));
        setProgress(0);
        // downloading stays false while the downloads are being started. A start callback that
        // arrives before it is set true still shows the start toast.
        downloading = false;
        // Counted before the downloads start, so a fast callback already sees the right total.
        pendingCount = (needMaterialDownload ? 1 : 0) + (needFontDownload ? 1 : 0);
        if (needMaterialDownload)
            downloadMaterial();

        if (needFontDownload)
            downloadLibFont();

        downloading = true;
        tickRunnable = new DotTextTicker(this);
        tickHandler = new Handler(Looper.getMainLooper());
        // The first label change comes three seconds after the start. The ticker then reposts
        // itself every three seconds until the handler is cleared.
        tickHandler.postDelayed(tickRunnable, 3000);
    }

    private void downloadMaterial() {
        File dirFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SDKMaterial);
        if (dirFile == null)
            return;

        String fileName = materialItem.bi_video_resource.substring(materialItem.bi_video_resource.lastIndexOf("/"), materialItem.bi_video_resource.length());
        // The zip is saved under the SDKMaterial cache directory. UnzipTask later extracts it into
        // that same directory.
        String path = dirFile.getAbsolutePath() + File.separator + fileName;
        FileLoader.INSTANCE.downloadFile(path, materialItem.bi_video_resource, new MaterialDownloadListener(this));
    }

    private void downloadLibFont() {
        File dirFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.LibFont);
        if (dirFile == null)
            return;

        String fileName = materialItem.bi_video_libraryFont.substring(materialItem.bi_video_libraryFont.lastIndexOf("/"), materialItem.bi_video_libraryFont.length());
        String path = dirFile.getAbsolutePath() + File.separator + fileName;
        FileLoader.INSTANCE.downloadFile(path, materialItem.bi_video_libraryFont, new FontDownloadListener(this));

    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DensityUtil2.dip2px(18));
    }

    public interface ILoadSDKMaterialCallback {
        void loadSDKMaterialComplete();

        void loadSDKMaterialError();
    }

    /**
     * Reached through UnZipUtil after UnzipTask extracts the material. It counts the material part
     * as done.
     */
    @Override
    public void unZipComplete() {
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    public void unZipError() {
        progressHandler.sendEmptyMessage(2);
    }

    /**
     * 仅解压功能，不处理下载
     */
    private static class UnzipTask extends WeakHolder<DownLoadSDKMaterialProgressBar> implements Runnable {
        String zipPath;
        File zipFile;

        /**
         * Stores the path of the downloaded zip, which is extracted off the main thread.
         */
        public UnzipTask(DownLoadSDKMaterialProgressBar holded, String zipPath) {
            super(holded);
            this.zipPath = zipPath;
            this.zipFile = new File(zipPath);
        }

        @Override
        public void run() {
            DownLoadSDKMaterialProgressBar holder = get();
            // Only a non-empty regular file is extracted, and the result comes back through
            // unZipComplete or unZipError. A missing or empty file is reported as a failure, and
            // the error toast shows only while the view is still held.
            if (zipFile.isFile() && zipFile.exists() && zipFile.length() > 0) {
                UnZipUtil.unZipResource(zipPath, zipFile.getParent());
            } else {
                if (null != holder) {
                    holder.progressHandler.sendEmptyMessage(2);
                    ToastUtil.showError("下载错误");
                }
            }
        }
    }

    /**
     * 素材下载
     */
    private static class MaterialDownloadListener extends WeakHolder<DownLoadSDKMaterialProgressBar> implements IDownloadListener {

        public MaterialDownloadListener(DownLoadSDKMaterialProgressBar holded) {
            super(holded);
        }

        @Override
        public void onLoadingStarted(String url) {
            // Each callback re-checks get() for null, so nothing is done once the holder returns
            // null.
            if (null != get() && !get().downloading) {
                ToastUtil.showInfo("开始下载素材");
            }
        }

        @Override
        public void onLoadingFailed(String url, String filePath) {
            if (null != get()) {
                get().progressHandler.sendEmptyMessage(2);
                // Records the failure with the material id as the event content.
                ReportEventCall.reportEventWithContent("VSDKMakeLoadError", get().materialItem.bi_id);
                MobclickAgent.onEvent(get().context, "VSDKMakeLoadError", get().materialItem.bi_id);
            }
        }

        @Override
        public void onLoadingComplete(String url, String filePath) {
            if (null != get()) {
                // A finished material download still has to be unzipped, so completion is counted
                // only when UnzipTask's unzip reports back.
                TaskExecutor.execute(new UnzipTask(get(), filePath));
            }
        }
        @Override
        public void onLoadingProgressUpdate(String url, int percent) {
            if(null != get()){
                Message message = new Message();
                // what=3 carries the material percent in arg1.
                message.what = 3;
                message.arg1 = percent;
                get().progressHandler.sendMessage(message);
            }
        }
    }

    /**
     * 字体下载
     */
    private static class FontDownloadListener extends WeakHolder<DownLoadSDKMaterialProgressBar> implements IDownloadListener {

        public FontDownloadListener(DownLoadSDKMaterialProgressBar holded) {
            super(holded);
        }

        @Override
        public void onLoadingStarted(String url) {
            if (null != get() && !get().downloading) {
                ToastUtil.showInfo("开始下载素材");
            }
        }

        @Override
        public void onLoadingFailed(String url, String filePath) {
            if (null != get()) {
                get().progressHandler.sendEmptyMessage(2);
                // The font failure is reported under the same event name, with "-LibFont" appended
                // to the material id.
                ReportEventCall.reportEventWithContent("VSDKMakeLoadError", get().materialItem.bi_id + "-" + "LibFont");
                MobclickAgent.onEvent(get().context, "VSDKMakeLoadError", get().materialItem.bi_id + "-" + "LibFont");
            }
        }

        @Override
        public void onLoadingComplete(String url, String filePath) {
            // The font needs no unzip, so its download completion counts as a finished part
            // straight away.
            if (null != get()) {
                get().progressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onLoadingProgressUpdate(String url, int percent) {
            if(null != get()){
                Message message = new Message();
                // what=4 carries the font percent in arg1.
                message.what = 4;
                message.arg1 = percent;
                get().progressHandler.sendMessage(message);
            }
        }
    }

    /**
     * Puts back the idle look: the yellow bar, and a label with the size in MB, such as
     * "下载制作（12.5M）".
     */
    private void showSizeHint() {
        if (context == null)
            return;
        downloading = false;
        setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_prog_yellow_bg_yellow));
        setText("下载制作（" + sizeMb + "M）");
    }

    private void showNoSpaceDialog() {
        // Shows only a cancel-style button, whose click just dismisses the dialog.
        ConfirmDialog2 noSpaceDialog = new ConfirmDialog2(AppContextHolder.toActivity(context));
        noSpaceDialog.setMessage(R.string.no_enough_available_size).setConfirmButtonVisible(false).setCancelText("好哒")
                .setCancelTextColor(0xFF333333).setTitleVisibility(8).setBannerImage(R.drawable.img_externalcache_no_enough_available_size)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noSpaceDialog.dismiss();
                    }
                }).show();
    }

    private void showMobileDataDialog() {
        final ConfirmDialog2 useDataConfirmDialog = new ConfirmDialog2(AppContextHolder.toActivity(context));
        useDataConfirmDialog.setMessage(R.string.data_network_whether_continue_download)
                .setCancelTextRes(R.string.cancel_download)
                .setConfirmTextRes(R.string.continue_download)
                .setTipImage(R.drawable.img_use_data_network_tip)
                .setCancelTextColor(0xFF999999)
                .setConfirmTextColor(0xFF333333);
        useDataConfirmDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A which of 1 mutes the editor player and starts the download. Any other value
                // unmutes it and closes the dialog.
                if (which == 1) {
                    MaterialVideoEditFragment.setPlayerMuted(true);
                    startDownload();
                } else {
                    MaterialVideoEditFragment.setPlayerMuted(false);
                    dialog.dismiss();
                }
            }
        });
        useDataConfirmDialog.show();
    }

    /**
     * Cycles the label through three messages while downloading. tickIndex is never reset, so a
     * new download continues the rotation where the last one stopped.
     */
    private static class DotTextTicker extends WeakHolder<DownLoadSDKMaterialProgressBar> implements Runnable {
        public DotTextTicker(DownLoadSDKMaterialProgressBar holded) {
            super(holded);
        }

        @Override
        public void run() {
            DownLoadSDKMaterialProgressBar holder = get();
            if (null != holder) {
                // tickIndex modulo 3 picks the message, so indexes 0, 1, 2, 3 show messages one,
                // two, three, then one again.
                if (holder.tickIndex % 3 == 0) {
                    holder.setText("客官别急，马上就好~");
                } else if (holder.tickIndex % 3 == 1) {
                    holder.setText("等待的时候不如填填内容吧 ^ ^");
                } else if (holder.tickIndex % 3 == 2) {
                    holder.setText("努力下载中...");
                }
                ++holder.tickIndex;
                if (holder.tickHandler != null) {
                    holder.tickHandler.postDelayed(this, 3000);
                }
            }
        }
    }
}
