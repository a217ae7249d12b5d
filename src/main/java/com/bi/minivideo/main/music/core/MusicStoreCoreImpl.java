/*
 * One instance serves every screen. The constructor loads the recently used list from preferences
 * into cachedMusic; adding goes through addCachedMusic, which rewrites the whole list, while play
 * and download state changes made on entries stay in memory until the next save. Favorites have no
 * in-memory copy: each call reads the JSON list from preferences, changes it and writes it back.
 * The catalogue and search requests that reach the service look it up through Axis on each call
 * and turn each answer into a Sly message; one MediaPlayer is replaced on each playMusic, and
 * downloads update the passed object in place on the main thread before posting it.
 */
package com.bi.minivideo.main.music.core;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bi.baseapi.service.IMusicWupDataService;
import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.event.LocalMusicListEvent;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoEvent;
import com.bi.minivideo.main.event.MusicNavInfoErrorEvent;
import com.bi.minivideo.main.event.MusicNavInfoEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicSearchErrorEvent;
import com.bi.minivideo.main.event.MusicStoreInfoErrorEvent;
import com.bi.minivideo.main.event.MusicStoreInfoErrorEvent2;
import com.bi.minivideo.main.event.MusicStoreInfoEvent;
import com.bi.minivideo.main.event.MusicStoreInfoEvent2;
import com.bi.minivideo.main.event.MusicSearchInfoEvent;
import com.bi.minivideo.main.event.MusicSearchResultEvent;
import com.bi.musicstore.music.event.MusicStoreInfoDataErrorEvent;
import com.bi.musicstore.music.event.MusicStoreInfoDataEvent;
import com.bi.minivideo.main.music.db.UploadedMusic;
import com.bi.minivideo.main.music.ui.MusicFavoriteEvent;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.minivideo.main.uploadedmusic.UploadedMusicAccessor;
import com.bi.minivideo.storage.AppFileStorage;
import com.bi.musicstore.music.MusicCategory;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.MusicStoreAPI;
import com.google.gson.reflect.TypeToken;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * The record page's music store: one player for all lists, downloads of music and beat
 * configurations into the music folder, the recently used (cached) and favorite music kept in the
 * preferences, the device's music from the media store, and the catalogue through the music WUP
 * service. Results reach the screens as Sly messages.
 */
public class MusicStoreCoreImpl implements IMusicStoreCore {
    private static final String TAG = "MusicStoreCoreImpl";
    /**
     * Preference keys; both music lists are stored as JSON arrays of MusicInfo2 through readList
     * and writeList.
     */
    private static final String KEY_CACHED = "music_store_cached_music";
    private static final String KEY_FAVORITES = "music_store_favorite_music";
    private static final String KEY_USE_STORE = "music_store_use_store_music";
    /**
     * Cap on recently used entries; addCachedMusic drops the oldest beyond it.
     */
    private static final int MAX_CACHED = 50;

    private MediaPlayer player;
    /**
     * Path or URL of the last playMusic call with a non-empty path; playMusic(boolean) replays it
     * and stopMuicByPath compares against it. Only releasePlayState clears it.
     */
    private String playingPath;
    /**
     * Remembered so each new player built by playMusic starts at the last volume set, 1f being
     * full volume.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    /**
     * Read when a download finishes; stays off until setEnableAutoPlayAfterDownloaded turns it on.
     */
    private boolean autoPlayAfterDownloaded;
    private String searchKey = "";
    private final List<MusicInfo2> cachedMusic = new ArrayList<>();
    /**
     * Filled from the media store by getLocalMusicList; null means not queried yet.
     */
    private List<MusicInfo2> localMusic;
    /**
     * Last category list received; requestNavData returns it immediately, so a first call gets an
     * empty list and later calls the previous answer.
     */
    private List<MusicCategory> navData = new ArrayList<>();

    public MusicStoreCoreImpl() {
        // Loads the recently used list so it is in cachedMusic before any caller reads it.
        getCachedMusic();
    }

    private static Context context() {
        return BasicConfig.getInstance().getAppContext();
    }

    private static IMusicWupDataService dataService() {
        // Looked up on every request; a null service makes the request post its error event
        // instead of calling out.
        return Axis.INSTANCE.getService(IMusicWupDataService.class);
    }

    @Override
    public void setUseStoreMusicState(boolean state) {
        CommonPref.instance().putBoolean(KEY_USE_STORE, state);
    }

    @Override
    public boolean isUseStoreMusic() {
        return CommonPref.instance().getBoolean(KEY_USE_STORE, false);
    }

    // ---- catalogue ----

