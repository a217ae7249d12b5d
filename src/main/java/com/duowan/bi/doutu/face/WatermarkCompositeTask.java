/*
 * Builds one JPEG by layering face images, a template picture and text boxes onto a single canvas,
 * and reports the outcome through a listener. A Builder collects the template location, face image
 * paths, category layout data, output path and listener. startComposite resolves the template to a
 * local file, downloading it first when it is a web address, and then calls compose either through
 * TaskExecutor or from the download callback. compose splits the category's face positions into
 * two layers and draws them in a fixed order around the template, then draws the texts and writes
 * the file. The canceled flag is checked at both async entry points, and the static bitmap cache
 * is shared by every instance.
 */
package com.duowan.bi.doutu.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.FacePositionBean;
import com.duowan.bi.entity.TextPositionBean;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.TextSizeUtil;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 水印合成任务
 */
public class WatermarkCompositeTask {
    private final FaceCategoryListDataBean category;
    private final ArrayList<String> facePaths;
    private final String dstPath;
    private final CompositeListener listener;
    private String bgPicPath;
    /**
     * Read at the start of the TaskExecutor job and the download-complete callback, so a pending
     * composite can be abandoned before any drawing starts.
     */
    private boolean canceled = false;
    /**
     * Sized in kilobytes: one eighth of the heap limit, e.g. a 256 MB limit gives 262144 / 8 =
     * 32768 KB. sizeOf also returns kilobytes, so the units match.
     */
    private static LruCache<String, Bitmap> bitmapCache = null;

