package com.bi.minivideo.main.camera.record.delegate;

import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.camera.record.component.RecordComponentManager;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.ClearEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;
import com.bi.minivideo.main.camera.record.model.MagicAudio;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.bi.videoeditor.orangefilter.OFEventCallBackManager;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * Puts a magic (music) expression on the camera picture and plays its sound while a segment is
 * recorded: the sound starts over with each segment, at the pitch the recording speed needs, and
 * every start is kept in the model (mMagicAudioList, mMagicAudioPath/StartTime) so the edit page
 * can mix it in. The effect itself is put on again when the recording finishes, so that it starts
 * from its beginning.
 */
public class ExpressionViewDelegate {

    private static final String TAG = "ExpressionViewDelegate";
    private static final String[] AUDIO_SUFFIXES = {".mp3", ".aac", ".m4a", ".wav"};

    private final RecordPresenter presenter;
    private final RecordModel recordModel;
    private BaseActivity activity;
    private RecordComponentManager componentManager;
    private final OFEventCallBackManager effectCallBack = new OFEventCallBackManager();
    private GameItem currentItem;
    private String audioPath;
    private MediaPlayer player;
    private boolean recording;

    public ExpressionViewDelegate(RecordPresenter presenter, RecordModel recordModel, BaseActivity activity) {
        this.presenter = presenter;
        this.recordModel = recordModel;
        this.activity = activity;
        Sly.Companion.subscribe(this);
    }

    public void setComponentManager(RecordComponentManager componentManager) {
        this.componentManager = componentManager;
    }

    @MessageBinding
    public void onItemClick(ItemClickEvent event) {
        GameItem item = event.gameItem;
        if (item == null || item.type != GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return;
        }
        currentItem = item;
        presenter.setStickerEffectFilePath(item.unzipPath, GroupExpandJson.ExpressionType.MUSIC_MAGIC, effectCallBack);
        recordModel.mMusicGroupExpressionId = String.valueOf(item.id);
        setAudio(findAudio(item.unzipPath));
    }

    @MessageBinding
    public void onClear(ClearEvent event) {
        if (event.getType() != GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return;
        }
        currentItem = null;
        presenter.setStickerEffectFilePath("", GroupExpandJson.ExpressionType.MUSIC_MAGIC, effectCallBack);
        setAudio(null);
    }

    /**
     * The first audio file of the expression's folder, or null.
     */
    private static String findAudio(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            for (String suffix : AUDIO_SUFFIXES) {
                if (file.isFile() && name.endsWith(suffix)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private void setAudio(String path) {
        releasePlayer();
        audioPath = path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            MLog.error(TAG, "magic audio cannot be played: " + path, e);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * A segment is about to start: the sound starts over with it and the start is kept.
     */
    public void onRecordStart() {
        recording = true;
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        int start = (int) recordModel.mCaptureDuration;
        recordModel.mMagicAudioPath = audioPath;
        recordModel.mMagicAudioStartTime = start;
        recordModel.mMagicAudioList.add(new MagicAudio(audioPath, start));
        if (player != null) {
            player.seekTo(0);
            startPlayer();
        }
    }

    /**
     * Plays at the speed the recording needs (setting the speed starts the player).
     */
    private void startPlayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(audioSpeed()));
                return;
            } catch (Exception e) {
                MLog.error(TAG, "cannot set the magic audio speed", e);
            }
        }
        player.start();
    }

    private float audioSpeed() {
        return recordModel.mSpeed > 0 ? 1f / recordModel.mSpeed : 1f;
    }

    /**
     * Notes which expressions the segment now recorded uses (JSON of their ExpressionInfo).
     */
    public void syncExpressionExtendInfo() {
        IExpressionCore core = Axis.INSTANCE.getService(IExpressionCore.class);
        if (core == null) {
            return;
        }
        Map<String, ExpressionInfo> used = new LinkedHashMap<>();
        for (GroupExpandJson.ExpressionType type : GroupExpandJson.ExpressionType.values()) {
            ExpressionInfo info = core.getCurrentExpression(type);
            if (info != null) {
                used.put(type.name(), info);
            }
        }
        if (!used.isEmpty()) {
            recordModel.expressionExtendinfo.put(recordModel.mBreakPoints, EventJsonUtil.toJson(used));
        }
    }

    /**
     * The segment is about to stop: its sound stops with it.
     */
    public void clearEffectFilter() {
        recording = false;
        pausePlayer();
    }

    /**
     * The recording finished: the effect is put on again from its beginning.
     */
    public void resetEffectFilter() {
        pausePlayer();
        if (currentItem != null) {
            presenter.setStickerEffectFilePath(currentItem.unzipPath, GroupExpandJson.ExpressionType.MUSIC_MAGIC, effectCallBack);
        }
    }

    public void onStop() {
        recording = false;
        pausePlayer();
    }

    /**
     * The last segment was deleted: the sounds that started in it are dropped.
     */
    public void onStart() {
        int duration = (int) recordModel.mCaptureDuration;
        Iterator<MagicAudio> it = recordModel.mMagicAudioList.iterator();
        while (it.hasNext()) {
            if (it.next().startTime >= duration) {
                it.remove();
            }
        }
        recordModel.expressionExtendinfo.remove(recordModel.mBreakPoints);
        if (recordModel.mMagicAudioList.isEmpty()) {
            recordModel.mMagicAudioPath = null;
            recordModel.mMagicAudioStartTime = 0;
        } else {
            MagicAudio last = recordModel.mMagicAudioList.get(recordModel.mMagicAudioList.size() - 1);
            recordModel.mMagicAudioPath = last.path;
            recordModel.mMagicAudioStartTime = last.startTime;
        }
    }

    /**
     * A draft was opened: its last magic sound is the one in use.
     */
    public void onRestore() {
        if (TextUtils.isEmpty(audioPath) && !TextUtils.isEmpty(recordModel.mMagicAudioPath)
                && new File(recordModel.mMagicAudioPath).exists()) {
            setAudio(recordModel.mMagicAudioPath);
        }
    }

    public void onPause() {
        pausePlayer();
    }

    /**
     * Back on the page: the sound goes on only if a segment is being recorded.
     */
    public void resumeMusic() {
        if (recording && player != null && !player.isPlaying()) {
            startPlayer();
        }
    }

    /**
     * The sound is played slower when recording fast (and the other way round), so that it
     * matches the finished video; a change while playing takes effect at once.
     */
    public void updateAudioSpeed() {
        if (player != null && player.isPlaying()) {
            startPlayer();
        }
    }

    public void release() {
        Sly.Companion.unSubscribe(this);
        releasePlayer();
        effectCallBack.setListener(null);
        currentItem = null;
        activity = null;
        componentManager = null;
    }
}