    @Override
    public List<MusicCategory> requestNavData(int tabLiveBg) {
        IMusicWupDataService service = dataService();
        if (service == null) {
            Sly.Companion.postMessage(new MusicNavInfoErrorEvent("no music service"));
            return navData;
        }
        // When the service answers asynchronously, the return below runs first, so callers get the
        // previous navData and the fresh list arrives as MusicNavInfoEvent.
        service.fetchById(tabLiveBg, new IMusicWupDataService.Callback<List<MusicCategory>>() {
            @Override
            public void onSuccess(List<MusicCategory> categories) {
                // A null list keeps the previous navData and is reported as an error.
                if (categories == null) {
                    Sly.Companion.postMessage(new MusicNavInfoErrorEvent("no categories"));
                    return;
                }
                navData = categories;
                Sly.Companion.postMessage(new MusicNavInfoEvent(categories));
            }

            @Override
            public void onError(Throwable e) {
                Sly.Companion.postMessage(new MusicNavInfoErrorEvent(String.valueOf(e)));
            }
        });
        return navData;
    }

    /**
     * One page of a category, from nextId on; answered with MusicStoreInfoEvent2.
     */
    @Override
    public void requestMusicInfoData(final int typeId, long nextId) {
        IMusicWupDataService service = dataService();
        if (service == null) {
            // The same -1 is posted for a missing service, an empty answer and a failure, so
            // listeners cannot tell them apart by the code.
            Sly.Companion.postMessage(new MusicStoreInfoErrorEvent2(typeId, -1));
            return;
        }
        service.fetchByIdAt(typeId, nextId, new IMusicWupDataService.Callback<Object>() {
            @Override
            public void onSuccess(Object event) {
                if (event == null) {
                    Sly.Companion.postMessage(new MusicStoreInfoErrorEvent2(typeId, -1));
                } else {
                    // Posted unchanged, whatever object the service built.
                    Sly.Companion.postMessage(event);
                }
            }

            @Override
            public void onError(Throwable e) {
                Sly.Companion.postMessage(new MusicStoreInfoErrorEvent2(typeId, -1));
            }
        });
    }

    /**
     * Answered with MusicSearchResultEvent or MusicSearchErrorEvent.
     */
    @Override
    public void requestSearchMusicInfoData(String key) {
        IMusicWupDataService service = dataService();
        if (service == null) {
            Sly.Companion.postMessage(new MusicSearchErrorEvent("no music service"));
            return;
        }
        service.fetchByKey(key, new IMusicWupDataService.Callback<Object>() {
            @Override
            public void onSuccess(Object event) {
                if (event == null) {
                    Sly.Companion.postMessage(new MusicSearchErrorEvent("no result"));
                } else {
                    Sly.Companion.postMessage(event);
                }
            }

            @Override
            public void onError(Throwable e) {
                Sly.Companion.postMessage(new MusicSearchErrorEvent(String.valueOf(e)));
            }
        });
    }

    /**
     * One page of a category from the cursor (null: the first page); answered with
     * MusicStoreInfoDataEvent, whose cursor is where the next page starts (the last page has none).
     */
    @Override
    public void requestMusicInfoDataNew(final int typeId, final Long cursor, long uid) {
        IMusicWupDataService service = dataService();
        if (service == null) {
            Sly.Companion.postMessage(new MusicStoreInfoDataErrorEvent(typeId));
            return;
        }
        // A null cursor asks for the first page as id 0.
        service.fetchByIdAt(typeId, cursor == null ? 0 : cursor, new IMusicWupDataService.Callback<Object>() {
            @Override
            public void onSuccess(Object event) {
                // Any other answer, including a MusicStoreInfoEvent2 with a null list, becomes an
                // error event for this typeId.
                if (event instanceof MusicStoreInfoEvent2 && ((MusicStoreInfoEvent2) event).getMusicList() != null) {
                    MusicStoreInfoEvent2 page = (MusicStoreInfoEvent2) event;
                    // A negative nextId marks the last page, sent with a null cursor and isEnd
                    // true; nextId 40 gives cursor 40 and isEnd false, nextId -1 gives cursor
                    // null.
                    boolean isEnd = page.getNextId() < 0;
                    Sly.Companion.postMessage(new MusicStoreInfoDataEvent(typeId, page.getMusicList(),
                            isEnd ? null : page.getNextId(), isEnd));
                } else {
                    Sly.Companion.postMessage(new MusicStoreInfoDataErrorEvent(typeId));
                }
            }

            @Override
            public void onError(Throwable e) {
                Sly.Companion.postMessage(new MusicStoreInfoDataErrorEvent(typeId));
            }
        });
    }

