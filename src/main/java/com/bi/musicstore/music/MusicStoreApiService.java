/*
 * Implements IMusicStoreService by passing network requests to the MusicBeatConfigRepo singleton
 * and by building the music store UI pieces. Those pieces are a configured clip dialog fragment
 * and intents that open MusicStoreActivity for a result with a slide-in animation. The music list
 * and navigation Observables are subscribed on the io scheduler here, while the collect and
 * fetch-by-id calls return whatever the repository builds. @Keep stops code shrinking from
 * removing or renaming the class.
 */
package com.bi.musicstore.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bi.baseapi.music.service.CollectResult;
import com.bi.basesdk.http.HttpResult;
import com.bi.baseapi.music.service.IMusicStoreService;
import com.bi.baseapi.music.service.MusicClipCallback;
import com.bi.baseapi.music.service.MusicClipListener;
import com.bi.baseapi.music.service.MusicInfoDataResult;
import com.bi.musicstore.music.MusicListData;
import com.bi.baseapi.music.service.MusicPlayStateListener;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.baseapi.music.service.MusicStoreNavInfo;
import com.bi.musicstore.R;
import com.bi.musicstore.music.repo.MusicBeatConfigRepo;
import com.bi.musicstore.music.ui.MusicClipCompoent;
import com.bi.musicstore.music.ui.MusicStoreActivity;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import tv.athena.klog.api.KLog;

import java.util.List;

/**
 * @see IMusicStoreService
 */
@Keep
public class MusicStoreApiService implements IMusicStoreService {

    private static final String TAG = "MusicStoreApiService";

    @Override
    public Observable<HttpResult<CollectResult>> collectOrNotMusic(Long uid, int type) {
        // A null uid becomes 0; passing it through would throw a NullPointerException on unboxing
        // to long.
        return MusicBeatConfigRepo.getInstance().collectOrNotMusic(uid == null ? 0 : uid, type);
    }

    @Override
    public DialogFragment getMusicClipCompoent(MusicInfo2 musicInfoData, int recordDuration,
                                               MusicClipCallback musicClipCallback, boolean immediately,
                                               int musicClipResultCode,
                                               final MusicClipListener listener,
                                               int groupId, final MusicPlayStateListener playStateListener) {
        // The factory takes only the data. Listeners and the group id are set afterwards on the
        // returned instance.
        MusicClipCompoent musicBottomSheetWrapper = MusicClipCompoent.newInstance(
            musicInfoData,
            recordDuration,
            musicClipCallback,
            immediately,
            musicClipResultCode);
        // A null listener is simply left unset, so the listeners are optional.
        if (listener != null) {
            musicBottomSheetWrapper.setMusicClipListener(listener);
        }

        if (null != playStateListener) {
            musicBottomSheetWrapper.setPlayStateListener(playStateListener);
        }
        // The group id is always applied, even when both listeners are null.
        musicBottomSheetWrapper.setGroupId(groupId);
        return musicBottomSheetWrapper;
    }

    @Override
    public void launchMusicStoreActivityByFragment(Fragment fragment, int requestCode, int duration, String musicStoreFromPath) {
        // A fragment that is not attached has no context; in that case the call logs and returns
        // without launching.
        Context context = fragment.getContext();
        if (context == null) {
            KLog.info(TAG, "launchMusicStoreActivityByFragment null == context");
            return;
        }
        Intent intent = new Intent(context, MusicStoreActivity.class);
        // The source path is added only when non-empty. The duration is always added here, unlike
        // in toMusicStoreActivityDefault.
        if (!StringUtils.isEmpty(musicStoreFromPath)) {
            intent.putExtra("music_from_path", musicStoreFromPath);
        }
        intent.putExtra("record_duration", duration);
        // With CLEAR_TOP and SINGLE_TOP, an existing MusicStoreActivity in the task has the
        // activities above it cleared and receives this intent, instead of a second copy being
        // created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting from the fragment sends the result to the fragment's own onActivityResult with
        // requestCode.
        fragment.startActivityForResult(intent, requestCode,
            ActivityOptionsCompat.makeCustomAnimation(fragment.getContext(), R.anim.slide_in_from_right, R.anim.slide_out_from_left).toBundle());
    }

    @Override
    public Observable<MusicInfoDataResult> requestMusicDataById(long musicId) {
        return MusicBeatConfigRepo.getInstance().requestMusicDataById(musicId);
    }

    @Override
    public Observable<MusicListData> requestMusicList(int classifyId, long timestamp, String keyword) {
        // subscribeOn moves the repository work onto an io thread; the thread that results are
        // observed on is left to the caller.
        return MusicBeatConfigRepo.getInstance().requestMusicList(classifyId, timestamp, keyword)
            .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<MusicStoreNavInfo>> requestMusicNav() {
        return MusicBeatConfigRepo.getInstance().requestMusicNav().subscribeOn(Schedulers.io());
    }

    @Override
    public void toMusicStoreActivityDefault(Context context, int requestCode, int duration,
                                            String musicStoreFromPath, int defaultNavigateId) {
        Intent intent = new Intent(context, MusicStoreActivity.class);
        if (!StringUtils.isEmpty(musicStoreFromPath)) {
            intent.putExtra("music_from_path", musicStoreFromPath);
        }
        // Extras are added only for meaningful values. For example, duration 0 or
        // defaultNavigateId -1 are left out, so the activity falls back to its own defaults.
        if (duration > 0) {
            intent.putExtra("record_duration", duration);
        }
        if (defaultNavigateId >= 0) {
            intent.putExtra("music_default_navigate_id", defaultNavigateId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
            .makeCustomAnimation (context, R.anim.slide_in_from_right, R.anim.slide_out_from_left);
        try {
            // The context must be an Activity. A ClassCastException, like any other failure to
            // start, is caught below, logged and swallowed.
            ActivityCompat.startActivityForResult((Activity) context,intent, requestCode, optionsCompat.toBundle());
        } catch (Throwable e) {
            MLog.error(TAG, "[kaede][start activity exception] parcel data too large!", e);
        }
    }
}
