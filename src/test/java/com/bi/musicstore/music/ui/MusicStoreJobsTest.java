/*
 * Runs both music stores under Robolectric against StubServer, which is started once for the
 * class. One is the musicstore MusicStoreActivity, opened through openFromRecorder or the media
 * picker; the other is the minivideo MusicStoreActivity, opened through SchemeLauncher or an app
 * link. Each test reads the intent the previous screen started from its shadow and builds the next
 * activity from it. It drives the views with idle, layout, pullUp and waitFor from
 * MusicStoreOlderPagesTest, plus its own swipe, fling and pullDown. Device tracks come from
 * MediaStoreRows, a ContentProvider registered under "media" whose static rows the tests fill;
 * other test classes use it too. The clip-wave tests reach the store's MediaPlayer through
 * reflection on MSAudioPlayer.
 */
package com.bi.musicstore.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bi.musicstore.music.ui.MusicStoreOlderPagesTest.idle;
import static com.bi.musicstore.music.ui.MusicStoreOlderPagesTest.layout;
import static com.bi.musicstore.music.ui.MusicStoreOlderPagesTest.pullUp;
import static com.bi.musicstore.music.ui.MusicStoreOlderPagesTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.musicstore.R;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.player.MSAudioPlayer;
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter;
import com.bi.musicstore.music.ui.adapter.MusicStorePagerAdapter;
import com.bi.musicstore.music.ui.widget.MusicWaveLayout;
import com.bi.musicstore.music.utils.MusicStoreUtils;
import com.duowan.bi.PhoneScreen;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.mediapicker.MusicBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import tv.athena.core.axis.Axis;

/** The music store against the server stand-in: featured list and categories, paging, search, a clipped track back. */
@RunWith(RobolectricTestRunner.class)
public class MusicStoreJobsTest {

    @BeforeClass
    public static void startServer() {
        // The server is started once, before any test of the class.
        StubServer.start();
    }

    @Test
    public void featuredTabAndCategoryPages() {
        MusicStoreActivity store = openFromRecorder();
        // Page 1 of the store's pager is the featured list; page 0 is the local tab.
        Fragment featured = featured(store);
        MusicFeaturedAdapter list = adapterOf(featured.getView());
        waitFor(() -> list.getData().size() == 3);
        assertEquals("Summer Breeze", list.getData().get(0).name);

        // the header holds the menu; its first category opens the category screen
        ViewGroup header = list.getHeaderLayout();
        // categoryViews leaves out the "more" cell, so the count covers only real categories.
        waitFor(() -> categoryViews(header).size() == 3);
        categoryViews(header).get(0).performClick();
        // The store opens categories for a result, so the intent comes from the for-result queue.
        Intent next = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(MusicCategoryActivity.class.getName(), next.getComponent().getClassName());

        MusicCategoryActivity category = Robolectric.buildActivity(MusicCategoryActivity.class, next).setup().get();
        // The category screen puts its list fragment in fragment_container.
        View page = category.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        MusicFeaturedAdapter tracks = adapterOf(page);
        // The category's first page holds five tracks.
        waitFor(() -> tracks.getData().size() == 5);
        // One second on the clock, then a layout pass, so the list has rows before it is scrolled.
        idle(1000);
        layout(page);
        // scrolled to the end, then a drag upwards
        ((RecyclerView) page.findViewById(R.id.recyclerView)).scrollToPosition(tracks.getItemCount() - 1);
        layout(page);
        pullUp(page.findViewById(R.id.smartRefreshLayout));
        // The pull loads the next page, which adds one track to the five already shown.
        waitFor(() -> tracks.getData().size() == 6);
        assertEquals("Slow Rain", tracks.getData().get(5).name);
    }

    @Test
    public void searchByKeyword() {
        MusicStoreActivity store = openFromRecorder();
        store.findViewById(R.id.music_store_search).performClick();
        Intent open = shadowOf(store).getNextStartedActivityForResult().intent;
        MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class, open).setup().get();
        // The search screen puts its page fragment in fragment_container as well.
        View page = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        MusicFeaturedAdapter found = adapterOf(page);

        // an empty keyword asks nothing and lists nothing
        page.findViewById(R.id.searchView).performClick();
        idle(300);
        assertEquals(0, found.getData().size());

