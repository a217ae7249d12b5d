/*
 * Lists local music tracks for playback, clipping and selection. getView binds each MusicInfo2 row
 * and rebinds its click handlers. The action button chooses a track: the track is either clipped
 * first through AudioClipper while a progress dialog is shown, or finished directly. The shoot
 * button toggles playback and posts a MusicClipEvent. Depending on fromSource, the chosen track
 * goes back either as the hosting activity's result or by starting the record screen. Clip
 * subscriptions are gathered in disposables, which release() disposes.
 */
package com.bi.musicstore.music.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.basesdk.audio.AudioClipper;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.dialog.ProgressLoadingDialog;
import com.bi.musicstore.music.utils.NoDoubleClickListener;
import com.bi.baseui.utils.ToastUtil;
import com.bi.musicstore.R;
import com.bi.musicstore.music.event.MusicClipEvent;
import com.bi.musicstore.music.event.MusicInfoStateEvent;
import com.bi.musicstore.music.util.MusicFileHelper;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.athena.core.sly.Sly;
import tv.athena.core.axis.Axis;
import tv.athena.klog.api.KLog;

public class MusicStoreLocalMusicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MusicInfo2> musicList;
    private ProgressLoadingDialog loadingDialog;
    private Context context;
    /**
     * Set only when the context is a MusicStoreActivity; otherwise it stays 0, and chooseMusic
     * then skips clipping.
     */
    private int maxDuration;
    private String fromSource;
    /**
     * Collects every clip progress subscription so that release() can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public MusicStoreLocalMusicAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        musicList = new ArrayList<>();
        if (this.context != null && this.context instanceof MusicStoreActivity) {
            maxDuration = ((MusicStoreActivity) this.context).getRecordDuration();
        }
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        MusicConverContainerLayout cover;
        TextView nameView;
        TextView singerView;
        TextView timeView;
        TextView actionView;
        ImageView shootView;
        View bottomView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view that carries no holder tag is inflated afresh, the same as a new row.
        if (convertView == null || convertView.getTag() == null) {
            View view = inflater.inflate(R.layout.layout_music_item_v2, parent, false);
            holder = new ViewHolder();
            holder.cover = view.findViewById(R.id.music_cover_container);
            holder.actionView = view.findViewById(R.id.musicAction);
            holder.nameView = view.findViewById(R.id.music_name);
            holder.singerView = view.findViewById(R.id.music_singer);
            holder.shootView = view.findViewById(R.id.musicShoot);
            holder.timeView = view.findViewById(R.id.music_time);
            // The collect control is hidden on every row this adapter inflates.
            view.findViewById(R.id.collect).setVisibility(View.GONE);
            holder.bottomView = view.findViewById(R.id.musicBottom);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MusicInfo2 info = musicList.get(position);
        // Listeners are set on every bind, not only on inflate, because a recycled row now shows a
        // different track and info is captured per call. Taps repeated within the listener's
        // double-click window go to the empty onRepeatClick and are dropped.
        holder.actionView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                chooseMusic(info);
            }

            @Override
            protected void onRepeatClick() {

            }
        });
        holder.nameView.setText(info.name);
        holder.singerView.setText(info.singer);
        holder.timeView.setText(formatDuration(info.musicDuration));
        holder.shootView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onRepeatClick() {
            }

            @Override
            protected void onNoDoubleClick(View v) {
                if (info != null) {
                    // A playing track whose file still exists is toggled, which moves it to STOP,
                    // before the clip event is posted; the event is posted whether or not the
                    // track was playing.
                    if (IMusicStoreClient.PlayState.PLAY == info.playState) {
                        if (common.kit.io.util.FileUtil.exists(info.musicPath)) {
                            togglePlay(info);
                        }
                    }
                    // This MusicClipEvent comes from the musicstore event package, not the
                    // com.bi.minivideo.main.event class that the activities' binders accept.
                    Sly.Companion.postMessage(new MusicClipEvent(info));
                }
            }
        });

        updateItemView(holder, info);
        return convertView;
    }

    public void setMusicList(List<MusicInfo2> list) {
        // A list that BlankUtil treats as blank is ignored and the current rows stay; otherwise
        // the contents are replaced and the list is redrawn.
        if (!BlankUtil.isBlank(list)) {
            musicList.clear();
            musicList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public MusicInfo2 getItem(int position) {
        return musicList.get(position);
    }

    public void release() {
        disposables.dispose();
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused for later clips; showDialog casts context to
        // FragmentActivity, so the adapter must be created with one.
        if (loadingDialog == null) {
            loadingDialog = new ProgressLoadingDialog.Builder()
                    .text(context.getString(R.string.loading))
                    .canceledOnTouchOutside(false)
                    .build();
            loadingDialog.setDialogListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onCancel() {
                    MLog.debug("MusicStoreLocalMusicAdapter", "onCancel");
                }

                @Override
                public void onDismiss() {
                    MLog.debug("MusicStoreLocalMusicAdapter", "onDismiss");
                }
            });
        }
        loadingDialog.showDialog((FragmentActivity) context, "MusicStore_download");
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }

    AudioClipper musicClipper;

    /** 1.本地裁剪，生成Clip音乐文件
     *  2.返回音乐对象Info
     */
    private void chooseMusic(final MusicInfo2 info) {
        // Clipping runs only when the core service asks for a real clip and maxDuration is
        // positive; the clip spans 0 to maxDuration, and finishWithMusic follows on completion.
        if (Axis.INSTANCE.getService(IMusicStoreCore.class).isNeedRealClip() && maxDuration > 0) {
            showLoadingDialog();
            clipMusic(info,
                    info.musicPath,
                    0,
                    maxDuration);
        } else {
            finishWithMusic(info);
        }
    }

    private void finishWithMusic(MusicInfo2 musicStoreInfoData) {
        Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic("", false);
        Intent intent = new Intent();
        musicStoreInfoData.isFromLocal = true;
        intent.putExtra("music_info", musicStoreInfoData);
        intent.putExtra("music_start_time",
                0);

        // Integer division drops the remainder: a service duration of 15500 gives 15.
        int recordDuration = Axis.INSTANCE.getService(IMusicStoreCore.class).getDuration(musicStoreInfoData.musicPath) / 1000;

        intent.putExtra("music_record_duration",
                recordDuration);
        // Nothing is sent or finished unless context is a BaseActivity. The sources
        // "music_from_main" and "music_from_push" start the record screen directly with
        // source_from "99"; any other source, including null, returns the intent as the activity's
        // OK result.
        if (context != null && context instanceof BaseActivity) {
            if (fromSource != null &&
                    (fromSource.equals("music_from_main") ||
                            fromSource.equals("music_from_push"))) {//从主页过来的
                intent.setClassName(BasicConfig.getInstance().getAppContext(), "com.bi.minivideo.main.camera.record.RecordActivity");
                intent.putExtra("source_from", "99");
                ((BaseActivity) context).startActivity(intent);
                ((BaseActivity) context).finish();
            } else {
                ((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
                ((BaseActivity) context).finish();
            }
        }
    }

    public void togglePlay(MusicInfo2 info) {
        // Any state other than PLAY becomes PLAY, and PLAY becomes STOP.
        if (IMusicStoreClient.PlayState.PLAY == info.playState) {
            info.playState = IMusicStoreClient.PlayState.STOP;
        } else {
            info.playState = IMusicStoreClient.PlayState.PLAY;
        }
        // Both the local and the cached copies in the service get the new state. The list then
        // redraws, playMusic is called with whether the new state is PLAY, and a
        // MusicInfoStateEvent is posted.
        Axis.INSTANCE.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(info);
        Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(info);
        notifyDataSetChanged();
        Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(info.musicPath,
                IMusicStoreClient.PlayState.PLAY == info.playState
        );
        Sly.Companion.postMessage(new MusicInfoStateEvent(true));
    }


    public void updateItemView(ViewHolder viewHolder, MusicInfo2 info) {
        // Only rows in the PLAY or STOP state show the bottom area and the shoot button; every
        // other state hides them.
        if (IMusicStoreClient.PlayState.PLAY == info.playState || IMusicStoreClient.PlayState.STOP == info.playState) {
            viewHolder.bottomView.setVisibility(View.VISIBLE);
            viewHolder.shootView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomView.setVisibility(View.GONE);
            viewHolder.shootView.setVisibility(View.GONE);
        }
        viewHolder.cover.setState(info.imgUrl, info.prepareState, info.playState);
    }

    private String formatDuration(int duration) {
        // The duration is divided by 1000 into whole seconds. For example, 125000 gives sec 125
        // and min 2, then 125 % 120 = 5, so the output is formatted from 2 and 5. Under a minute,
        // min is 0 and sec is used as is, which avoids a modulo by zero.
        int sec = duration / 1000;
        String formatString = context.getResources().getString(R.string.string_music_duration);
        int min = sec / 60;
        int sec1 = min > 0 ? sec % (min * 60) : sec;
        return String.format(formatString, min, sec1);
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    /**
     * The result does not depend on the arguments: every clip goes to template_clip.wav under the
     * musicstore folder, or under the root directory if MusicFileHelper throws IOException.
     */
    private String getClipPath(String musicOrigPath, int start, int end) {
        try {
            return MusicFileHelper.getFilePath("musicstore", "template_clip.wav");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(BasicConfig.getInstance().getRootDir(), "template_clip.wav").getAbsolutePath();
    }

    @SuppressLint("CheckResult")
    private void clipMusic(MusicInfo2 musicStoreInfoData, String musicOrigPath, int start, int end) {
        // One AudioClipper is created lazily and reused, and each clip sets a new media listener
        // on it.
        if (musicClipper == null) {
            musicClipper = new AudioClipper();
        }

        // The trampoline scheduler runs the subscription on the calling thread at once, so the
        // listener is attached before clip() is called below. observeOn moves progress, error and
        // completion onto the main thread for the dialog.
        Observable.<Float>create(emitter -> musicClipper.setMediaListener(new ClipProgressListener(this, emitter)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.trampoline())
                .doOnSubscribe(disposable -> disposables.add(disposable))
                .subscribe(aFloat -> {
                    if (loadingDialog != null) {
                        if (loadingDialog.isAdded()) {
                            loadingDialog.setProgress(aFloat);
                        }
                    }
                }, throwable -> {
                    ToastUtil.showToast(R.string.crop_music_fail);
                    if (loadingDialog != null) {
                        if (loadingDialog.isAdded()) {
                            loadingDialog.setProgress(0);
                            loadingDialog.hideDialog();
                        }
                    }
                }, () -> {
                    KLog.i("MusicStoreLocalMusicAdapter", "clipmsuicsuccess===" + musicStoreInfoData.id);

                    // Completion hands the track to finishWithMusic; its musiClipPath was set
                    // before the clip started.
                    finishWithMusic(musicStoreInfoData);
                });
        String clipOutputPath = getClipPath(musicOrigPath, start, end);
        musicStoreInfoData.musiClipPath = clipOutputPath;
        musicClipper.clip(musicOrigPath, start / 1000f, end, clipOutputPath);
    }
}
