/*
 * Replaces a template's default music with a user-picked track and lets the user switch back to
 * the default. On each pick click, the default music is first copied to a backup wav, and the
 * lyric and segment files are moved aside to .bak copies. The picked clip is then copied to a
 * fixed processed wav path, and its lyric is downloaded in the background. Clearing points
 * processedMusicPath back at the backup and moves the .bak files back. The visibility of clearView
 * doubles as the "music selected" flag read by updateMusicInfo and hasMusicSelected, and the lyric
 * button swaps the text between lyricContent and lyricBackupContent.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duowan.bi.view.DensityUtil2;
import com.dralavo.commonutil.util.StringUtils2;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.lrc.LyricUtils;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

import lombok.SneakyThrows;
import tv.athena.klog.api.KLog;
import tv.athena.util.common.FileUtils;

public class InputMusicComponent extends BaseInputComponent<MusicBean> {

    private static final String TAG = "InputMusicComponent";

    private View rootView;

    private TextView titleView, clearView, lyricButton;
    private ImageView chooseView;
    /**
     * musicPath is the picked source file. processedMusicPath is the copied clip, or the backup
     * after a reset.
     */
    private String musicPath, processedMusicPath;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String lyricContent = "";
    /**
     * Whether the template's lyric file existed at bind time. The lyric button appears only when
     * this is true.
     */
    private boolean hasLyric = false;
    private MusicBean selectedMusic;
    /**
     * Holds the lyric text while the lyric is hidden, so showing it again can restore the text.
     */
    private String lyricBackupContent = "";

    /**
     * 默认音乐备份
     */
    private String originalMusicBackupPath;

    public InputMusicComponent(@NonNull Context appContext, @NonNull ViewGroup parent, int position) {
        super(appContext, parent, position);
    }

    private void resetToOriginalMusic() {
        // processedMusicPath may become null here if no backup was ever made or found.
        processedMusicPath = originalMusicBackupPath;
        selectedMusic = null;
        setSelectData((MusicBean) null);
        lyricContent = "";
        bakOrResumeMusicLyric(true);
        bakOrResumeMusicSegments(true);
        lyricButton.setVisibility(View.GONE);
        chooseView.setVisibility(View.VISIBLE);
        stopHandle();
    }

    private void backupDefaultMusic() {
        // The backup is made only once, so later picks leave the first copy, which still holds the
        // default music.
        if (originalMusicBackupPath != null) {
            return;
        }
        InputBean inputBean = getInputBean();
        String path = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), inputBean.path);
        // The name comes from type and id. For example, type "music" and id 2 give
        // "backup_original_music_music_2.wav" under getInputResourcePath().
        File backupFile = new File(getInputResourcePath(), "backup_original_music_" + inputBean.type + "_" + inputBean.id + ".wav");
        originalMusicBackupPath = backupFile.getAbsolutePath();
        try {
            FileUtils2.copyFile(new File(path), new File(originalMusicBackupPath));
        } catch (Exception e) {
            e.printStackTrace();
            VeServices.getInstance().getToastSrv().showToast("failed to backup music file");
            KLog.error(TAG, "backupDefaultMusic copyFile error, cause=%s, message=%s", e, e.getCause(), e.getMessage());
            // Clearing the path after a failed copy lets the next pick click try the backup again.
            originalMusicBackupPath = null;
        }
    }

    private String getLyricPath() {
        // Resolved by the bean against the input resource directory.
        return getInputBean().getMusicLyric(getInputResourcePath());
    }

    private String getSegmentsPath() {
        InputBean inputBean = getInputBean();
        // Plain concatenation with no separator added, so segmentRelativePath must begin with one
        // or getInputResourcePath() must end with one.
        return getInputResourcePath() + inputBean.segmentRelativePath;
    }

    private void updateLyricVisibility() {
        // The lyric button appears only when the template has lyrics and the current text is
        // non-empty. Tag 0 marks the shown state and tag 1 the hidden state, matching the click
        // listener.
        if (!hasLyric || StringUtils2.isEmpty(lyricContent)) {
            lyricButton.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);
        } else {
            lyricButton.setTag(0);
            lyricButton.setText(R.string.video_editor_hide_lyric);
            lyricButton.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            onLyricShown();
        }
    }

    private void onLyricShown() {

    }

    private void onLyricHidden() {

    }

    private void updateMusicInfo() {
        // The title uses the music name, then the file name of its path, then the bean title.
        // clearView is visible only in the first two cases.
        if (selectedMusic != null && selectedMusic.name != null && selectedMusic.name.length() > 0) {
            titleView.setText(selectedMusic.name);
            clearView.setVisibility(View.VISIBLE);
        } else {
            if (selectedMusic != null && selectedMusic.path != null) {
                File file = new File(selectedMusic.path);
                titleView.setText(TextUtils.isEmpty(selectedMusic.name) ? file.getName() : selectedMusic.name);
                clearView.setVisibility(View.VISIBLE);
            } else {
                if (getInputBean() != null) {
                    titleView.setText(getInputBean().title);
                    clearView.setVisibility(View.GONE);
                }
            }
        }
        // With clearView hidden, nothing counts as selected, so the lyric button is hidden
        // regardless of lyric content.
        if (clearView.getVisibility() == View.VISIBLE) {
            updateLyricVisibility();
        } else {
            lyricButton.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public String getLyricContent() {
        return lyricContent;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public MusicBean getSelectedMusic() {
        return selectedMusic;
    }

    public String getProcessedMusicPath() {
        return processedMusicPath;
    }

    public boolean hasMusicSelected() {
        // Uses the same clearView visibility flag that updateMusicInfo sets.
        return clearView.getVisibility() == View.VISIBLE;
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_music, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        clearView = rootView.findViewById(R.id.clear_tv);
        chooseView = rootView.findViewById(R.id.choose_image);
        lyricButton = rootView.findViewById(R.id.lyric_btn);
        // Caps the title at the screen width minus 160dp. For example, if dip2px(160) is 480 on a
        // 1080px screen, the cap is 600px.
        titleView.setMaxWidth(DensityUtil2.getScreenWidth() - DensityUtil2.dip2px(160));
        lyricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing tag is treated as the shown state, so the first click hides the lyric.
                if (lyricButton.getTag() != null && ((Integer)lyricButton.getTag()) == 1) { //当前隐藏了歌词
                    lyricButton.setTag(0);
                    lyricButton.setText(R.string.video_editor_hide_lyric);
                    toggleLyricBackup(true);
                    onLyricShown();
                } else {
                    lyricButton.setTag(1);
                    lyricButton.setText(R.string.video_editor_show_lyric);
                    toggleLyricBackup(false);
                    onLyricHidden();
                }
            }
        });
    }

    /**
     * 歌词显示 / 隐藏 切换
     * @param show
     */
    private void toggleLyricBackup(boolean show) {
        // Moves the text between lyricContent and the backup. If the source is empty nothing
        // changes and only a log entry is written, but stopHandle is still called.
        if (show) {
            if (!StringUtils2.isEmpty(lyricBackupContent)) {
                lyricContent = lyricBackupContent;
                lyricBackupContent = "";
            } else {
                //提示当前无法切换
                KLog.error(TAG, "close music lyric fail: lrcBakFile not found");
            }
        } else {
            if (!StringUtils2.isEmpty(lyricContent)) {
                lyricBackupContent = lyricContent;
                lyricContent = "";
            } else {
                KLog.error(TAG, "close music lyric fail: lrcFile not found");
            }
        }
        stopHandle();
    }

    private void bakOrResumeMusicLyric(boolean set) {
        String path = getLyricPath();
        // For example, "song.lrc" is backed up as "song.lrc.bak".
        String pathBak = path + ".bak";
        // true moves the .bak back over the lyric file. false moves the lyric aside only when no
        // .bak exists yet, so an earlier backup is never overwritten.
        if (set) {
            if (FileUtils.isFileExists(pathBak)) {
                FileUtils.move(pathBak, path);
            } else {
                KLog.warn(TAG, "bakOrResumeMusicLyric fail: lrcBakFile not found");
            }

        } else {
            if (FileUtils.isFileExists(path) && !FileUtils.isFileExists(pathBak)) {
                FileUtils.move(path, pathBak);
            } else {
                KLog.warn(TAG, "bakOrResumeMusicLyric fail: lrcFile not found | lrcBak is exist");
            }
        }
    }

    /**
     * 缓存 / 恢复 分割记录文件
     *
     * @param set
     */
    private void bakOrResumeMusicSegments(boolean set) {
        String path = getSegmentsPath();
        String pathBak = path + ".bak";
        // Same as the lyric version, except that moving aside happens whenever the segments file
        // exists.
        if (set) {
            if (FileUtils.isFileExists(pathBak)) {
                FileUtils.move(pathBak, path);
            } else {
                KLog.warn(TAG, "bakOrResumeMusicSegments fail: bak not found");
            }

        } else {
            if (FileUtils.isFileExists(path)) {
                FileUtils.move(path, pathBak);
            } else {
                KLog.warn(TAG, "bakOrResumeMusicSegments fail: segmentsPath not found");
            }
        }
    }

    @Override
    void bindListeners(@NonNull Context context) {

        // The backup and the move aside happen before the picker opens. onActivityResult moves the
        // files back if no music ends up selected.
        View.OnClickListener onClickListener = v -> {
            // 移动音乐默认路径文件缓存
            backupDefaultMusic();
            // 移动音乐歌词路径文件缓存
            bakOrResumeMusicLyric(false);
            bakOrResumeMusicSegments(false);

            getMediaPicker().startMusicPickerForResult(getFragment(), getInputBean().maxLength, new String[]{"mp3", "aac"}, getPickCode());
            VeServices.getInstance().getStatisticsSrv().onEvent("MaterialLocalVideoSelectMusic",VeServices.getInstance().getAppId());
        };
        titleView.setOnClickListener(onClickListener);
        chooseView.setOnClickListener(onClickListener);
        rootView.setOnClickListener(onClickListener);
        titleView.setOnClickListener(onClickListener);
        // Returns to the default music and restores the moved-aside lyric and segment files.
        clearView.setOnClickListener(v -> {
            clearView.setVisibility(View.GONE);
            titleView.setText(getInputBean().title);
            resetToOriginalMusic();
            VeServices.getInstance().getStatisticsSrv().onEvent("MaterialLocalVideoRestoreDefaultMusic", VeServices.getInstance().getAppId());

        });
    }

    @Override
    void bindData(@NonNull InputBean inputBean) {
        // A saved MusicBean is restored by rebuilding the processed path with the same naming as
        // onActivityResult. For example, type "music" and id 2 give "music_wtp_music_2.wav". The
        // backup path is taken only if that file already exists.
        Serializable selectData = inputBean.selectData;
        if (selectData instanceof MusicBean) {
            selectedMusic = (MusicBean) selectData;
            processedMusicPath = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), "music_wtp_" + inputBean.type + "_" + inputBean.id + ".wav");
            File backupFile = new File(getInputResourcePath(), "backup_original_music_" + inputBean.type + "_" + inputBean.id + ".wav");
            if (backupFile.exists()) {
                originalMusicBackupPath = backupFile.getAbsolutePath();
            }
        }
        // Checked at bind time, so it is false if the lyric was moved to .bak then.
        hasLyric = FileUtils.isFileExists(getInputBean().getMusicLyric(getInputResourcePath()));
        updateMusicInfo();
    }

    @SneakyThrows
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the pick and crop codes; any other code returns false.
        if (requestCode == getPickCode() || requestCode == getCropCode()) {
            KLog.info(TAG, "onActivityResult==");
            if (requestCode == getPickCode()) {
                MusicBean result = getMediaPicker().parseMusicResult(requestCode, resultCode, data);
                KLog.info(TAG, "result==" + result);
                // The result needs a non-empty path to an existing regular file; otherwise a path
                // error toast is shown.
                if (result != null && result.path != null && result.path.length() > 0) {
                    File file = new File(result.path);
                    if (file.exists() && file.isFile()) {
                        musicPath = result.path;
                        lyricContent = "";

                        // Only a result with a valid clip file becomes the selection, and the clip
                        // is copied to the processed wav path. A result without clipPath only
                        // triggers the lyric download and leaves selectedMusic unchanged.
                        if (!TextUtils.isEmpty(result.clipPath)) {
                            File clipFile = new File(result.clipPath);
                            if (clipFile.exists() && clipFile.isFile()) {
                                selectedMusic = result;
                                setSelectData(result);
                                processedMusicPath = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), "music_wtp_" + getInputBean().type + "_" + getInputBean().id + ".wav");
                                FileOutputStream fileOutputStream = null;
                                FileInputStream fileInputStream = null;
                                try {
                                    fileOutputStream = new FileOutputStream(processedMusicPath);
                                    fileInputStream = new FileInputStream(clipFile);
                                    FileUtils2.copyStream(fileInputStream, fileOutputStream);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resetToOriginalMusic();
                                    updateMusicInfo();
                                    return true;
                                } finally {
                                    FileUtils2.closeQuietly(fileOutputStream);
                                    FileUtils2.closeQuietly(fileInputStream);
                                }

                                updateMusicInfo();
                                // The download runs in the background. Its callback sets
                                // lyricContent, refreshes the button and calls stopHandle.
                                LyricUtils.getInstance().download(result.lyricUrl, new LyricUtils.DownloadLyricListener() {
                                    @Override
                                    public void onComplate(String lyric) {
                                        lyricContent = lyric;
                                        updateLyricVisibility();

                                        KLog.info(TAG, "download Lyric complate");
                                        stopHandle();
                                    }
                                });

                            } else {
                                VeServices.getInstance().getToastSrv().showToast(getAppContext().getString(R.string.video_editor_music_path_error, result.path));
                            }
                        } else {
                            LyricUtils.getInstance().download(result.lyricUrl, new LyricUtils.DownloadLyricListener() {
                                @Override
                                public void onComplate(String lyric) {
                                    lyricContent = lyric;
                                    updateLyricVisibility();

                                    KLog.info(TAG, "download Lyric complate(1)");
                                }
                            });
                        }
                    } else {
                        VeServices.getInstance().getToastSrv().showToast(getAppContext().getString(R.string.video_editor_music_path_error, result.path));
                    }
                }
                // If the pick left nothing selected, the lyric and segment files moved aside by
                // the click handler are restored.
                if (!hasMusicSelected()) {
                    bakOrResumeMusicLyric(true);
                    bakOrResumeMusicSegments(true);
                }
            } else {
                // After a crop, the view is refreshed only if the crop reports OK, but the result
                // is always reported as handled.
                if (getMediaPicker().parseMusicCropResult(requestCode, resultCode, data) == Activity.RESULT_OK) {
                    updateMusicInfo();
                    stopHandle();
                }
                return true;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean validate(boolean tips) {
        // Music is optional, so this input always passes validation.
        return true;
    }

}