        android.widget.EditText keyword = page.findViewById(R.id.searchEt);
        // "rui" must match exactly the two tracks below, in the order the server returns them.
        keyword.setText("rui");
        page.findViewById(R.id.searchView).performClick();
        waitFor(() -> found.getData().size() == 2);
        assertEquals("City Lights", found.getData().get(0).name);
        assertEquals("Night Drive", found.getData().get(1).name);
    }

    @Test
    public void searchPulledDownWithAnEmptyFieldStopsRefreshing() {
        MusicStoreActivity store = openFromRecorder();
        store.findViewById(R.id.music_store_search).performClick();
        Intent open = shadowOf(store).getNextStartedActivityForResult().intent;
        MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class, open).setup().get();
        View page = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The page is laid out before the drag, so the refresh layout has a size to pull against.
        layout(page);
        View rows = page.findViewById(R.id.recyclerView);

        // nothing typed: a pull down answers that nothing is found and the spinner above the list closes
        pullDown(page.findViewById(R.id.smartRefreshLayout));
        // Right after the pull, the list is still shifted down under the refresh header. The wait
        // then expects it to move back to 0 once the refresh ends.
        assertTrue(rows.getTranslationY() > 0);
        waitFor(() -> rows.getTranslationY() == 0);
        assertEquals(search.getString(R.string.music_store_search_no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clippedTrackGoesBackToTheEditor() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment input = new Fragment();
        // The picker starts the store through a fragment, so a fragment is added first. Its start
        // request shows up on the host activity's shadow.
        host.getSupportFragmentManager().beginTransaction().add(input, "input").commitNow();
        IMediaPicker picker = Axis.INSTANCE.getService(IMediaPicker.class);
        // The picker is asked for tracks of up to 15000 ms in mp3 or aac, with request code 77;
        // parseMusicResult below must be given the same code.
        picker.startMusicPickerForResult(input, 15000, new String[]{"mp3", "aac"}, 77);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        MusicStoreActivity store = Robolectric.buildActivity(MusicStoreActivity.class, open).setup().get();

        Fragment featured = featured(store);
        RecyclerView rows = featured.getView().findViewById(R.id.recyclerView);
        MusicFeaturedAdapter list = (MusicFeaturedAdapter) rows.getAdapter();
        waitFor(() -> list.getData().size() == 3);
        // One second on the clock and a layout pass, so the rows exist before a holder is looked
        // up.
        idle(1000);
        layout(rows);
        // the clip button downloads the track, then offers the clip dialog
        rows.findViewHolderForAdapterPosition(list.getHeaderLayoutCount()).itemView.findViewById(R.id.musicClip).performClick();
        // The clip component is a child fragment of the featured page, and it shows up only once
        // the download has finished.
        waitFor(() -> featured.getChildFragmentManager().findFragmentByTag("MusicClipComponent") != null);
        MusicClipComponent clip = (MusicClipComponent) featured.getChildFragmentManager().findFragmentByTag("MusicClipComponent");
        idle(100);
        // actionBtn confirms the clip, and the store then finishes with its result.
        clip.getDialog().findViewById(R.id.actionBtn).performClick();
        waitFor(store::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        // The result carries the chosen track as a MusicItem under "music_info". Id 101 is the
        // first featured track.
        MusicItem chosen = result.getParcelableExtra("music_info");
        assertEquals(101L, chosen.id);
        assertTrue(new File(chosen.musicClipPath).isFile());
        // The picker turns the same result into a MusicBean. Its name is expected as "Lina -
        // Summer Breeze", while the item's name was just "Summer Breeze".
        MusicBean bean = picker.parseMusicResult(77, Activity.RESULT_OK, result);
        assertEquals("Lina - Summer Breeze", bean.name);
        assertEquals(chosen.musicClipPath, bean.clipPath);
        // The wave was never moved, so the clip starts at 0.
        assertEquals(0, bean.clipStartTime);
    }

    @Test
    public void localMusicIsListedPlayedAndChosen() throws Exception {
        // a track of the device: a file and its row in the media store
        File track = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Mine.mp3");
        java.nio.file.Files.write(track.toPath(), new byte[]{1, 2, 3});
        // is_music is 1, and _size is 3, which matches the three bytes written.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "title", "artist", "duration", "_size", "album_id", "is_music"});
        rows.addRow(new Object[]{7L, track.getPath(), "Mine", "Me", 20000L, 3L, 1, 1});
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        MediaStoreRows.rows = rows;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The duration is registered for both a path data source and a Uri data source, so
        // ShadowMediaPlayer knows the track whichever way the player opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(track.getPath())), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Without the read permission, the local tab would not query the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        MusicStoreActivity store = openFromRecorder();
        ViewPager pager = store.findViewById(R.id.music_store_view_pager);
        // Page 0 of the pager is the local tab.
        Fragment local = ((MusicStorePagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = local.getView().findViewById(R.id.recyclerView);
        waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        MusicItem mine = (MusicItem) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        assertEquals("Mine", mine.name);

        idle(1000);
        layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Tapping the row plays it at once; the state is read back from the adapter's own
        // MusicItem.
        row.performClick();
        assertEquals(com.bi.musicstore.music.MusicStoreAPI.PlayState.PLAY, mine.playState);
        // musicAction picks the track and makes the store finish with the result.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.musicAction).performClick();
        waitFor(store::isFinishing);
        MusicItem chosen = shadowOf(store).getResultIntent().getParcelableExtra("music_info");
        assertEquals(track.getPath(), chosen.musicPath);
        // isLocalMusic is 1 for a track taken from the device. Its clip file must exist on disk.
        assertEquals(1, chosen.isLocalMusic);
        assertTrue(new File(chosen.musicClipPath).isFile());
    }

    @Test
    public void aDraggedWaveMovesTheClipsStart() throws Exception {
        MusicWaveLayout wave = waveOfALocalTrack(10L, "Drag");
        // the finger moves 200 px to the left and rests before it lifts
        swipe(wave, 100, 300, 250, 150, 100, 100, 100);
        idle(500);
        assertTrue(wave.getScrollX() > 0);
        android.widget.TextView start = wave.getRootView().findViewById(R.id.startTimeTv);
        // The start label is scrollX * 15 / screen width, in integer division, passed to
        // formatTimeText. With a 320 px screen and a 200 px scroll, that is 200 * 15 / 320 = 9.
        assertEquals(MusicStoreUtils.INSTANCE.formatTimeText(wave.getScrollX() * 15L / tv.athena.util.common.ScreenUtils.getScreenWidth()), start.getText().toString());
    }

    @Test
    public void aFlungWavePlaysFromWhereItStops() throws Exception {
        MusicWaveLayout wave = waveOfALocalTrack(11L, "Fling");
        // the player keeps the place it is sent to
        shadowOf(player()).setSeekDelay(-1);
        fling(wave);
        assertTrue(wave.getScrollX() > 0);
        // The seek target is scrollX * 15000 / screen width, in ms. With a 320 px screen and a 200
        // px scroll, that is 200 * 15000 / 320 = 9375.
        assertEquals(wave.getScrollX() * 15000L / tv.athena.util.common.ScreenUtils.getScreenWidth(), shadowOf(player()).getPendingSeek());
    }

    @Test
    public void theWavesPlayedPartBeginsAtTheClipWindow() throws Exception {
        MusicWaveLayout wave = waveOfALocalTrack(12L, "Window");
        fling(wave);
        // The fling has already been drawn out; this extra second lets playback move past the
        // seek.
        idle(1000);
        // the wave's bars as drawn: where the first one coloured as played stands
        float[] firstPlayed = {-1};
        // The canvas has no bitmap behind it. Its drawRect only notes the left edge of the first
        // bar painted in the colour checked below, and nothing is actually drawn.
        wave.getChildAt(0).draw(new android.graphics.Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
                if (firstPlayed[0] < 0 && paint.getColor() == 0xFFFFDD00) firstPlayed[0] = left;
            }
        });
        // The message shows both values if the check fails. The played part must start at or to
        // the right of the scrolled-off part.
        assertTrue(wave.getScrollX() + " / " + firstPlayed[0], wave.getScrollX() > 0 && firstPlayed[0] >= wave.getScrollX());
    }

    /** The clip panel's wave of a 60 s device track, opened from the store's local tab. */
    private static MusicWaveLayout waveOfALocalTrack(long id, String title) throws Exception {
        File track = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), title + ".mp3");
        java.nio.file.Files.write(track.toPath(), new byte[]{1, 2, 3});
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "title", "artist", "duration", "_size", "album_id", "is_music"});
        rows.addRow(new Object[]{id, track.getPath(), title, "Me", 60000L, 3L, 1, 1});
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        MediaStoreRows.rows = rows;
        // The 60000 ms duration is given to both the player and the metadata retriever, so the
        // clip panel has a 60 s track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(track.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        MusicStoreActivity store = openFromRecorder();
        ViewPager pager = store.findViewById(R.id.music_store_view_pager);
        Fragment local = ((MusicStorePagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = local.getView().findViewById(R.id.recyclerView);
        waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        idle(1000);
        // One second on the clock and a layout pass before the row's holder is looked up.
        layout(list);
        // a played row offers its clip button
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1000);
        layout(list);
        // The clip button is used only after the row has been played and the list laid out again.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.musicClip).performClick();
        waitFor(() -> local.getChildFragmentManager().findFragmentByTag("MusicClipComponent") != null);
        idle(500);
        // Returns the waveView inside the clip component's dialog.
        return ((MusicClipComponent) local.getChildFragmentManager().findFragmentByTag("MusicClipComponent")).getDialog().findViewById(R.id.waveView);
    }

    /** A quick swipe to the left, then two seconds of frames as the screen draws them (a fling moves on as it is drawn). */
    private static void fling(View wave) {
        // 400 px to the left in 40 ms (down at 600, moves at 500, 400 and 300, up at 200), fast
        // enough for the wave to fling.
        swipe(wave, 10, 600, 500, 400, 300, 200);
        // A 1080x1920 bitmap canvas. Each frame draws the whole window on it, and drawing is what
        // moves the fling on.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        // 125 frames of 16 ms each make 2000 ms.
        for (int f = 0; f < 125; f++) {
            idle(16);
            wave.getRootView().draw(screen);
        }
    }

    /** A finger down at the first x, moving through the others every stepMs, and lifted at the last. */
    private static void swipe(View wave, long stepMs, int... xs) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is the down event and the last is the up event; any between are moves.
            // With only two values, the gesture is a down followed by an up.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == xs.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Every event shares the same down time t and is stepMs later than the one before. y
            // stays at 100 throughout.
            wave.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * stepMs, action, xs[i], 100, 0));
        }
    }

    /** The store's player. */
    private static android.media.MediaPlayer player() throws Exception {
        // The player field is read with get(null) below, so it must be static. The lookup fails
        // with NoSuchFieldException if either field name differs.
        java.lang.reflect.Field player = MSAudioPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        // The field's own type is searched for "mediaPlayer", and that value is returned cast to
        // MediaPlayer.
        java.lang.reflect.Field media = player.getType().getDeclaredField("mediaPlayer");
        media.setAccessible(true);
        return (android.media.MediaPlayer) media.get(player.get(null));
    }

    /** The device's media store as the test fills it. */
    public static class MediaStoreRows extends android.content.ContentProvider {
        /**
         * Static, so tests set it after setupContentProvider and every query reads the latest
         * rows. Other test classes set it too.
         */
        public static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded.
            return true;
        }

        @Override
        public synchronized android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only paths under /external/audio/media are answered. Projection, selection and sort
            // order are ignored, so every column comes back in row order.
            if (rows == null || !uri.getPath().startsWith("/external/audio/media")) {
                return null;
            }
            // a cursor of its own for each query, as the media store gives: the reader closes it
            MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
            // The shared cursor is reset to before its first row each time, so every copy starts
            // from the top.
            for (rows.moveToPosition(-1); rows.moveToNext(); ) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int type = rows.getType(i);
                    // Integer columns are copied as Long and null stays null; any other type is
                    // read as a String. So album_id 1 in a row comes back as 1L.
                    row[i] = type == android.database.Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i)
                            : type == android.database.Cursor.FIELD_TYPE_NULL ? null : rows.getString(i);
                }
                copy.addRow(row);
            }
            return copy;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void olderStoreDataServicePagesACategory() {
        // The array holds either the data or the error. If an error arrives, the cast below fails
        // with ClassCastException.
        Object[] answer = new Object[1];
        Axis.INSTANCE.getService(com.bi.baseapi.service.IMusicWupDataService.class).fetchByIdAt(1, 0,
                new com.bi.baseapi.service.IMusicWupDataService.Callback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        answer[0] = data;
                    }

                    @Override
                    public void onError(Throwable e) {
                        answer[0] = e;
                    }
                });
        waitFor(() -> answer[0] != null);
        com.bi.minivideo.main.event.MusicStoreInfoEvent2 page = (com.bi.minivideo.main.event.MusicStoreInfoEvent2) answer[0];
        // The first page holds five tracks starting at id 101, and the next id is 5.
        assertEquals(5, page.getMusicList().size());
        assertEquals(101L, page.getMusicList().get(0).id);
        assertEquals(5L, page.getNextId());
    }

    @Test
    public void olderStoreOpensOnItsCategoryFromTheScheme() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.bi.basesdk.schemelaunch.SchemeLauncher.launchMusicStore(host, 2);
        // A plain startActivity, so the intent comes from getNextStartedActivity.
        Intent open = shadowOf(host).getNextStartedActivity();
        com.bi.minivideo.main.music.ui.MusicStoreActivity store =
                Robolectric.buildActivity(com.bi.minivideo.main.music.ui.MusicStoreActivity.class, open).setup().get();
        ViewPager pager = store.findViewById(com.bi.minivideo.main.R.id.pager);
        // the local tab and the three menus of the stand-in, on the asked one
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("轻快", pager.getAdapter().getPageTitle(2).toString());
        // The store opens on page 2, the same number passed to launchMusicStore.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void olderStoreSearchesByKeyword() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.bi.basesdk.schemelaunch.SchemeLauncher.launchMusicStore(host, 2);
        com.bi.minivideo.main.music.ui.MusicStoreActivity store = Robolectric.buildActivity(
                com.bi.minivideo.main.music.ui.MusicStoreActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        store.findViewById(com.bi.minivideo.main.R.id.music_search_tv).performClick();
        idle(100);
        // Clicking music_search_tv adds a fragment tagged MusicStoreSearchFragment; the 100 ms
        // idle runs that commit.
        View page = store.getSupportFragmentManager().findFragmentByTag("MusicStoreSearchFragment").getView();
        ((android.widget.EditText) page.findViewById(com.bi.minivideo.main.R.id.search_input)).setText("Mei");
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                page.findViewById(com.bi.minivideo.main.R.id.MusicSearchList)).getRefreshableView();
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the store adapter is
        // unwrapped.
        com.bi.minivideo.main.music.ui.MusicStoreInfoAdapter found = (com.bi.minivideo.main.music.ui.MusicStoreInfoAdapter)
                ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        waitFor(() -> found.getCount() == 2);
        assertEquals("Paper Boats", found.getMusic(0).name);
        assertEquals("Tea Garden", found.getMusic(1).name);
        // the list's first row shows the first track
        assertEquals("Paper Boats", ((android.widget.TextView) found.getView(0, null, rows)
                .findViewById(com.bi.minivideo.main.R.id.music_name)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void olderStoreShowsItsTabsAndListInsideAPhoneWindow() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.bi.basesdk.schemelaunch.SchemeLauncher.launchMusicStore(host, 2);
        com.bi.minivideo.main.music.ui.MusicStoreActivity store = Robolectric.buildActivity(
                com.bi.minivideo.main.music.ui.MusicStoreActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = store.findViewById(com.bi.minivideo.main.R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // The page shown is the MusicStoreFragment whose user-visible hint is true.
        View page = store.getSupportFragmentManager().getFragments().stream().filter(f -> f.getUserVisibleHint()
                && f instanceof com.bi.minivideo.main.music.ui.MusicStoreFragment).findFirst().get().getView();
        View list = page.findViewById(com.bi.minivideo.main.R.id.musicstoreList);
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView();
        waitFor(() -> ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);
        idle(100);
        // PhoneScreen checks the tab strip and the list against the window.
        PhoneScreen.assertInsideWindow(store.findViewById(com.bi.minivideo.main.R.id.video_music_tabs), list);
        // the first track's row, below the list's refresh header
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        PhoneScreen.assertInsideWindow(row.findViewById(com.bi.minivideo.main.R.id.music_name),
                row.findViewById(com.bi.minivideo.main.R.id.musicAction));
    }

    @Test
    public void olderStoreFromAnAppLinkHandsTheDownloadedTrackToTheRecorder() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.bi.minivideo.MemoryBoxes.install();
        // These permissions are granted before the recorder is built.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The link is handled with the application context, so the store's start request is queued
        // on the application's shadow.
        com.bi.basesdk.schemelaunch.SodaUriServiceImpl.getInstance().handleUri(app, android.net.Uri.parse("ibiugomobile://TinyVideo/Music"));
        com.bi.minivideo.main.music.ui.MusicStoreActivity store = Robolectric.buildActivity(
                com.bi.minivideo.main.music.ui.MusicStoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = store.findViewById(com.bi.minivideo.main.R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // the first menu's page, shown by default: its first track's 使用 downloads it, then the recorder takes it
        View page = store.getSupportFragmentManager().getFragments().stream().filter(f -> f.getUserVisibleHint()
                && f instanceof com.bi.minivideo.main.music.ui.MusicStoreFragment).findFirst().get().getView();
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                page.findViewById(com.bi.minivideo.main.R.id.musicstoreList)).getRefreshableView();
        com.bi.minivideo.main.music.ui.MusicStoreInfoAdapter tracks = (com.bi.minivideo.main.music.ui.MusicStoreInfoAdapter)
                ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        waitFor(() -> tracks.getCount() > 0);
        // the row's taps drop any within 800 ms of the last (at first, of the clock's zero): let the clock pass it
        idle(1000);
        // musicAction is clicked on a new row view, which downloads the first track and finishes
        // the store.
        tracks.getView(0, null, rows).findViewById(com.bi.minivideo.main.R.id.musicAction).performClick();
        waitFor(store::isFinishing);

        // The store starts RecordActivity through the application, so its intent comes from the
        // application's shadow.
        Intent record = shadowOf(app).getNextStartedActivity();
        com.bi.minivideo.main.camera.record.RecordActivity recorder = Robolectric.buildActivity(
                com.bi.minivideo.main.camera.record.RecordActivity.class, record).setup().get();
        idle(1000);
        // 101 is the id of the first track, and its downloaded file must exist.
        assertEquals(101, recorder.getRecordModel().mMusicId);
        assertTrue(new File(recorder.getRecordModel().mMusicPath).isFile());
    }

    /** A drag downwards at the top of the list: refresh. */
    private static void pullDown(View layout) {
        // Down at y 400, moves to 500 and then 1000, and lifts at 1000, so the finger travels 600
        // px down over 150 ms.
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 400, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 500, 500, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 500, 1000, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 500, 1000, 0));
    }

    private static MusicStoreActivity openFromRecorder() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The store is opened for a result; started.intent builds it with the arguments given
        // here.
        ActivityLauncher.openMusicStore(host, 5, 15, "music_from_record");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        return Robolectric.buildActivity(MusicStoreActivity.class, started.intent).setup().get();
    }

    private static Fragment featured(MusicStoreActivity store) {
        ViewPager pager = store.findViewById(R.id.music_store_view_pager);
        // The assertion fails if getItem gives back a fragment that has no view.
        Fragment featured = ((MusicStorePagerAdapter) pager.getAdapter()).getItem(1);
        assertNotNull(featured.getView());
        return featured;
    }

    private static MusicFeaturedAdapter adapterOf(View page) {
        // Both the featured page and the search and category pages keep their list under
        // recyclerView.
        return (MusicFeaturedAdapter) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static List<View> categoryViews(ViewGroup header) {
        // Walks each row of expand_view and keeps the cells whose nameTv is not the "more" text.
        // If expand_view has not been built yet, the result is empty, so waitFor keeps polling.
        List<View> views = new ArrayList<>();
        ViewGroup expand = header.findViewById(R.id.expand_view);
        for (int r = 0; expand != null && r < expand.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) expand.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                android.widget.TextView name = row.getChildAt(i).findViewById(R.id.nameTv);
                if (name != null && !name.getText().toString().equals(header.getContext().getString(R.string.music_store_category_more))) {
                    views.add(row.getChildAt(i));
                }
            }
        }
        return views;
    }
}
