/*
 * Downloads a template image, draws the bound tag text onto it in the background, saves the result
 * as a JPEG and shows it in this tile, then hands the saved file to a listener on click. bind
 * stores the item, tag and position and calls loadImage. loadImage either shows an existing local
 * file or downloads the image through FileLoader. When a download completes, a BitmapSaveTask runs
 * on TaskExecutor: it calls composeBitmap, writes the JPEG, records its path in the item's
 * localPath and posts the display to the UI thread only if the tile still shows the same item and
 * image. onClick moves that file into the DOUTU cache directory when needed before calling the
 * listener.
 */
package com.duowan.bi.doutu.view;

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
import com.duowan.bi.doutu.bean.DoutuMakeImage;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.SignUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在onekeymake界面需要展示的单个指定图生成布局
 * 展示时，该布局需要去网络加载合适的图片, 可以在该布局上点击生成表情
 */

public class DoutuOnekeyMakeItemLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Fresco view that shows the placeholder, the local composite, or whatever setPicUrl is given.
     */
    private SimpleDraweeView imageView;

    /**
     * Item currently bound; BitmapSaveTask compares against it by reference to tell whether the
     * tile was rebound while work was running.
     */
    private DoutuMakeImage data;

    /**
     * Passed back unchanged to the item click listener.
     */
    private int position = 0;

    /**
     * Read only when a download completes, so a download that finished earlier still composes;
     * bind never resets it.
     */
    boolean cancelled = false;

    public DoutuOnekeyMakeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.doutu_onekey_make_img_layout, this);
        imageView = view.findViewById(R.id.dt_img_sdv);
        setOnClickListener(this);
    }

    final void setPicUrl(String picUrl) {
        ImageSelectorUtil.displayImage(imageView, picUrl);
    }

    public DoutuMakeImage getData() {
        return data;
    }

    /**
     * Tag text drawn onto the image, and half of the key that decides whether a finished composite
     * is still wanted.
     */
    String picTag;

    /**
     * Receives the item, the file in the DOUTU cache (or null when copying failed) and the
     * position; its Void result is ignored.
     */
    protected Method.Func3<DoutuMakeImage, File, Integer, Void> itemClickListener;

    @Override
    public void onClick(View v) {
        // Nothing happens until composition has set localPath, so clicks on a tile still loading
        // are dropped.
        if (data != null && data.doutuImg != null && !TextUtils.isEmpty(data.localPath)) {
            File destDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
            if (destDir != null) {
                File srcFile = new File(data.localPath);
                // Decides by comparing the parent directory path string with the cache directory's
                // absolute path.
                if (srcFile.getParent().equals(destDir.getAbsolutePath())) {
                    // 文件已经在目标目录中
                    if (itemClickListener != null) {
                        itemClickListener.invoke(data, srcFile, position);
                    }
                } else {
                    // The copy keeps the source file name.
                    final File destFile = new File(destDir, srcFile.getName());
                    FileUtils.copyFile(srcFile, destFile, new TaskExecutor.Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean result) {
                            if (result && destFile.exists()) {
                                // Pointing localPath at the copy makes the next click take the
                                // no-copy branch above.
                                data.localPath = destFile.getAbsolutePath();
                                if (itemClickListener != null) {
                                    itemClickListener.invoke(data, destFile, position);
                                }
                            } else if (itemClickListener != null) {
                                // A failed copy still reaches the listener, with a null file.
                                itemClickListener.invoke(data, null, position);
                            }
                        }
                    });
                }
            }
        }
    }

    public void setOnItemClickListener(Method.Func3<DoutuMakeImage, File, Integer, Void> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPlaceholderImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void cancel() {
        cancelled = true;
    }


    /**
     * A null item hides the tile with INVISIBLE, so its space in the layout is kept, and nothing
     * is loaded. A non-null item is expected to carry a doutuImg, because fpic is read without a
     * check.
     */
    public void bind(DoutuMakeImage data, String picTag, int position) {
        this.position = position;
        this.data = data;
        this.picTag = picTag;
        int visible = View.VISIBLE;
        if (data == null) {
            visible = View.INVISIBLE;
        } else {
            loadImage(data, data.doutuImg.fpic, picTag);
        }
        setVisibility(visible);
    }

    /**
     * Returns without doing anything when the item, tag or URL is missing. When localPath names an
     * existing file, that file is shown and no download or composition happens. This is how an
     * item composed earlier is shown again after a rebind.
     */
    public void loadImage(DoutuMakeImage data, String imageUrl, String picTag) {
        if (data != null && !TextUtils.isEmpty(picTag) && !TextUtils.isEmpty(imageUrl)) {
            //如果本地已缓存直接加载
            if (!TextUtils.isEmpty(data.localPath) && new File(data.localPath).exists()) {
                setPicUrl(data.localPath);
                return;
            }
            // The key is the URL and tag concatenated, e.g. URL U with tag T gives UT.
            // BitmapSaveTask later rebuilds fpic + picTag from the tile's current fields and
            // compares it with this key.
            final String currentTag = imageUrl + picTag;

            File gifCacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
            // The download target is named by SignUtil.sign of the URL inside the SdTemp cache
            // directory, so the same URL maps to the same cache file.
            File picCacheFile = new File(gifCacheDir, SignUtil.sign(imageUrl));
            FileLoader.INSTANCE.downloadFile(picCacheFile.getAbsolutePath(), imageUrl, true, false, new ImageDownloadListener(data, picTag, currentTag));
        }
    }

    /**
     * Holds the item, tag and key as they were when the download was requested, so a later bind
     * cannot change what gets composed for this download.
     */
    class ImageDownloadListener implements IDownloadListener {
        final DoutuMakeImage image;

        final String tag;

        final String key;

        ImageDownloadListener(DoutuMakeImage image, String tag, String key) {
            this.image = image;
            this.tag = tag;
            this.key = key;
        }

        @Override
        public void onLoadingStarted(String imageUri) {

        }

        @Override
        public void onLoadingFailed(String imageUri, String localFilePath) { //加载图片失败
        }

        @Override
        public void onLoadingComplete(String imageUri, String localFilePath) {//加载图片成功
            if (!cancelled) {
                // 保存合成的图为文件
                TaskExecutor.execute(new BitmapSaveTask(localFilePath));
            }
        }

        @Override
        public void onLoadingProgressUpdate(String imageUri, int progress) {

        }

        /**
         * Runs on a TaskExecutor thread, so decoding, drawing and writing stay off the UI thread.
         */
        class BitmapSaveTask implements Runnable {
            final String path;

            BitmapSaveTask(String path) {
                this.path = path;
            }

            @Override
            public void run() {
                // Uses the tag captured with the request, not the tile's current picTag.
                Bitmap resultBitmap = composeBitmap(image.doutuImg, path, tag);

                if (resultBitmap != null) {
                    // 保存合成的图为文件
                    File saveDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
                    if (saveDir != null) {
                        // Name is listid, two dashes, and the epoch seconds modulo 100000. For
                        // example, listid 42 at second 1700000123 gives "42--123.jpg".
                        File saveFile = new File(saveDir, image.doutuImg.listid + "--" + (System.currentTimeMillis() / 1000 % 100000)
                                + ".jpg");
                        try {
                            FileOutputStream out = new FileOutputStream(saveFile);
                            // JPEG at quality 100. The bitmap is recycled right after compressing,
                            // because nothing else uses it.
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            resultBitmap.recycle();
                            out.close();
                            // localPath is set even if the tile has since been rebound, so the
                            // item keeps its composite for a later loadImage. On an IOException
                            // this line is skipped and localPath stays unchanged.
                            image.localPath = saveFile.getAbsolutePath();
                            // 标记使用了生成图
                            image.refreshActionDoutuImg();

                            // 最后一步， 如果和最开始请求的图相同，则显示，否则不显示
                            // 判断最开始请求的图片名和结果的是否一致，则显示合成的图
                            if (image == data && key.equals(image.doutuImg.fpic + picTag)) {
                                // Reached only when data is still the same object and its current
                                // fpic plus the tile's current picTag equal the key. A tile
                                // rebound to another item or another tag therefore does not show
                                // this stale image.
                                TaskExecutor.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setPicUrl(saveFile.getAbsolutePath());
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when doutuImg is null or the file cannot be decoded. RGB_565 has no alpha, so transparent parts of the
     * source come out black. BitmapFactory decodes only the first frame of a GIF.
     */
    private Bitmap composeBitmap(final DouTuHotImg doutuImg, final String fitFilePath, final String textContent) {
        Bitmap textBitmap = null;
        if (doutuImg != null) {
            // The file comes from the completed download, so it is normally present.
            Bitmap fitImg = BitmapFactory.decodeFile(fitFilePath);
            if (fitImg == null) {
                return null;
            }
            int imgWidth = fitImg.getWidth();
            int imgHeight = fitImg.getHeight();
            // Draws onto a new canvas bitmap of the same size, so the decoded source can be
            // recycled straight away.
            textBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(textBitmap);
            canvas.drawBitmap(fitImg, 0, 0, new Paint());
            fitImg.recycle();

            int textX = 0;
            int textY = 0;
            int textViewWidth = 0;
            int textViewHeight = 0;

            if (doutuImg.position == null) {
                // The default box is inset 5% from the left and top. Its height is a 4.5th of the
                // span down to 90% of the image height, and its width equals that 90% height,
                // capped so the box keeps the same inset from the right edge.
                // Example 400x300: x=y=20, bottom=270, height=55, width=270.
                textX = (int) (imgWidth * 0.05f);
                int bottom = (int) (imgHeight * 0.9f);
                textY = textX;
                textViewHeight = (int) ((bottom - textY) / 4.5f);
                textViewWidth = Math.min(bottom, imgWidth - 2 * textX);
            } else {
                // When a position list is given, its first four entries are read in order as x, y,
                // width and height in the image's own pixels, with no bounds check.
                textX = doutuImg.position.get(0);
                textY = doutuImg.position.get(1);
                textViewWidth = doutuImg.position.get(2);
                textViewHeight = doutuImg.position.get(3);
            }
            // Draws the tag text into the chosen box on the composite's canvas.
            CanvasTextDrawer drawer = new CanvasTextDrawer(this.getResources(), textContent, textX, textY, textViewWidth, textViewHeight, 0);
            drawer.draw(canvas);
        }
        return textBitmap;
    }
}