    static {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Setters return the builder for chaining, and build passes on whatever was set, nulls
     * included. compose and the callbacks dereference category and listener, so both must be set
     * before startComposite.
     */
    public static class Builder {
        private FaceCategoryListDataBean category;
        private ArrayList<String> facePaths;
        private String bgPicPath;
        private String dstPath;
        private CompositeListener listener;

        public Builder setCategory(FaceCategoryListDataBean category) {
            this.category = category;
            return this;
        }

        public Builder setDstPath(String path) {
            dstPath = path;
            return this;
        }

        public Builder setFacePaths(ArrayList<String> facePaths) {
            this.facePaths = facePaths;
            return this;
        }

        public Builder setBgPath(String bgPicPath) {
            this.bgPicPath = bgPicPath;
            return this;
        }

        public Builder setListener(CompositeListener listener) {
            this.listener = listener;
            return this;
        }

        public WatermarkCompositeTask build() {
            return new WatermarkCompositeTask(bgPicPath, dstPath, facePaths, category, listener);
        }
    }

    private WatermarkCompositeTask(String bgPicPath, String dstPath,
                                   ArrayList<String> facePaths, FaceCategoryListDataBean category, CompositeListener listener) {
        this.bgPicPath = bgPicPath;
        this.facePaths = facePaths;
        this.category = category;
        this.dstPath = dstPath;
        this.listener = listener;
        canceled = false;
    }

    /**
     * Only 7-character strings such as "#FF8800" reach Color.parseColor. Shorter forms like
     * "#FFF", or strings parseColor rejects, fall back to white.
     */
    private int parseColor(String color) {
        if (isValidColor(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {

            }
        }
        return Color.WHITE;
    }

    /**
     * Returns without calling the listener when the background path is empty, when the cache
     * directory is missing, or when the path is neither an existing file nor a web address.
     */
    public void startComposite() {
        canceled = false;
        if (TextUtils.isEmpty(bgPicPath)) {
            LogUtil.log("WatermarkCompositeTask", "背景图片为空!");
            return;
        }
        File watermarkDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        if (watermarkDir == null || !watermarkDir.exists()) {
            LogUtil.log("WatermarkCompositeTask", "图片下载/存储目录有误");
            return;
        }
        String templatePath = bgPicPath;
        // A web address maps to a cache file named after its last segment, e.g. ".../img/bg.png"
        // becomes "<cacheDir>/bg.png". A template downloaded earlier is therefore found locally on
        // the next call.
        if (templatePath.startsWith("http") || templatePath.startsWith("https")) {
            final String fileName = new File(templatePath).getName();
            templatePath = watermarkDir.getAbsolutePath() + File.separator + fileName;
        }
        final File templateFile = new File(templatePath);
        final File dstFile = new File(dstPath);
        if (templateFile.exists() && templateFile.isFile()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        LogUtil.log("WatermarkCompositeTask", "背景图片文件模版已经下载，但取消合成");
                        return;
                    }
                    // An existing output file is reported as success without redrawing, so the
                    // output path also acts as a result cache.
                    if (dstFile.exists() && dstFile.isFile()) {
                        listener.onCompositeResult(true, bgPicPath, dstPath, category);
                    } else {
                        compose(templateFile.getAbsolutePath(), dstFile);
                    }
                }
            });
        } else if (bgPicPath.startsWith("http") || bgPicPath.startsWith("https")) {
            // Downloads straight into the cache path computed above. On completion compose runs
            // inside the callback rather than through TaskExecutor.
            FileLoader.INSTANCE.downloadFile(templateFile.getAbsolutePath(), bgPicPath, true, false, new IDownloadListener() {
                @Override
                public void onLoadingProgressUpdate(String uri, int progress) {
                }

                @Override
                public void onLoadingComplete(String uri, String localPath) {
                    if (canceled) {
                        LogUtil.log("WatermarkCompositeTask", "背景图片下载完成，合成取消");
                        return;
                    }
                    LogUtil.log("WatermarkCompositeTask", "onLoadingComplete localPath " + localPath);
                    compose(templateFile.getAbsolutePath(), dstFile);
                }

                @Override
                public void onLoadingFailed(String uri, String localPath) {
                    LogUtil.log("WatermarkCompositeTask", "onLoadingFailed " + localPath);
                    // Download failure reports an empty destination path, while compose failures
                    // report dstPath.
                    listener.onCompositeResult(false, bgPicPath, "", category);
                }

                @Override
                public void onLoadingStarted(String uri) {

                }
            });
        } else {
            LogUtil.log("WatermarkCompositeTask", "背景图片网络路径不合法");
        }
    }

    /**
     * Runs synchronously on the caller's thread. Each early exit and both outcomes of the file
     * write report through the listener.
     */
    private void compose(String templatePath, final File dstFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(templatePath);
        if (bitmap == null) {
            listener.onCompositeResult(false, bgPicPath, dstPath, category);
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            listener.onCompositeResult(false, bgPicPath, dstPath, category);
            return;
        }
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        //face
        List<FacePositionBean> faces = category.facePosition;
        final ArrayList<FacePositionBean> frontFaceList = new ArrayList<>();
        final ArrayList<String> frontFacePath = new ArrayList<>();
        final ArrayList<FacePositionBean> backgroundFaceList = new ArrayList<>();
        final ArrayList<String> backgroundFacePath = new ArrayList<>();
        final int faceSize = faces == null ? 0 : faces.size();
        final int facePathSize = facePaths == null ? 0 : facePaths.size();
        // Positions and facePaths are paired by index, and a null position still uses up its
        // index. For example, positions [A(layer 1), null, C(layer 0)] with paths [p0, p1, p2]
        // give front [A]/[p0] and back [C]/[p2]. Paths are missing only past the end of facePaths,
        // so pairing stays aligned inside each split list. Positions without a path are still kept
        // so their color fill is drawn.
        for (int i = 0; i < faceSize; i++) {
            FacePositionBean facePositionBean = faces.get(i);
            if (facePositionBean != null) {
                if (facePositionBean.layer == 1) {
                    if (i < facePathSize) {
                        frontFacePath.add(facePaths.get(i));
                    }
                    frontFaceList.add(facePositionBean);
                } else {
                    if (i < facePathSize) {
                        backgroundFacePath.add(facePaths.get(i));
                    }
                    backgroundFaceList.add(facePositionBean);
                }
            }
        }
        // Layer-1 faces are drawn before the template, so the template covers them and they show
        // only where it is transparent.
        if (frontFaceList.size() > 0) {
            drawFaces(canvas, true, frontFaceList, frontFacePath);
        }
        //template
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Recycled as soon as it is drawn; the template bitmap must not be used after this point.
        bitmap.recycle();
        //backface
        if (backgroundFacePath.size() > 0) {
            drawFaces(canvas, false, backgroundFaceList, backgroundFacePath);
        }
        //text
        List<TextPositionBean> text = category.textPosition;
        if (text != null && text.size() > 0) {
            drawTexts(canvas);
        }
        //save image
        canvas.save();
        canvas.restore();
        try {
            LogUtil.log("whs", "result size" + result.getRowBytes() * result.getHeight() * 4 / 1024);
            FileOutputStream fos = new FileOutputStream(dstFile);
            // JPEG has no alpha channel, so any transparent pixels left in the result are
            // flattened when saved.
            result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            result.recycle();
            LogUtil.log("whs", "try : onCompositeResult , mBgPicPath = " + bgPicPath + ", mDstPath = " + dstPath);
            listener.onCompositeResult(true, bgPicPath, dstPath, category);
        } catch (IOException e) {
            LogUtil.log("whs", "catch : onCompositeResult , mBgPicPath = " + bgPicPath + ", mDstPath = " + dstPath);
            listener.onCompositeResult(false, bgPicPath, dstPath, category);
        }
    }

    /**
     * For each box, an optional background fill is drawn first, then the text is wrapped into a
     * centered StaticLayout as wide as the box and placed at its top-left corner.
     */
    private void drawTexts(Canvas canvas) {
        List<TextPositionBean> text = category.textPosition;
        final int textSize = text.size();
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // DST_ATOP keeps existing opaque pixels and lets the fill color show only where the canvas
        // is still transparent.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        for (int count = 0; count < textSize; count++) {
            TextPositionBean textPositionBean = text.get(count);
            // Null boxes and boxes with zero width or height are skipped. Reversed corners give
            // negative sizes and are not treated as empty.
            if (textPositionBean == null ||
                    isEmptyArea(textPositionBean.leftTopX, textPositionBean.leftTopY, textPositionBean.rightBottomX,
                            textPositionBean.rightBottomY)) {
                continue;
            }
            if (!TextUtils.isEmpty(textPositionBean.bgColor)) {
                int bgColor = parseColor(textPositionBean.bgColor);
                fillPaint.setColor(bgColor);
                fillPaint.setXfermode(mode);
                canvas.drawRect(textPositionBean.leftTopX, textPositionBean.leftTopY,
                        textPositionBean.rightBottomX, textPositionBean.rightBottomY, fillPaint);
            }
            final int newLineWidth = textPositionBean.rightBottomX - textPositionBean.leftTopX;
            final String curItemText = textPositionBean.text;
            final int len = TextUtils.isEmpty(curItemText) ? 0 : curItemText.length();
            // A box with empty text still gets its background fill from above, but no text.
            if (len <= 0) {
                continue;
            }
            if (TextUtils.isEmpty(textPositionBean.color)) {
                textPaint.setColor(Color.BLACK);
            } else {
                textPaint.setColor(parseColor(textPositionBean.color));
            }
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            // save/restore brackets the rotate and translate, so every box starts from an
            // untransformed canvas.
            canvas.save();
            // The pivot is the canvas center, not the box center, e.g. (300, 200) on a 600x400
            // result, so angled text also moves around the image.
            canvas.rotate(textPositionBean.angle, w / 2, h / 2);
            Rect bounds = new Rect(textPositionBean.leftTopX, textPositionBean.leftTopY,
                    textPositionBean.rightBottomX, textPositionBean.rightBottomY);
            final int textViewW = textPositionBean.rightBottomX - textPositionBean.leftTopX;
            final int textViewH = textPositionBean.rightBottomY - textPositionBean.leftTopY;
            textPaint.setTextSize(TextSizeUtil.calcTextSize(curItemText, textPositionBean));
            textPaint.setAntiAlias(true);
            textPaint.getTextBounds(curItemText, 0, len, bounds);
            // Lines wrap at the box width, with spacing multiplier 1.0, no extra spacing and font
            // padding included.
            StaticLayout staticLayout = new StaticLayout(curItemText, 0, len, textPaint, newLineWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            canvas.translate(textPositionBean.leftTopX, textPositionBean.leftTopY);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * matchColor is true only for the layer-1 call. Each face box can get a solid fill, and the
     * face is then drawn over that fill.
     */
    private void drawFaces(Canvas canvas, boolean matchColor, ArrayList<FacePositionBean> faceList, ArrayList<String> faceBitmapPath) {
        final int faceSize = faceList.size();
        final int facePathSize = faceBitmapPath.size();
        for (int i = 0; i < faceSize; i++) {
            FacePositionBean facePositionBean = faceList.get(i);
            // once a face without a valid color is met, later faces are no longer color-filled
            matchColor = isValidColor(facePositionBean.color) && matchColor;
            if (matchColor && !isEmptyArea(facePositionBean.leftTopX, facePositionBean.leftTopY,
                    facePositionBean.rightBottomX, facePositionBean.rightBottomY)) {
                int fillColor = parseColor(facePositionBean.color);
                Paint fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(fillColor);
                canvas.drawRect(facePositionBean.leftTopX, facePositionBean.leftTopY,
                        facePositionBean.rightBottomX, facePositionBean.rightBottomY, fillPaint);
            }
            // Positions past the end of the path list still receive the color fill above, but no
            // face image.
            if (i < facePathSize && !isEmptyArea(facePositionBean.leftTopX, facePositionBean.leftTopY,
                    facePositionBean.rightBottomX, facePositionBean.rightBottomY)) {
                Bitmap faceBitmap = loadScaledBitmap(facePositionBean, faceBitmapPath.get(i));
                if (faceBitmap != null) {
                    // SRC_ATOP draws the face only over pixels that are already opaque, such as
                    // the fill rectangle, so the fill shows through transparent parts of the face.
                    // Without matchColor a null paint gives normal drawing.
                    Paint paint = matchColor ? new Paint() : null;
                    if (paint != null) {
                        paint.setAntiAlias(true);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    }
                    canvas.drawBitmap(faceBitmap, facePositionBean.leftTopX, facePositionBean.leftTopY, paint);
                }
            }
        }
    }

    /**
     * Rotates first, then scales so the rotated image's axis-aligned bounds exactly fill the box.
     * E.g. 100x50 rotated 90° has bounds 50x100; a 200x200 box gives sx = 4 and sy = 2. The caller
     * draws the result at the box's top-left corner.
     */
    private Bitmap loadScaledBitmap(FacePositionBean facePositionBean, String facePath) {
        Bitmap face = BitmapFactory.decodeFile(facePath);
        if (face == null) {
            face = BitmapFactory.decodeFile(facePath);
            if (face == null) {
                return null;
            }
            // The decoded face is stored under its file path in the shared cache.
            bitmapCache.put(facePath, face);
        }
        Matrix matrix = new Matrix();
        float srcW = face.getWidth(), srcH = face.getHeight();
        boolean hasRotate = facePositionBean.angle != 0;
        if (hasRotate) {
            matrix.postRotate(facePositionBean.angle); //有旋转角度  先旋转后计算偏移
            RectF srcRect = new RectF(0, 0, srcW, srcH);
            matrix.mapRect(srcRect);
            srcW = srcRect.width();
            srcH = srcRect.height();
        }
        final int faceItemW = (facePositionBean.rightBottomX - facePositionBean.leftTopX);
        final int faceItemH = facePositionBean.rightBottomY - facePositionBean.leftTopY;
        if (srcW <= 0 || srcH <= 0) {
            return null;
        }
        float sx = (float) faceItemW / srcW;
        float sy = (float) faceItemH / srcH;
        // Reversed box corners make the scale negative, so null is returned and the face is
        // skipped.
        if (sx <= 0 || sy <= 0) {
            return null;
        }
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(face, 0, 0, face.getWidth(), face.getHeight(), matrix, true);
    }

    private boolean isValidColor(String color) {
        // Checks only the length. Bad characters are caught by parseColor, which then returns
        // white.
        return !TextUtils.isEmpty(color) && color.length() == 7;
    }


    /**
     * Zero width or height counts as empty; negative sizes do not.
     */
    private boolean isEmptyArea(int x1, int y1, int x2, int y2) {
        return x2 - x1 == 0 || y2 - y1 == 0;
    }

    /**
     * Echoes the inputs back with the success flag. dstPath is empty only when the template
     * download fails.
     */
    public interface CompositeListener {
        void onCompositeResult(boolean success, String bgPicPath, String dstPath, FaceCategoryListDataBean categoryBean);
    }
}
