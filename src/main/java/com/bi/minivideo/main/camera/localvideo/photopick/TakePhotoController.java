/*
 * Shows a picked or taken photo and returns it to the calling screen as an activity result. The
 * host inflates the view with getContentView, then passes picked paths to onResult, which runs
 * PhotoResizeTask off the main thread. The task checks that every path is an image. It copies a
 * non-GIF image to a temp file when it must be resized or rotated, then copies each result into
 * the image dir and renames it after its size and MD5. Request codes 1 and 3 finish the activity
 * as soon as the task completes; any other code previews the first image and waits for OK. Temp
 * sources found during renaming are deleted on OK, on cancel, and on both immediate-finish paths.
 */
package com.bi.minivideo.main.camera.localvideo.photopick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.widget.ProgressDialogConfig;
import com.bi.minivideo.widget.dialogmanager.DialogLinkManager;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.imageloader.ImageUtil;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.MD5Utils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.YYImageUtils;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoController implements PictureTakerActivity.IController {
    private PictureTakerActivity activity;
    private View contentView;
    private ImageView photoView;
    private TextView title;
    private TextView okButton;

    private DialogLinkManager dialogManager;
    /**
     * Set by onPostExecute. OK sends only the first entry and does nothing while this is null or
     * empty, or while that entry is empty.
     */
    private String[] resultPaths;

    /**
     * When true, every non-GIF image is copied and recompressed. When false, only photos whose
     * orientation reads as a positive degree are copied and rotated.
     */
    boolean needResize = true;
    /**
     * Temp-file sources recorded by prepareImagePath, removed by deleteTempFiles once the renamed
     * results exist.
     */
    private List<File> tempFiles = new ArrayList<>();

    public TakePhotoController(PictureTakerActivity activity, boolean mustResize) {
        this.activity = activity;
        this.needResize = mustResize;
    }

    @Override
    public View getContentView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.mn_im_take_photo, null);
        photoView = (ImageView) contentView.findViewById(R.id.iv_photo);
        okButton = (TextView) contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the result check, so temp copies are removed even when there is
                // nothing to return.
                deleteTempFiles();

                if (resultPaths != null && resultPaths.length > 0) {
                    String imgPath = resultPaths[0];
                    if (!TextUtils.isEmpty(imgPath)) {
                        Intent intent = new Intent();
                        // Puts a plain String under this key, while the request-code-1 path in
                        // onPostExecute puts a one-element array under the same key.
                        intent.putExtra("portrait_clip_key", imgPath);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }
        });
        title = (TextView) contentView.findViewById(R.id.title);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onCancel removes temp files and sets RESULT_CANCELED before finish, so
                        // the caller receives a cancel.
                        onCancel();
                        activity.finish();
                    }
                });
        return contentView;
    }

    @Override
    public void onCancel() {
        deleteTempFiles();
        activity.setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onResult(String[] paths, int requestCode) {
        // Wraps paths so the varargs doInBackground receives them as params[0]. Each call starts a
        // new task.
        new PhotoResizeTask(requestCode).execute(new String[][]{paths});
    }

    private void showProgressDialog() {
        if (dialogManager == null) {
            dialogManager = new DialogLinkManager(activity);
        }
        ProgressDialogConfig config = new ProgressDialogConfig(activity.getString(R.string.str_tips_processing),
                true, true, null);
        dialogManager.showDialog(config);
    }

    private void dismissProgressDialog() {
        if (dialogManager != null) {
            dialogManager.dismissDialog();
        }
        // Cleared after dismissing, so the next showProgressDialog builds a new manager.
        dialogManager = null;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setOkButtonText(String text) {
        this.okButton.setText(text);
    }

    private class PhotoResizeTask extends AsyncTask<String[], Integer, String[]> {
        private int requestCode;

        PhotoResizeTask(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        protected String[] doInBackground(String[]... params) {
            String[] result = params[0];
            // If even one path is not an image, the whole batch yields null. Code 1 then finishes
            // with no result set, code 3 sets RESULT_CANCELED, and other codes only make the view
            // visible again.
            if (!areAllImages(result)) {
                return null;
            }

            String[] newPaths = new String[result.length];

            for (int i = 0; i < result.length; i++) {
                String file = result[i];
                String extension = YYFileUtils.getFileExtension( file );
                // GIFs go straight to prepareImagePath with no copy and no orientation fix.
                if( extension != null
                        && extension.equalsIgnoreCase(".gif")) {
                    newPaths[i] = prepareImagePath(file);
                } else {
                    String srcPath = file;
                    if (needResize) {
                        // The time and the index i keep temp names apart even when two entries
                        // share a file name.
                        String fileName = "resize_" + System.currentTimeMillis() + "_" + i + YYFileUtils.getFileName(file);
                        File copy = YYFileUtils.getTempFile(activity, fileName);
                        srcPath = copy.getPath();
                        // Later edits act on the copy, so the picked original is not rewritten.
                        YYFileUtils.copyFile(file, srcPath);
                        ImageConfig config;
                        // The check tests the original path and is case-sensitive: a.png gets Big
                        // precision, while a.PNG or a.jpg gets Middle.
                        if(!FP.empty(file) && file.endsWith(".png")) {
                                config = new ImageConfig(ImageConfig.ImagePrecision.Big, ImageConfig.ImageTransparency.ARGB_8888);
                        } else {
                            config = new ImageConfig(ImageConfig.ImagePrecision.Middle, ImageConfig.ImageTransparency.ARGB_8888);
                        }

                        // Size is read from the original. A side above 800 gives quality 60,
                        // otherwise 85: 1200x700 gets 60 and 800x800 gets 85.
                        Rect r = YYImageUtils.decodeBmpSize(file);
                        if (r.width() > 800 || r.height() > 800) {
                            YYImageUtils.fixPictureOrientation(srcPath, true, config, 60);
                        } else {
                            YYImageUtils.fixPictureOrientation(srcPath, true, config, 85);
                        }
                    } else {
                        // With no positive degree, srcPath stays the original and goes to
                        // prepareImagePath uncopied.
                        int degree = YYImageUtils.getCameraPhotoOrientation(file);
                        if (degree > 0) {
                            String fileName = "resize_" + System.currentTimeMillis() + "_" + i + YYFileUtils.getFileName(file);
                            File copy = YYFileUtils.getTempFile(activity, fileName);
                            srcPath = copy.getPath();
                            YYFileUtils.copyFile(file, srcPath);
                            ImageConfig config = new ImageConfig(ImageConfig.ImagePrecision.Full, ImageConfig.ImageTransparency.ARGB_8888);
                            YYImageUtils.fixPictureOrientation(srcPath, true, config, 85);
                        }
                    }
                    String imagePath = prepareImagePath(srcPath);
                    newPaths[i] = imagePath;
                }
            }
            return newPaths;
        }

        @Override
        protected void onPreExecute() {
            // Hidden while processing; only the preview branch of onPostExecute shows it again.
            contentView.setVisibility(View.INVISIBLE);
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String[] result) {
            dismissProgressDialog();
            resultPaths = result;
            // Code 1 returns only the first path; a null or empty result still finishes, with no
            // result set.
            if (requestCode == 1) {
                deleteTempFiles();
                if (result != null && result.length > 0) {
                    String imgPath = result[0];
                    if (!TextUtils.isEmpty(imgPath)) {
                        Intent intent = new Intent();
                        intent.putExtra("portrait_clip_key", new String[]{imgPath});
                        activity.setResult(Activity.RESULT_OK, intent);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED);
                    }
                }
                activity.finish();
            } else if (requestCode == 3) {
                deleteTempFiles();
                if (result != null && result.length > 0) {
                    Intent intent = new Intent();
                    // Code 3 returns every processed path, not just the first.
                    intent.putExtra("portrait_clip_key", result);
                    activity.setResult(Activity.RESULT_OK, intent);

                } else {
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                activity.finish();
            } else {
                if (result != null && result.length > 0) {
                    // Only the first image is previewed; the others stay in resultPaths.
                    Bitmap bitmap = ImageUtil.decodeSampledBitmapFile(result[0], ImageConfig.defaultImageConfig(), true);
                    photoView.setImageBitmap(bitmap);
                }
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    private String prepareImagePath(String path) {
        // When path already lies in destPath's dir, no copy is made and the file at destPath is
        // renamed in place.
        String destPath = YYFileUtils.getYYImageFileLocalPath(path);
        boolean successCopy = true;
        // Copies only when the image is in a different dir. If the copy fails, the source path is
        // handed back as is, so the picked file keeps its name.
        if (!StringUtils.equal(
                BasicFileUtils.getDirOfFilePath(path), BasicFileUtils.getDirOfFilePath(destPath))) {
            successCopy = YYFileUtils.copyFile(path, destPath);
        }

        if (!successCopy) {
            return path;
        }

        File file = new File(destPath);
        // The key is length, a dash, then the MD5: a 2048-byte JPEG becomes 2048-<md5>.jpg in the
        // same dir, so the same content always maps to the same name.
        String key = computeFileKey(file.length(), destPath);

        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug("hjinw", "md5 = " + key + ";destPath = " + destPath);
        }
        String newFilePath = YYFileUtils.getDirOfFilePath(destPath) + File.separator + key + YYFileUtils.getFileExtension(path);
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug("hjinw", "path = " + newFilePath);
        }
        file.renameTo(new File(newFilePath));

        // Only the source is queued for deletion, and only when it is a temp file such as the
        // copies made in doInBackground.
        if (YYFileUtils.isTempFile(activity, path)) {
            tempFiles.add(new File(path));
        }
        return newFilePath;
    }

    private boolean areAllImages(String[] path) {
        // An empty array passes this check and yields an empty result: code 1 then just finishes
        // and code 3 cancels.
        for (int i = 0; i < path.length; i++) {
            if (!YYImageUtils.isImage(path[i])) {
                return false;
            }
        }
        return true;
    }

    private void deleteTempFiles() {
        for (File file : tempFiles) {
            FileUtils2.deleteFile(file);
        }
    }

    /**
     * If the MD5 read throws, the key keeps only the length part, e.g. 2048-.
     */
    private String computeFileKey(long length, String filePath) {
        String fileDigest = "";
        try {
            fileDigest = MD5Utils.getFileMd5String(filePath);
        } catch (Exception e) {
            MLog.info("TakePhotoController", "get file [%s] md5 failed", new Object[]{filePath});
        }

        return length + "-" + fileDigest;
    }
}