    /**
     * A search by keyword; the search answers all its tracks at once, so no more follow.
     */
    @Override
    public void requestSearchMusicInfoDataNew(String key) {
        IMusicWupDataService service = dataService();
        if (service == null) {
            Sly.Companion.postMessage(new MusicSearchErrorEvent("no music service"));
            return;
        }
        service.fetchByKey(key, new IMusicWupDataService.Callback<Object>() {
            @Override
            public void onSuccess(Object event) {
                // Only a MusicSearchResultEvent counts as a result; any other answer, null
                // included, is posted as "no result".
                if (event instanceof MusicSearchResultEvent) {
                    List<MusicInfo2> list = ((MusicSearchResultEvent) event).getMusicList();
                    // Marked as a fresh result (refresh true) with nothing more to come (noMore
                    // true).
                    Sly.Companion.postMessage(new MusicSearchInfoEvent(list, true, true));
                } else {
                    Sly.Companion.postMessage(new MusicSearchErrorEvent("no result"));
                }
            }

            @Override
            public void onError(Throwable e) {
                Sly.Companion.postMessage(new MusicSearchErrorEvent(String.valueOf(e)));
            }
        });
    }

    @Override
    public void requestMoreSearchMusic() {
        // Answers at once, without the service, with an empty list that is not a refresh and is
        // marked noMore.
        Sly.Companion.postMessage(new MusicSearchInfoEvent(new ArrayList<>(), false, true));
    }

    /**
     * As the music store's launch option asks (the recorder's store clips to its capture length).
     */
    @Override
    public boolean isNeedRealClip() {
        // Any runtime failure while reading the launch option counts as no clipping.
        try {
            return com.bi.musicstore.music.MSServices.getLaunchOption().getNeedRealClip();
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public synchronized List<MusicInfo2> getFavoriteMusicList() {
        return readList(KEY_FAVORITES);
    }

    @Override
    public String getMusicStoreSearchKey() {
        return searchKey;
    }

    @Override
    public void setMusicStoreSearchKey(String key) {
        // Keeps searchKey non-null: null becomes empty text.
        searchKey = key == null ? "" : key;
    }

    // ---- player ----

    @Override
    public void playMusic(boolean isLooping) {
        // Does nothing until some path has been played; the replay starts from the beginning with
        // a new player.
        if (playingPath != null) {
            playMusic(playingPath, isLooping);
        }
    }

    /**
     * Plays a file or a URL from the start, replacing whatever was playing. A URL is prepared
     * asynchronously (MusicPrepareEvent 2, then 1).
     */
    @Override
    public synchronized void playMusic(String path, boolean isLooping) {
        // The old player is released first, even when path is empty, so an empty path just stops
        // the music and keeps the previous playingPath.
        releasePlayer();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        playingPath = path;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(isLooping);
            mediaPlayer.setVolume(leftVolume, rightVolume);
            // Playback starts only once prepareAsync has finished; MusicPrepareEvent(1) is posted
            // just before start.
            mediaPlayer.setOnPreparedListener(mp -> {
                Sly.Companion.postMessage(new MusicPrepareEvent(1));
                mp.start();
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                // A looping player never completes, so only one-shot playback reports NORMAL at
                // its end, with id 0.
                if (!mp.isLooping()) {
                    Sly.Companion.postMessage(new MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL));
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; the prepared event is posted too so a waiting indicator can
            // end.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                MLog.error(TAG, "play error " + what + "/" + extra + " " + path);
                Sly.Companion.postMessage(new MusicPrepareEvent(1));
                Sly.Companion.postMessage(new MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL));
                return true;
            });
            // Posted before prepareAsync so the preparing state always goes out before the
            // prepared event from the listener.
            Sly.Companion.postMessage(new MusicPrepareEvent(2));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource or prepareAsync threw; the half-built player is released, while
            // playingPath already holds the new path.
            MLog.error(TAG, "cannot play " + path + ": " + e);
            releasePlayer();
        }
    }

    @Override
    public synchronized void seekMusic(int positionMs) {
        if (player != null) {
            try {
                // seekTo throws IllegalStateException when the player is in a state that rejects
                // it; that is logged and ignored.
                player.seekTo(positionMs);
            } catch (IllegalStateException e) {
                MLog.warn(TAG, "seek before prepared: " + e);
            }
        }
    }

    @Override
    public synchronized void stopMuicByPath(String path) {
        // Stops only when path is exactly the text last played; a null path never matches.
        if (path != null && path.equals(playingPath)) {
            stopMusic();
        }
    }

    @Override
    public synchronized void stopMusic() {
        if (player != null) {
            try {
                // Pauses rather than releases, so restorePlayMusic can resume from the same
                // position.
                player.pause();
            } catch (IllegalStateException e) {
                MLog.warn(TAG, "stop before prepared: " + e);
            }
        }
    }

