/*
 * Replaces the template's multi-image slots with the images the user picked, then updates effect
 * files that reference renamed slots. The constructor collects the .ofeffect files under resDir
 * once into effectFiles. handleBySelf shows a loading dialog, then on a TaskExecutor worker thread
 * writes each slot's image by scaling the picked image or copying an identical earlier slot,
 * optionally runs face detection, and records any extension change by mutating inputMultiBean.path
 * in place. The old and new paths are then rewritten into each effect file, and the UI thread
 * hides loading and calls handleOrNext, or onError if a slot threw.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.dralavo.commonutil.util.StringUtils2;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils;
import com.yy.bi.videoeditor.utils.VeMiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import tv.athena.klog.api.KLog;
import tv.athena.util.common.FileUtils;

public class InputMultiImageHandler extends InputComponentHandler<InputMultiImageComponent> {
    private static String logTag = "InputMultiImageHandler";
    private Context appContext;
    /**
     * Absolute paths of .ofeffect files found under resDir at construction, read later on the
     * worker thread by handleBySelf.
     */
    private List<String> effectFiles;
    private String resDir;

    public InputMultiImageHandler(Context context, String resDir) {
        this.effectFiles = new ArrayList<>();
        this.appContext = context.getApplicationContext();
        this.resDir = resDir;
        try {
            // If resDir is not a readable directory, listFiles returns null, the for-each throws,
            // and the catch leaves the list empty or partly filled.
            scanEffectFiles(new File(resDir), this.effectFiles);
        } catch (Exception e) {
            KLog.error(logTag, "initMultiConfig fail", e, new Object[0]);
            VeServices.getInstance().getReportSrv().logException(e);
        }
    }

    private void scanEffectFiles(File file, List<String> list) {
        // Recurses into subdirectories; a file is kept only when getFileExtension, which keeps the
        // dot and is case-sensitive, returns exactly ".ofeffect", so "fx.ofeffect" matches and
        // "fx.OFEFFECT" does not.
        for (File child : file.listFiles()) {
            if (child.isDirectory()) {
                scanEffectFiles(child, list);
            } else if (!StringUtils2.isEmpty(getFileExtension(child.getName())) && ".ofeffect".equals(getFileExtension(child.getName()))) {
                list.add(child.getAbsolutePath());
            }
        }
    }

    private void updateFaceData(File file) {
        if (file != null && file.exists()) {
            try {
                File landmarkFile = landmarkFileFor(file);
                String absolutePath = landmarkFile != null ? landmarkFile.getAbsolutePath() : null;
                // Sends the image path and its sibling .landmark path to face detection; any
                // exception is logged and swallowed, so the slot still counts as processed.
                VeServices.getInstance().getVenusSrv().detectFaceData(file.getAbsolutePath(), absolutePath);
            } catch (Exception e) {
                KLog.warn("InputImageHandler", "replacelandmarkFile failed");
            }
        }
    }

    @Override
    void handleBySelf(@NonNull InputMultiImageComponent component, OnHandleListener listener) {
        InputBean inputBean = component.getInputBean();
        final List previewImages = component.getPreviewImages();
        // With no picked images nothing is replaced and the chain continues at once.
        if (previewImages == null) {
            handleOrNext(component, listener);
            return;
        }
        // The loading dialog is shown only while the fragment's activity is alive; hideLoading is
        // still called later either way.
        if (component.getFragment() != null && component.getFragment().getActivity() != null && !component.getFragment().getActivity().isFinishing()) {
            component.showLoading(this.appContext.getString(R.string.video_editor_progress_wait), (DialogInterface.OnCancelListener) null);
        }
        System.currentTimeMillis();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> oldPaths = new ArrayList<>();
                List<String> newPaths = new ArrayList<>();
                // One flag per slot, set to true only after that slot's file is written; the reuse
                // search below copies only from flagged slots.
                List<Boolean> processed = new ArrayList<>(inputBean.multiPath.size());
                for (int index = 0; index < inputBean.multiPath.size(); index++) {
                    processed.add(Boolean.valueOf(false));
                }
                for (int index = 0; index < inputBean.multiPath.size(); index++) {
                    // Slots past the number of picked images keep their template file; for earlier
                    // slots the modulo leaves the index unchanged.
                    if (index < previewImages.size()) {
                        InputMultiBean inputMultiBean = inputBean.getMultiPath().get(index);
                        Uri uri = ((UriResource) previewImages.get(index % previewImages.size())).getUri();
                        File file = new File(VideoEditOptions.getResAbsolutePath(InputMultiImageHandler.this.resDir, inputMultiBean.path));
                        // The old file is removed first, so the target ends up holding only the
                        // newly written image.
                        FileUtils.deleteFile(file);
                        new File(file.getPath() + ".exif");
                        String fileExtension = InputMultiImageHandler.getFileExtension(uri.getPath());
                        // A picked path with no usable extension makes getFileExtension return
                        // null; then nothing is written for the slot and it stays unflagged.
                        if (fileExtension != null) {
                            String oldExtension = InputMultiImageHandler.getFileExtension(inputMultiBean.path);
                            // The picked file's extension differs from the template's, so rename the target path
                            if (!fileExtension.equals(oldExtension)) {
                                // oldPaths and newPaths grow together, so entry i of each forms
                                // one rename pair for replacePathsInFile.
                                oldPaths.add(inputMultiBean.path);
                                // String.replace swaps every occurrence of the old extension, e.g.
                                // "img/a.png" with ".jpg" becomes "img/a.jpg"; the bean is mutated
                                // in place, so later copy lookups resolve the renamed file.
                                inputMultiBean.path = inputMultiBean.path.replace(oldExtension, fileExtension);
                                newPaths.add(inputMultiBean.path);
                                file = new File(VideoEditOptions.getResAbsolutePath(InputMultiImageHandler.this.resDir, inputMultiBean.path));
                            }
                            int height = 0;
                            // The target size is passed only when autoScaleFit is set; otherwise
                            // scaleImage receives 0 for both width and height.
                            int width = inputMultiBean.autoScaleFit ? inputMultiBean.width : 0;
                            if (inputMultiBean.autoScaleFit) {
                                height = inputMultiBean.height;
                            }
                            try {
                                // Reuse an already processed slot with the same source and size
                                String copySource;
                                // Scans slots 0 to index-1 for the first flagged slot with the
                                // same picked Uri, width, height and fill mode, e.g. slots 0 and 2
                                // showing one photo at 720x1280 make slot 2 a copy of slot 0's
                                // written file.
                                int prev = 0;
                                while (true) {
                                    if (prev >= index) {
                                        copySource = null;
                                        break;
                                    }
                                    InputMultiBean prevBean = inputBean.getMultiPath().get(prev);
                                    Uri prevUri = ((UriResource) previewImages.get(prev % previewImages.size())).getUri();
                                    if (processed.get(prev).booleanValue() && prevUri.equals(uri) && prevBean.width == inputMultiBean.width && prevBean.height == inputMultiBean.height
                                            && VeImageAutoScaleUtils.parseFillMode(prevBean.autoScaleType) == VeImageAutoScaleUtils.parseFillMode(inputMultiBean.autoScaleType)) {
                                        // Uses the earlier bean's current path, which already
                                        // reflects any extension rename made for that slot.
                                        copySource = VideoEditOptions.getResAbsolutePath(InputMultiImageHandler.this.resDir, inputBean.getMultiPath().get(prev).path);
                                        break;
                                    }
                                    prev++;
                                }
                                VeImageAutoScaleUtils.FILL_MODE fillMode = VeImageAutoScaleUtils.parseFillMode(inputMultiBean.autoScaleType);
                                if (!TextUtils.isEmpty(copySource)) {
                                    // A failed copy falls back to scaling from the Uri, so reuse
                                    // is never the only way a slot gets written.
                                    if (!InputMultiImageHandler.this.copyFile(copySource, file.getAbsolutePath())) {
                                        VeImageAutoScaleUtils.scaleImage(uri, file, width, height, fillMode);
                                    }
                                } else {
                                    VeImageAutoScaleUtils.scaleImage(uri, file, width, height, fillMode);
                                }
                                if (inputMultiBean.needFace) {
                                    InputMultiImageHandler.this.updateFaceData(file);
                                }
                                // Marked only after scaling or copying and face detection have
                                // returned without throwing.
                                processed.set(index, Boolean.valueOf(true));
                            } catch (Exception e) {
                                // An exception while writing a slot aborts the whole run: later
                                // slots are skipped, effect files are not rewritten, and only
                                // onError reaches the listener.
                                VeServices.getInstance().getReportSrv().logException(e);
                                VideoEditException videoEditException = new VideoEditException(InputMultiImageHandler.this.appContext.getString(R.string.video_editor_format_image_fail) + "(1)", e);
                                TaskExecutor.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        component.hideLoading();
                                        listener.onError(component, videoEditException);
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                // Runs after all slots even when no slot was renamed, so every effect file is
                // reread and rewritten.
                for (String effectFile : InputMultiImageHandler.this.effectFiles) {
                    InputMultiImageHandler.this.replacePathsInFile(effectFile, oldPaths, newPaths);
                }
                // The dialog and listener are touched only on the UI thread.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        component.hideLoading();
                        handleOrNext(component, listener);
                    }
                });
            }
        });
    }

    /**
     * Returns the text from the last dot, dot included, or null when there is no dot or it is the
     * first character: "a/b.jpg" gives ".jpg", ".nomedia" gives null.
     */
    public static String getFileExtension(String name) {
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf > 0) {
            return name.substring(lastIndexOf);
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks; returns false without throwing when the source is missing, not a
     * regular file, unreadable, or any I/O call fails, and true only after the last chunk is
     * flushed and both streams are closed.
     */
    private boolean copyFile(String srcPath, String destPath) {
        try {
            File file = new File(srcPath);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                return false;
            }
            FileInputStream fileInputStream = new FileInputStream(srcPath);
            FileOutputStream fileOutputStream = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (-1 == read) {
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return true;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            VeServices.getInstance().getReportSrv().logException(e);
            return false;
        }
    }

    /**
     * Builds a path in the image's own directory from its base name plus ".landmark"; returns null
     * when the image does not exist.
     */
    private File landmarkFileFor(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(file.getParentFile().getAbsolutePath());
        sb.append(File.separator);
        sb.append(VeMiscUtils.getFileNameWithoutExtension(file.getAbsolutePath()));
        sb.append(".landmark");
        String path = sb.toString();
        return new File(path);
    }

    /**
     * Reads the whole file, applies each rename pair in order and overwrites the file. Each pair
     * first replaces the quoted path with one leading slash stripped, then the quoted bare file
     * name, e.g. "/img/a.png" to "/img/a.jpg" swaps quoted "img/a.png" for "img/a.jpg", then
     * quoted "a.png" for "a.jpg"; only exact quoted strings match. A failure before the write is
     * logged and reported and leaves the file as it was.
     */
    private void replacePathsInFile(String filePath, List<String> oldPaths, List<String> newPaths) {
        try {
            StringBuilder sb = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)))) {
                for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                    sb.append(readLine);
                }
            }
            String content = sb.toString();
            for (int i = 0; i < oldPaths.size(); i++) {
                String oldPath = oldPaths.get(i);
                String newPath = newPaths.get(i);
                if (oldPath.startsWith("/")) {
                    oldPath = removePrefix(oldPath, "/");
                }
                if (newPath.startsWith("/")) {
                    newPath = removePrefix(newPath, "/");
                }
                String replaced = content.replace("\"" + oldPath + "\"", "\"" + newPath + "\"");
                String oldFileName = getFileName(oldPaths.get(i));
                String newFileName = getFileName(newPaths.get(i));
                content = replaced.replace("\"" + oldFileName + "\"", "\"" + newFileName + "\"");
            }
            try (FileWriter fileWriter = new FileWriter(filePath, false)) {
                fileWriter.write(content);
            }
        } catch (Exception e) {
            KLog.error(logTag, "replaceImageName fail", e, new Object[0]);
            VeServices.getInstance().getReportSrv().logException(e);
        }
    }

    /**
     * Returns the text after the last slash only when that slash is past index 0, so "img/a.png"
     * gives "a.png" but "/a.png" comes back unchanged.
     */
    public String getFileName(String path) {
        String separator = "/";
        if (path.lastIndexOf(separator) > 0) {
            return path.substring(path.lastIndexOf(separator) + 1);
        }
        return path;
    }

    /**
     * Strips at most one leading occurrence of prefix.
     */
    public String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
