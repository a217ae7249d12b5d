/*
 * Shows one image cell in a float-window grid; when the cell is tapped, it finds a local File for
 * the image and passes it, with the item, to the click listener. bind shows a thumbnail or a local
 * path. bindWithKey instead downloads fpic through FileLoader, and DownloadListener,
 * SaveBitmapTask and SetPicUrlTask then draw the key text onto the image off the UI thread, save
 * it as a JPEG and show it if this cell still expects that key. pendingKey and picKey identify the
 * expected result, and cancelled stops late results from being applied.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.CanvasTextDrawer;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.UrlStringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.SignUtil;

import java.io.File;

public class FloatWinDoutuItemLayout extends RelativeLayout implements View.OnClickListener {
    private SimpleDraweeView imageView;
    private DouTuHotImg hotImg;
    private int colIndex;
    /**
     * Once bindWithKey sets this, it stays true; bind does not reset it, so later taps take the
     * cache-copy branch in onClick.
     */
    private boolean copyToCache = false;
    protected Method.Func2<DouTuHotImg, File, Void> itemClickListener;
    /**
     * Package-visible so DownloadListener and SetPicUrlTask can read it; only cancel sets it, and
     * nothing here resets it.
     */
    boolean cancelled = false;
    String picKey;
    /**
     * Holds fpic followed by the key text. SaveBitmapTask compares it with the item's fpic plus
     * the current picKey, so a result from an older binding with a different image or text is not
     * shown.
     */
    String pendingKey = null;

    public FloatWinDoutuItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.float_win_doutu_img_layout, this);
        imageView = findViewById(R.id.float_win_dt_img_sdv);
        setOnClickListener(this);
    }

    final void setPicUrl(String url) {
        ImageSelectorUtil.loadImage(imageView, url);
    }

    public int getColIndex() {
        return colIndex;
    }

    public DouTuHotImg getData() {
        return hotImg;
    }

    @Override
    public void onClick(View v) {
        if(hotImg != null) {

            // In copy-to-cache mode, a localPath already inside the DOUTU cache dir is passed on
            // directly. Otherwise the file is copied there under the same name, localPath moves to
            // the copy, and the listener gets the copy, or null if the copy failed. With an empty
            // localPath or no cache dir, the listener is not called.
            if (copyToCache) {
                if (!TextUtils.isEmpty(hotImg.localPath)) {
                    File targetDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);

                    if (targetDir != null) {
                        File saved = new File(hotImg.localPath);
                        if (saved.getParent().equals(targetDir.getAbsolutePath())) {
                            if (itemClickListener != null) {
                                itemClickListener.invoke(hotImg, saved);
                            }
                        } else {
                            final File dest = new File(targetDir, saved.getName());
                            FileUtils.copyFileAsync(saved, dest, new TaskExecutor.Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean aBoolean) {
                                    if (aBoolean && dest.exists()) {
                                        hotImg.localPath = dest.getAbsolutePath();
                                        if (itemClickListener != null) {
                                            itemClickListener.invoke(hotImg, dest);
                                        }
                                    } else {
                                        if (itemClickListener != null) {
                                            itemClickListener.invoke(hotImg, null);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                // Returns even when nothing was passed on, so copy-to-cache mode never falls
                // through to fetchFile.
                return;
            }


            // A local file that still exists is used as is; a missing one falls through to
            // fetchFile.
            if (hotImg.isLocal && !TextUtils.isEmpty(hotImg.localPath)) {
                File file = new File(hotImg.localPath);
                if (file.exists()) {
                    if (itemClickListener != null) {
                        itemClickListener.invoke(hotImg, file);
                    }
                    return;
                }
            }

            // fetchFile calls back only when a cached thumbnail was found, so the listener may not
            // run; when it does run, the file is null if the copy failed.
            fetchFile(new Method.Func1<File, Void>() {
                @Override
                public Void invoke(File file) {
                    if (itemClickListener != null) {
                        itemClickListener.invoke(hotImg, file);
                    }
                    return null;
                }
            });
        }
    }

    public void setOnItemClickListener(Method.Func2<DouTuHotImg, File, Void> listener) {
        this.itemClickListener = listener;
    }

    public void setPlaceholderImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Looks up the thumbnail URL in the image cache; on a miss, it calls showThumb and then checks
     * once more. Returns null for a null item or an empty thumbnail URL.
     */
    private File ensureCachedFile(DouTuHotImg hotDouTuImg) {
        if(hotDouTuImg != null) {

            String thumb = getThumbUrl(hotDouTuImg);
            if (!TextUtils.isEmpty(thumb)) {
                File ret = CommonUtils.getCachedFile(thumb);
                if (ret == null) {
                    showThumb(hotDouTuImg);
                    ret = CommonUtils.getCachedFile(thumb);
                }

                return ret;
            }
        }

        return null;
    }

    /**
     * pic_type 2 selects fgif_thumb; every other value selects fthumb.
     */
    protected String getThumbUrl(DouTuHotImg hotDouTuImg) {
        boolean isAni = hotDouTuImg.pic_type == 2;
        return isAni ? hotDouTuImg.fgif_thumb : hotDouTuImg.fthumb;
    }

    /**
     * Skips the download when localPath names an existing file, such as a JPEG saved earlier by
     * SaveBitmapTask. Otherwise it downloads into the SdTemp dir, under a name made by
     * SignUtil.sign from the URL.
     */
    private void loadImage(DouTuHotImg douTuImg, String key, String text) {
        if (douTuImg == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) return;

        if(!TextUtils.isEmpty(douTuImg.localPath) && new File(douTuImg.localPath).exists()) {
            setPicUrl(douTuImg.localPath);
            return;
        }

        File tmpDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);

        File temp = new File(tmpDir, SignUtil.sign(key));
        FileLoader.INSTANCE.downloadFile(temp.getAbsolutePath(), key, true, false, new DownloadListener(this, douTuImg, text));
    }

    /**
     * Only sets the flag. A save already running still writes its file and sets localPath, but the
     * result is not shown.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Copies the cached thumbnail into the DOUTU dir under the thumbnail URL's file name and
     * passes the copy, or null if the copy failed. When no cached file is found, the callback is
     * not called.
     */
    public void fetchFile(final Method.Func1<File, Void> callback) {
        File cache = ensureCachedFile(this.hotImg);
        if (cache != null) {
            File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
            final File dest = new File(dir, UrlStringUtils.getFileName(getThumbUrl(hotImg)));

            FileUtils.copyFileAsync(cache, dest, new TaskExecutor.Callback<Boolean>() {
                @Override
                public void onCallback(Boolean aBoolean) {
                    if (aBoolean && dest.exists()) {
                        callback.invoke(dest);
                    } else {
                        callback.invoke(null);
                    }
                }
            });
        }
    }

    public void showThumb(DouTuHotImg hotDouTuImg) {
        String url = getThumbUrl(hotDouTuImg);
        CommonUtils.displayImage(imageView, url);
    }

    /**
     * A local path is shown when isLocal is set. Otherwise pic_type 2 shows fgif_thumb and
     * pic_type 1 shows fthumb. Any other type, an empty URL or a null item makes the cell
     * INVISIBLE, so it keeps its place in the grid.
     */
    public void bind(DouTuHotImg hotDouTuImg, int colIndex) {
        this.hotImg = hotDouTuImg;
        this.colIndex = colIndex;

        int visibility = VISIBLE;

        if(hotDouTuImg != null) {

            if(hotDouTuImg.isLocal && !TextUtils.isEmpty(hotDouTuImg.localPath)) {
                setPicUrl(hotDouTuImg.localPath);
            } else {
                boolean isAni = hotDouTuImg.pic_type == 2;
                if (isAni) {
                    if(hotDouTuImg.isLocal && !TextUtils.isEmpty(hotDouTuImg.localPath)) {
                        setPicUrl(hotDouTuImg.localPath);
                    }else if (!TextUtils.isEmpty(hotDouTuImg.fgif_thumb)) {
                        setPicUrl(hotDouTuImg.fgif_thumb);
                    } else {
                        visibility = INVISIBLE;
                    }
                } else {
                    if (hotDouTuImg.pic_type == 1 && !TextUtils.isEmpty(hotDouTuImg.fthumb)) {
                        setPicUrl(hotDouTuImg.fthumb);
                    } else {
                        visibility = INVISIBLE;
                    }
                }
            }
        } else {
            visibility = INVISIBLE;
        }

        setVisibility(visibility);
    }

    /**
     * pendingKey is set before loadImage so that a finished download for this binding matches it.
     * isLocal is set at once, but localPath is only filled in once SaveBitmapTask has written the
     * JPEG.
     */
    public void bindWithKey(DouTuHotImg hotDouTuImg, String key, int colIndex) {
        copyToCache = true;

        this.hotImg = hotDouTuImg;
        this.colIndex = colIndex;
        this.picKey = key;

        int visibility = VISIBLE;

        if(hotDouTuImg != null) {
            pendingKey = hotDouTuImg.fpic + key;
            hotDouTuImg.isLocal = true;
            loadImage(hotDouTuImg, hotDouTuImg.fpic, key);
        } else {
            pendingKey = null;
            visibility = INVISIBLE;
        }

        setVisibility(visibility);
    }

    /**
     * Runs on a TaskExecutor thread from SaveBitmapTask. It copies the decoded file into a new
     * RGB_565 bitmap, which has no alpha, then draws the text into a box. Returns null only for a
     * null item.
     */
    Bitmap renderWatermarked(DouTuHotImg douTuImg, String path, String text) {
        if (douTuImg != null) {
            Bitmap tmp = BitmapFactory.decodeFile(path);
            int width = tmp.getWidth();
            int height = tmp.getHeight();

            int marginLeftWidth;
            int marginTopHeight;

            int doutuRight;
            int doutuBottom;

            Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(dst);
            canvas.drawBitmap(tmp, 0, 0, new Paint());
            // The source bitmap is freed once it has been copied; the caller owns dst and recycles
            // it.
            tmp.recycle();

            //画抖图文字
            if (douTuImg.position == null) {
                // With no position, for width 200 and height 300: left = top = 10, right = 180
                // (from width), bottom = (180 - 10) / 4.5 = 37. A supplied position is read as
                // left, top, right, bottom and needs at least 4 entries.
                marginLeftWidth = (int) (width * 0.05F);
                doutuRight = (int) (width * 0.9F);
                marginTopHeight = marginLeftWidth;
                doutuBottom = (int) ((doutuRight - marginLeftWidth) / 4.5f);
            } else {
                marginLeftWidth = douTuImg.position.get(0);
                marginTopHeight = douTuImg.position.get(1);
                doutuRight = douTuImg.position.get(2);
                doutuBottom = douTuImg.position.get(3);
            }

            new CanvasTextDrawer(getResources(), text, marginLeftWidth, marginTopHeight, doutuRight, doutuBottom, 0).draw(canvas);
            return dst;
        }

        return null;
    }
}