    /**
     * Pauses the music when playing, else goes on from where it stopped.
     */
    @Override
    public synchronized void restorePlayMusic(boolean isLooping) {
        // Without a player this starts the last path from the beginning, or does nothing if
        // nothing was played.
        if (player == null) {
            playMusic(isLooping);
            return;
        }
        try {
            if (player.isPlaying()) {
                player.pause();
            } else {
                // Looping is set again on resume, so the caller's current wish applies rather than
                // the one given at start.
                player.setLooping(isLooping);
                player.start();
            }
        } catch (IllegalStateException e) {
            MLog.warn(TAG, "restore before prepared: " + e);
        }
    }

    @Override
    public synchronized void releasePlayState() {
        // Also forgets playingPath and sets every cached entry back to NORMAL play state; that
        // change is not written to preferences.
        releasePlayer();
        playingPath = null;
        for (MusicInfo2 info : cachedMusic) {
            info.playState = IMusicStoreClient.PlayState.NORMAL;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulled after release so later calls see no player instead of a released one.
            player = null;
        }
    }

    @Override
    public synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) {
            // Applied at once to a live player as well as kept for the next one.
            player.setVolume(left, right);
        }
    }

    @Override
    public synchronized int getCurDuration() {
        try {
            // Position in milliseconds; 0 without a player or when the player's state rejects the
            // query.
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Milliseconds; 0 when the file cannot be read.
     */
    @Override
    public int getDuration(String musicPath) {
        // Checked first so a missing file returns 0 without opening a retriever.
        if (TextUtils.isEmpty(musicPath) || !new File(musicPath).exists()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(musicPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is text in milliseconds, so "215000" gives 215000; text that is not a
            // number throws NumberFormatException, a RuntimeException, and gives 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // A failing release is swallowed so it cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- music known to the store ----

    private static MusicInfo2 find(List<MusicInfo2> list, long id) {
        // Linear scan by id returning the first match, or null.
        for (MusicInfo2 info : list) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    @Override
    public MusicItem getDownloadedMusicInfo(long entryId) {
        MusicInfo2 info = find(cachedMusic, entryId);
        // Only an entry whose file still exists counts as downloaded.
        return info != null && musicIsCacheCompleted(info) ? toMusicItem(info) : null;
    }

    @Override
    public MusicItem getUploadedMusicInfo(long entryId) {
        for (UploadedMusic music : UploadedMusicAccessor.INSTANCE.findAll()) {
            if (music.id == entryId) {
                return music.toMusicItem();
            }
        }
        return null;
    }

    @Override
    public MusicItem getLocalMusicInfo(long entryId) {
        // Long.MAX_VALUE as limit and offset means no limit and every id below the largest long,
        // so the whole device list is searched, from the lazily filled copy.
        MusicInfo2 info = find(getLocalMusicList(Long.MAX_VALUE, Long.MAX_VALUE), entryId);
        return info == null ? null : toMusicItem(info);
    }

    /**
     * The record and edit pages' form of a piece of music.
     */
    public static MusicItem toMusicItem(MusicInfo2 info) {
        MusicItem item = new MusicItem();
        item.id = info.id;
        item.name = info.name;
        item.singer = info.singer;
        item.musicUrl = info.musicUrl;
        item.musicMd5 = info.musicMd5;
        item.musicSize = info.musicSize;
        item.imgUrl = info.imgUrl;
        item.musicDuration = info.musicDuration;
        item.beatConfigUrl = info.beatConfigUrl;
        item.beatConfigMd5 = info.beatConfigMd5;
        item.lyricUrl = info.lyricUrl;
        item.musicPath = info.musicPath;
        item.beatConfigPath = info.beatConfigPath;
        item.isLocalMusic = info.isLocalMusic;
        item.musicProgress = info.musicProgress;
        // Any other state, such as NORMAL, leaves item.state at MusicItem's default.
        if (info.state == IMusicStoreClient.DownLoadState.FINISH) {
            item.state = MusicStoreAPI.DownLoadState.FINISH;
        } else if (info.state == IMusicStoreClient.DownLoadState.DOWNLOADING) {
            item.state = MusicStoreAPI.DownLoadState.DOWNLOADING;
        } else if (info.state == IMusicStoreClient.DownLoadState.ERROR) {
            item.state = MusicStoreAPI.DownLoadState.ERROR;
        }
        return item;
    }

    private static MusicInfo2 toMusicInfo(MusicItem item) {
        MusicInfo2 info = new MusicInfo2();
        info.id = item.id;
        info.name = item.name;
        info.singer = item.singer;
        info.musicUrl = item.musicUrl;
        info.musicMd5 = item.musicMd5;
        info.musicSize = item.musicSize;
        info.imgUrl = item.imgUrl;
        // The cast drops whatever does not fit an int.
        info.musicDuration = (int) item.musicDuration;
        info.beatConfigUrl = item.beatConfigUrl;
        info.beatConfigMd5 = item.beatConfigMd5;
        info.lyricUrl = item.lyricUrl;
        info.musicPath = item.musicPath;
        info.beatConfigPath = item.beatConfigPath;
        info.isLocalMusic = item.isLocalMusic;
        info.musicProgress = item.musicProgress;
        // Only FINISH is carried over; any other state leaves MusicInfo2's default.
        if (item.state == MusicStoreAPI.DownLoadState.FINISH) {
            info.state = IMusicStoreClient.DownLoadState.FINISH;
        }
        return info;
    }

    @Override
    public MusicInfo2 getCacheMusicInfo(String musicUrl) {
        for (MusicInfo2 info : cachedMusic) {
            // A null url matches nothing.
            if (musicUrl != null && musicUrl.equals(info.musicUrl)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public List<MusicInfo2> getCacheMusicList() {
        // A new list, so callers cannot change the cache's order or size; the entries themselves
        // are shared with the cache.
        return new ArrayList<>(cachedMusic);
    }

    /**
     * Copies the download state of the cached entry (same id) into musicInfo.
     */
    @Override
    public void updateCacheMusicInfoState(MusicInfo2 musicInfo) {
        // The cached entry wins; without one, an existing file at musicPath alone marks the music
        // FINISH, leaving the other fields untouched.
        MusicInfo2 cached = find(cachedMusic, musicInfo.id);
        if (cached != null) {
            musicInfo.state = cached.state;
            musicInfo.musicPath = cached.musicPath;
            musicInfo.musicProgress = cached.musicProgress;
            musicInfo.beatConfigPath = cached.beatConfigPath;
        } else if (!TextUtils.isEmpty(musicInfo.musicPath) && new File(musicInfo.musicPath).exists()) {
            musicInfo.state = IMusicStoreClient.DownLoadState.FINISH;
        }
    }

    /**
     * Keeps the play state of musicInfo in its cached entry.
     */
    @Override
    public void updateCacheMusicInfoPlayState(MusicInfo2 musicInfo) {
        // Changes only memory; the next saveCachedMusic writes it out.
        MusicInfo2 cached = find(cachedMusic, musicInfo.id);
        if (cached != null) {
            cached.playState = musicInfo.playState;
        }
    }

    @Override
    public void updateCacheUploadedMusic(MusicInfo2 musicInfo) {
        // Flags the entry as the user's own before it goes to the front of the cache.
        musicInfo.isUserRecord = true;
        addCachedMusic(musicInfo);
    }

    @Override
    public void updateLocalMusicInfoPlayState(MusicInfo2 musicInfo) {
        if (localMusic != null) {
            MusicInfo2 local = find(localMusic, musicInfo.id);
            if (local != null) {
                // Only the in-memory device list is changed; a later query with ignoreCache drops
                // it.
                local.playState = musicInfo.playState;
            }
        }
    }

    @Override
    public void updateMusicInfoState(List<MusicInfo2> list) {
        for (MusicInfo2 info : list) {
            updateMusicInfoState(info);
        }
    }

    @Override
    public void updateMusicInfoState(MusicInfo2 musicInfo) {
        updateCacheMusicInfoState(musicInfo);
        // After the download state, the play state is also taken from the cache.
        MusicInfo2 cached = find(cachedMusic, musicInfo.id);
        if (cached != null) {
            musicInfo.playState = cached.playState;
        }
    }

    /**
     * Puts the music first among the recently used, keeping at most 50.
     */
    @Override
    public void addCachedMusic(MusicItem musicItem) {
        addCachedMusic(toMusicInfo(musicItem));
    }

    private synchronized void addCachedMusic(MusicInfo2 musicInfo) {
        // An entry with the same id is removed first, keeping ids unique and moving it to the
        // front; with 50 entries, a new id makes 51 and the last one is dropped.
        MusicInfo2 old = find(cachedMusic, musicInfo.id);
        if (old != null) {
            cachedMusic.remove(old);
        }
        cachedMusic.add(0, musicInfo);
        while (cachedMusic.size() > MAX_CACHED) {
            cachedMusic.remove(cachedMusic.size() - 1);
        }
        // The whole list is rewritten as JSON on every add.
        saveCachedMusic();
    }

    @Override
    public synchronized void getCachedMusic() {
        // Replaces the in-memory list with what the preferences hold, so unsaved state changes are
        // lost.
        cachedMusic.clear();
        cachedMusic.addAll(readList(KEY_CACHED));
    }

    @Override
    public synchronized void saveCachedMusic() {
        writeList(KEY_CACHED, cachedMusic);
    }

    @Override
    public synchronized void resetCachedMusicState() {
        for (MusicInfo2 info : cachedMusic) {
            info.playState = IMusicStoreClient.PlayState.NORMAL;
            // Only DOWNLOADING is reset; FINISH and ERROR stay, and nothing is saved.
            if (info.state == IMusicStoreClient.DownLoadState.DOWNLOADING) {
                info.state = IMusicStoreClient.DownLoadState.NORMAL;
            }
        }
    }

    private static List<MusicInfo2> readList(String key) {
        String json = CommonPref.instance().getString(key);
        // A missing or empty preference, a null parse result and malformed JSON all give a new
        // empty list, so callers can add to it.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<MusicInfo2> list = EventJsonUtil.fromJson(json, new TypeToken<List<MusicInfo2>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            MLog.error(TAG, "bad music list " + key + ": " + e);
            return new ArrayList<>();
        }
    }

    private static void writeList(String key, List<MusicInfo2> list) {
        CommonPref.instance().putString(key, EventJsonUtil.toJson(list));
    }

    // ---- favorites (kept on the device) ----

    @Override
    public synchronized void addToFavoriteList(long entryId) {
        List<MusicInfo2> favorites = readList(KEY_FAVORITES);
        if (find(favorites, entryId) == null) {
            // Takes the cached entry itself, so isCollected is set on the shared cache entry too;
            // an unknown id gets a bare entry holding only the id.
            MusicInfo2 info = find(cachedMusic, entryId);
            if (info == null) {
                info = new MusicInfo2();
                info.id = entryId;
            }
            info.isCollected = 1;
            // Single adds go to the front, batch adds to the end.
            favorites.add(0, info);
            writeList(KEY_FAVORITES, favorites);
        }
        // Posted whether or not the list changed; cancelFavorite posts the same event with 1 as
        // its last value.
        Sly.Companion.postMessage(new MusicFavoriteEvent(0, entryId, 0));
    }

    @Override
    public synchronized void batchAddToFavorite(List<MusicInfo2> musicInfoList) {
        List<MusicInfo2> favorites = readList(KEY_FAVORITES);
        for (MusicInfo2 info : musicInfoList) {
            if (find(favorites, info.id) == null) {
                info.isCollected = 1;
                favorites.add(info);
            }
        }
        // Written even when nothing was added; no event is posted.
        writeList(KEY_FAVORITES, favorites);
    }

    @Override
    public synchronized void cancelFavorite(long entryId) {
        List<MusicInfo2> favorites = readList(KEY_FAVORITES);
        MusicInfo2 info = find(favorites, entryId);
        if (info != null) {
            favorites.remove(info);
            writeList(KEY_FAVORITES, favorites);
        }
        Sly.Companion.postMessage(new MusicFavoriteEvent(0, entryId, 1));
    }

    /**
     * Page pageNo (from 1) of pageSize favorites, answered with MusicStoreInfoEvent.
     */
    @Override
    public void requestFavoriteList(int pageNo, int pageSize) {
        // Pages count from 1; a page or size below 1 is answered with error -1.
        if (pageNo < 1 || pageSize < 1) {
            Sly.Companion.postMessage(new MusicStoreInfoErrorEvent(-1));
            return;
        }
        List<MusicInfo2> favorites = readList(KEY_FAVORITES);
        int total = favorites.size();
        // Ceiling division: 5 favorites with pageSize 2 give (5 + 1) / 2 = 3 pages, and 0
        // favorites give 0 pages.
        int totalPage = (total + pageSize - 1) / pageSize;
        // A page past the end starts at total and yields an empty page instead of throwing: page 4
        // of 5 favorites with size 2 gives from = min(6, 5) = 5.
        int from = Math.min((pageNo - 1) * pageSize, total);
        // Copied out of the subList so the page no longer depends on the favorites list.
        List<MusicInfo2> page = new ArrayList<>(favorites.subList(from, Math.min(from + pageSize, total)));
        for (MusicInfo2 info : page) {
            // Each entry takes its download and play state from the recently used cache before
            // being sent.
            updateMusicInfoState(info);
        }
        Sly.Companion.postMessage(new MusicStoreInfoEvent(page, pageNo, totalPage, total));
    }

    @Override
    public Observable<Integer> requestMusicCollectedState(long musicId) {
        // Preferences are read when subscribed, not when called; emits 1 for a favorite and 0
        // otherwise.
        return Observable.fromCallable(() -> find(readList(KEY_FAVORITES), musicId) != null ? 1 : 0);
    }

    // ---- downloads ----

    private static File musicDir() {
        // Created on demand under the app's root folder; every download and beat configuration
        // goes here.
        File dir = new File(AppFileStorage.getRootDir(), "music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public boolean musicIsCacheCompleted(MusicInfo2 musicInfo) {
        return !TextUtils.isEmpty(musicInfo.musicPath) && new File(musicInfo.musicPath).exists();
    }

    @Override
    public void startDownloadMusic(MusicInfo2 musicInfo) {
        startDownloadMusic(musicInfo, false);
    }

    /**
     * Downloads the music into the music folder, telling each step with MusicDownloadStateEvent;
     * once done it is cached and, when asked for, played.
     */
    @Override
    public void startDownloadMusic(final MusicInfo2 musicInfo, final boolean isLooping) {
        // An existing file finishes at once without downloading.
        if (musicIsCacheCompleted(musicInfo)) {
            musicInfo.state = IMusicStoreClient.DownLoadState.FINISH;
            Sly.Companion.postMessage(new MusicDownloadStateEvent(musicInfo));
            return;
        }
        if (TextUtils.isEmpty(musicInfo.musicUrl)) {
            musicInfo.state = IMusicStoreClient.DownLoadState.ERROR;
            Sly.Companion.postMessage(new MusicDownloadStateEvent(musicInfo));
            return;
        }
        // Named by id, so the same music always lands in the same file; id 42 gives music/42.mp3.
        final String path = new File(musicDir(), musicInfo.id + ".mp3").getAbsolutePath();
        musicInfo.state = IMusicStoreClient.DownLoadState.DOWNLOADING;
        musicInfo.musicProgress = 0;
        Sly.Companion.postMessage(new MusicDownloadStateEvent(musicInfo));
        // Each progress emission is handled on the main thread, updates musicInfo in place and
        // posts it.
        DownloadMgr.getIns().downloadWithProgress(musicInfo.musicUrl, path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    musicInfo.musicProgress = info.mProgress;
                    // On the final emission the path is set, the entry moves to the front of the
                    // cache and is saved, its beat configuration is fetched if needed, and
                    // playback starts when auto play is on.
                    if (info.mIsDone) {
                        musicInfo.musicPath = path;
                        musicInfo.state = IMusicStoreClient.DownLoadState.FINISH;
                        addCachedMusic(musicInfo);
                        checkBeatConfig(musicInfo);
                        if (autoPlayAfterDownloaded) {
                            musicInfo.playState = IMusicStoreClient.PlayState.PLAY;
                            playMusic(path, isLooping);
                        }
                    }
                    Sly.Companion.postMessage(new MusicDownloadStateEvent(musicInfo));
                }, error -> {
                    MLog.error(TAG, "download " + musicInfo.musicUrl + " failed: " + error);
                    // A failed download leaves musicPath unset and the entry out of the cache.
                    musicInfo.state = IMusicStoreClient.DownLoadState.ERROR;
                    Sly.Companion.postMessage(new MusicDownloadStateEvent(musicInfo));
                });
    }

    /**
     * The same download for the record and edit pages' form of music; the steps are told with
     * com.bi.baseapi.music.service.MusicDownloadStateEvent.
     */
    @Override
    public void startDownloadMusic(final MusicItem musicItem, final boolean isLooping) {
        // Mirrors the MusicInfo2 variant: addCachedMusic converts the item, and only a FINISH
        // state survives that conversion.
        if (!TextUtils.isEmpty(musicItem.musicPath) && new File(musicItem.musicPath).exists()) {
            musicItem.state = MusicStoreAPI.DownLoadState.FINISH;
            Sly.Companion.postMessage(new com.bi.baseapi.music.service.MusicDownloadStateEvent(musicItem));
            return;
        }
        if (TextUtils.isEmpty(musicItem.musicUrl)) {
            musicItem.state = MusicStoreAPI.DownLoadState.ERROR;
            Sly.Companion.postMessage(new com.bi.baseapi.music.service.MusicDownloadStateEvent(musicItem));
            return;
        }
        final String path = new File(musicDir(), musicItem.id + ".mp3").getAbsolutePath();
        musicItem.state = MusicStoreAPI.DownLoadState.DOWNLOADING;
        musicItem.musicProgress = 0;
        Sly.Companion.postMessage(new com.bi.baseapi.music.service.MusicDownloadStateEvent(musicItem));
        DownloadMgr.getIns().downloadWithProgress(musicItem.musicUrl, path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    musicItem.musicProgress = info.mProgress;
                    if (info.mIsDone) {
                        musicItem.musicPath = path;
                        musicItem.state = MusicStoreAPI.DownLoadState.FINISH;
                        addCachedMusic(musicItem);
                        if (autoPlayAfterDownloaded) {
                            playMusic(path, isLooping);
                        }
                    }
                    Sly.Companion.postMessage(new com.bi.baseapi.music.service.MusicDownloadStateEvent(musicItem));
                }, error -> {
                    MLog.error(TAG, "download " + musicItem.musicUrl + " failed: " + error);
                    musicItem.state = MusicStoreAPI.DownLoadState.ERROR;
                    Sly.Companion.postMessage(new com.bi.baseapi.music.service.MusicDownloadStateEvent(musicItem));
                });
    }

    @Override
    public void setEnableAutoPlayAfterDownloaded(boolean enable) {
        autoPlayAfterDownloaded = enable;
    }

    /**
     * Fetches the beat configuration when the music has one that is not on the device yet;
     * MusicInfoEvent tells when it is there.
     */
    @Override
    public void checkBeatConfig(final MusicInfo2 musicInfo) {
        // Nothing to do without a beat URL or when its file is already there.
        if (TextUtils.isEmpty(musicInfo.beatConfigUrl)
                || (!TextUtils.isEmpty(musicInfo.beatConfigPath) && new File(musicInfo.beatConfigPath).exists())) {
            return;
        }
        startDownloadBeatConfig(musicInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    if (done) {
                        Sly.Companion.postMessage(new MusicInfoEvent(musicInfo));
                    }
                }, error -> MLog.error(TAG, "beat config of " + musicInfo.id + " failed: " + error));
    }

    @Override
    public Single<Boolean> startDownloadBeatConfig(final MusicInfo2 musicInfo) {
        if (TextUtils.isEmpty(musicInfo.beatConfigUrl)) {
            return Single.just(false);
        }
        // Stored next to the music as id_beat.json.
        final String path = new File(musicDir(), musicInfo.id + "_beat.json").getAbsolutePath();
        return DownloadMgr.getIns().download(musicInfo.beatConfigUrl, path)
                .map(file -> {
                    // Sets the path on the passed entry before emitting, so listeners of
                    // MusicInfoEvent see it.
                    musicInfo.beatConfigPath = file.getAbsolutePath();
                    return true;
                })
                .first(false);
    }

    // ---- music of the device ----

    @Override
    public List<MusicInfo2> getLocalMusicList(long limit, long offset) {
        return getLocalMusicList(limit, offset, false);
    }

    /**
     * The device's music with ids below offset, newest first, at most limit of them.
     */
    @Override
    public synchronized List<MusicInfo2> getLocalMusicList(long limit, long offset, boolean ignoreCache) {
        // The media store is queried once and reused until ignoreCache asks for a fresh query.
        if (localMusic == null || ignoreCache) {
            localMusic = queryLocalMusic();
        }
        List<MusicInfo2> result = new ArrayList<>();
        for (MusicInfo2 info : localMusic) {
            // Entries come highest id first, so ids below offset continue a previous page that
            // ended at id offset; limit 20 with offset 500 returns the first 20 entries whose id
            // is under 500.
            if (result.size() >= limit) {
                break;
            }
            if (info.id < offset) {
                result.add(info);
            }
        }
        return result;
    }

    private static List<MusicInfo2> queryLocalMusic() {
        List<MusicInfo2> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // Only rows marked as music, highest _ID first; try-with-resources closes the cursor.
        try (Cursor cursor = context().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media._ID + " DESC")) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                MusicInfo2 info = new MusicInfo2();
                info.id = cursor.getLong(0);
                info.name = cursor.getString(1);
                info.singer = cursor.getString(2);
                info.musicPath = cursor.getString(3);
                // DURATION is in milliseconds and is turned into whole seconds, so 215500 gives
                // 215.
                info.musicDuration = (int) (cursor.getLong(4) / 1000);
                info.isLocalMusic = 1;
                info.imgUrl = "";
                info.state = IMusicStoreClient.DownLoadState.FINISH;
                list.add(info);
            }
        } catch (RuntimeException e) {
            // A failing query is logged and the rows read so far are returned.
            MLog.error(TAG, "local music query failed: " + e);
        }
        return list;
    }

    /**
     * Lists the given music (the user's own) before the device's music, as LocalMusicListEvent.
     */
    @Override
    public void addUserTalkSongMusicToList(final List<MusicInfo2> musicInfoList) {
        Observable.fromCallable(() -> {
            // Null means no user music; the given entries are copied into a new list ahead of the
            // device's music.
            List<MusicInfo2> list = new ArrayList<>(musicInfoList == null ? Collections.<MusicInfo2>emptyList() : musicInfoList);
            // ignoreCache re-queries the media store on the IO thread, so newly added files
            // appear; the result is posted as LocalMusicListEvent from there.
            list.addAll(getLocalMusicList(Long.MAX_VALUE, Long.MAX_VALUE, true));
            return list;
        }).subscribeOn(Schedulers.io())
                .subscribe(list -> Sly.Companion.postMessage(new LocalMusicListEvent(list)),
                        error -> MLog.error(TAG, "local music list failed: " + error));
    }
}
