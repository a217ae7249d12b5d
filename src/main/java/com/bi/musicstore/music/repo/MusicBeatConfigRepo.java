package com.bi.musicstore.music.repo;

import com.bi.baseapi.music.service.CollectResult;
import com.bi.basesdk.http.HttpResult;
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import tv.athena.core.axis.Axis;

/**
 * The music store's beat configs (through the record page's music repository) and the user's
 * favorites (kept by the music store core on the device).
 */
public class MusicBeatConfigRepo {
    private static final MusicBeatConfigRepo INSTANCE = new MusicBeatConfigRepo();

    public static MusicBeatConfigRepo getInstance() {
        return INSTANCE;
    }

    public static MusicBeatConfigRepo getSingleton() {
        return INSTANCE;
    }

    /** The beat config of a track when it has been loaded, else null. */
    public MusicBeatConfig getConfig(long musicId) {
        return MusicDataRepository.getInstance().getCachedMusicBeatConfig(musicId);
    }

    /** Loads the beat config of a track from its file or url. */
    public Observable<MusicBeatConfig> fetchConfig(long musicId, String path) {
        return MusicDataRepository.getInstance().getMusicBeatConfig(musicId, path);
    }

    /** Adds a track to the favorites (type 1) or takes it off (type 0). */
    public Observable<HttpResult<CollectResult>> userCollect(long musicId, int type) {
        return Observable.fromCallable(() -> {
            IMusicStoreCore core = Axis.INSTANCE.getService(IMusicStoreCore.class);
            if (type == 1) {
                core.addToFavoriteList(musicId);
            } else {
                core.cancelFavorite(musicId);
            }
            HttpResult<CollectResult> result = new HttpResult<>();
            result.data = new CollectResult(type, musicId);
            return result;
        });
    }

    /** A page of count favorites from the cursor (0: the first page). */
    public Observable<FavoriteList> getFavoriteList(long cursor, long uid, int count) {
        return Observable.fromCallable(() -> {
            List<MusicInfo2> all = Axis.INSTANCE.getService(IMusicStoreCore.class).getFavoriteMusicList();
            int from = (int) Math.min(Math.max(cursor, 0), all.size());
            int to = Math.min(from + count, all.size());
            FavoriteList page = new FavoriteList();
            page.musicList = new ArrayList<>(all.subList(from, to));
            page.isEnd = to >= all.size();
            page.nextCursor = (long) to;
            page.musicInfoViews = page.musicList.size();
            return page;
        });
    }

    public static class FavoriteList {
        public List<MusicInfo2> musicList;
        public boolean isEnd;
        public Long nextCursor;
        public int musicInfoViews;
    }
}
