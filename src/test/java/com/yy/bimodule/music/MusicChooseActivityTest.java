/*
 * Runs the music chooser and its search screen against the stub server and, for device music, a
 * content provider that serves a static MatrixCursor. Every screen is opened through a controller
 * recorded in a list. After each case those screens are paused, stopped and destroyed, and the
 * music manager, the activity tracker and the shared cursor are released. Results arrive
 * asynchronously, so the cases poll with waitFor, which advances the main looper between checks.
 * Rows are read after a forced measure and layout of the RecyclerView, and a chosen track comes
 * back as a parcelable extra of the result intent.
 */
package com.yy.bimodule.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bi.musicstore.music.ui.MusicStoreJobsTest;
import com.yy.bimodule.music.adapter.MusicListAdapter;
import com.yy.bimodule.music.base.mvp.MusicActivityTracker;
import com.yy.bimodule.music.filter.DurationDisplayFilter;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.service.MusicPlayerInnerService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The oldest music chooser against the server stand-in: categories and their tracks, the device's music, search. */
@RunWith(RobolectricTestRunner.class)
public class MusicChooseActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Controllers of the screens a case opened, filled by open() and the search cases; JUnit makes
     * a new test instance per case, so the list starts empty each time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Each screen runs through the rest of its lifecycle before the shared singletons
            // below are released.
            screen.pause().stop().destroy();
        }
        MusicManager.getInstance().release();
        MusicActivityTracker.release();
        // The cursor is static and read by the provider, so it is cleared, or a later case could
        // see this case's device tracks.
        MusicStoreJobsTest.MediaStoreRows.rows = null;
    }

    @Test
    public void aCategoryTrackIsDownloadedAndChosen() {
        MusicChooseActivity chooser = open(new MusicConfig(false, null, null)).get();
        ViewPager pager = chooser.findViewById(R.id.music_viewpager);
        // Three pages with false as the first config argument; the device-music cases pass true,
        // and there the same wait expects four pages.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("热门", pager.getAdapter().getPageTitle(0).toString());

        RecyclerView rows = rowsOf(chooser, MusicListFragment.class);
        MusicListAdapter tracks = (MusicListAdapter) rows.getAdapter();
        waitFor(() -> tracks.getData().size() == 5);
        assertEquals("Summer Breeze", tracks.getData().get(0).getName());

        // the row's button downloads the track; pressed again, the downloaded track is chosen
        row(rows, 0).findViewById(R.id.music_progress_view).performClick();
        waitFor(() -> tracks.getData().get(0).getState() == 2);
        row(rows, 0).findViewById(R.id.music_progress_view).performClick();
        assertTrue(chooser.isFinishing());
        MusicItem chosen = resultOf(chooser);
        assertEquals("Summer Breeze", chosen.getName());
        // The local path names a real file, so the track was on disk before the result was set.
        assertTrue(new File(chosen.getLocalPath()).isFile());
    }

    @Test
    public void aDeviceTrackIsPlayedAndChosen() throws Exception {
        File track = deviceTrack("Mine.mp3");
        MatrixCursor media = new MatrixCursor(new String[]{"_id", "_data", "_size", "title", "artist", "duration", "is_music"});
        // Duration is in milliseconds: this row's 20000 passes the chooser's 60 filter, and the
        // test expects it to be the only row shown.
        media.addRow(new Object[]{7L, track.getPath(), 3L, "Mine", "Me", 20000L, 1});
        // longer than the chooser's filter allows
        media.addRow(new Object[]{8L, deviceTrack("Long.mp3").getPath(), 3L, "Long", "Me", 300000L, 1});
        Robolectric.setupContentProvider(MusicStoreJobsTest.MediaStoreRows.class, "media");
        MusicStoreJobsTest.MediaStoreRows.rows = media;
        // The shadow player needs media info for a path before it can play it; this one lasts
        // 20000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The chooser binds the player service; this makes the binding hand back the binder of a
        // real created service.
        bindPlayer();

        MusicChooseActivity chooser = open(new MusicConfig(true, DurationDisplayFilter.createLessThan(60), null)).get();
        ViewPager pager = chooser.findViewById(R.id.music_viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 4);
        // The chooser opens on page 1, the device tracks, and not on the first category.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView rows = rowsOf(chooser, LocalMusicListFragment.class);
        MusicListAdapter tracks = (MusicListAdapter) rows.getAdapter();
        waitFor(() -> tracks.getData().size() == 1);
        assertEquals("Mine", tracks.getData().get(0).getName());

        row(rows, 0).findViewById(R.id.music_play_iv).performClick();
        // 100 ms of looper time lets posted playback work run before the playing state is checked.
        idle(100);
        assertTrue(chooser.isPlaying());
        assertEquals(track.getPath(), chooser.getPlayingUrl());

        row(rows, 0).findViewById(R.id.music_progress_view).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(track.getPath(), resultOf(chooser).getLocalPath());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void aCategoryPagesOnAtTheEndOfItsList() {
        MusicChooseActivity chooser = open(new MusicConfig(false, null, null)).get();
        RecyclerView rows = rowsOf(chooser, MusicListFragment.class);
        MusicListAdapter tracks = (MusicListAdapter) rows.getAdapter();
        waitFor(() -> tracks.getData().size() == 5);
        // A first layout at 300 px high, then half a second of looper time, settles the list
        // before the scroll.
        layout(rows, 300);
        idle(500);

        // the first page fills more than the short list; scrolled to its end, the next page comes
        rows.scrollToPosition(tracks.getItemCount() - 1);
        // RecyclerView applies scrollToPosition on its next layout, so the list is laid out again
        // for the end of the list to be reached.
        layout(rows, 300);
        // Six rows means the next page added one track after the first five.
        waitFor(() -> tracks.getData().size() == 6);
        assertEquals("Slow Rain", tracks.getData().get(5).getName());
    }

    @Test
    public void theCallersTrackLeadsItsCategoryAsTheOneInUse() throws Exception {
        // the caller's track, downloaded before: the fourth of the first category
        MusicItem current = new MusicItem();
        current.setName("Blue Hour");
        // url() gives the stub's full address for the file, so this track's URL matches the one
        // the category lists.
        current.setMusicUrl(StubServer.start().url("/files/music-106.mp3"));
        // MusicManager derives the local path from the URL, and writing bytes there makes the
        // track look downloaded already.
        current.setLocalPath(MusicManager.getMusicFilePath(current.getMusicUrl()));
        java.nio.file.Files.write(new File(current.getLocalPath()).toPath(), new byte[]{1, 2, 3});

        MusicChooseActivity chooser = open(new MusicConfig(false, null, current)).get();
        MusicListAdapter tracks = (MusicListAdapter) rowsOf(chooser, MusicListFragment.class).getAdapter();
        waitFor(() -> tracks.getData().size() == 5);
        assertEquals("Blue Hour", tracks.getData().get(0).getName());
        assertEquals(4, tracks.getData().get(0).getState());
        assertEquals("Summer Breeze", tracks.getData().get(1).getName());
        assertEquals(0, tracks.getData().get(1).getState());
    }

    @Test
    public void theDeviceMusicIsReadAgainWhenTheChooserComesBack() throws Exception {
        Robolectric.setupContentProvider(MusicStoreJobsTest.MediaStoreRows.class, "media");
        MusicStoreJobsTest.MediaStoreRows.rows = deviceMusic("One.mp3");
        ActivityController<MusicChooseActivity> controller = open(new MusicConfig(true, null, null));
        MusicListAdapter tracks = (MusicListAdapter) rowsOf(controller.get(), LocalMusicListFragment.class).getAdapter();
        waitFor(() -> tracks.getData().size() == 1);

        // a track added to the device while the chooser was away
        MusicStoreJobsTest.MediaStoreRows.rows = deviceMusic("One.mp3", "Two.mp3");
        // Pause, stop, restart, start and resume bring the screen back as it would be on return,
        // and the list must then show the newly added row.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> tracks.getData().size() == 2);
    }

    /**
     * Rows get ids counting from 1, a 3-byte file each and 20000 ms each, short enough for any
     * filter used here.
     */
    private static MatrixCursor deviceMusic(String... names) throws Exception {
        MatrixCursor media = new MatrixCursor(new String[]{"_id", "_data", "_size", "title", "artist", "duration", "is_music"});
        for (int i = 0; i < names.length; i++) {
            media.addRow(new Object[]{i + 1L, deviceTrack(names[i]).getPath(), 3L, names[i], "Me", 20000L, 1});
        }
        return media;
    }

    @Test
    public void aSearchedTrackComesBackThroughTheChooser() {
        MusicChooseActivity chooser = open(new MusicConfig(false, null, null)).get();
        chooser.findViewById(R.id.search_layout).performClick();
        // The intent is kept because receiveResult below matches the result to this same request.
        Intent open = shadowOf(chooser).getNextStartedActivityForResult().intent;
        ActivityController<MusicSearchActivity> searchScreen = Robolectric.buildActivity(MusicSearchActivity.class, open).setup();
        opened.add(searchScreen);
        MusicSearchActivity search = searchScreen.get();

        // an empty keyword is refused with the code's own message
        search.findViewById(R.id.search_btn).performClick();
        // The toast is compared with the app's own string resource, so the test does not depend on
        // its wording.
        assertEquals(search.getString(R.string.ms_please_input_keyword), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.keyword_et)).setText("rui");
        search.findViewById(R.id.search_btn).performClick();
        RecyclerView rows = search.findViewById(R.id.recycler_view);
        MusicListAdapter found = (MusicListAdapter) rows.getAdapter();
        waitFor(() -> found.getData().size() == 2);
        assertEquals("City Lights", found.getData().get(0).getName());
        assertEquals("Night Drive", found.getData().get(1).getName());

        // a found track is downloaded and handed back; the chooser hands it on to its caller
        row(rows, 0).findViewById(R.id.music_progress_view).performClick();
        waitFor(search::isFinishing);
        // receiveResult hands the search screen's result intent to the chooser as if the system
        // had returned it.
        shadowOf(chooser).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(chooser.isFinishing());
        assertEquals("City Lights", resultOf(chooser).getName());
    }

    @Test
    public void aKeywordIsCutAtFiftyCharacters() {
        MusicChooseActivity chooser = open(new MusicConfig(false, null, null)).get();
        chooser.findViewById(R.id.search_layout).performClick();
        ActivityController<MusicSearchActivity> searchScreen = Robolectric.buildActivity(MusicSearchActivity.class,
                shadowOf(chooser).getNextStartedActivityForResult().intent).setup();
        opened.add(searchScreen);
        EditText keyword = searchScreen.get().findViewById(R.id.keyword_et);
        // 61 digits go in; the field keeps the first 50, and the toast formats the limit message
        // with 50.
        keyword.setText("0123456789012345678901234567890123456789012345678901234567890");
        assertEquals("01234567890123456789012345678901234567890123456789", keyword.getText().toString());
        assertEquals(String.format(searchScreen.get().getString(R.string.ms_keyword_length_limited), 50),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSelectionIsKeptInTheConfigWhenTheScreenIsRecreated() {
        MusicItem mine = new MusicItem();
        mine.setName("Mine");
        mine.setMusicUrl("http://music.stub.example/mine.mp3");
        ActivityController<MusicChooseActivity> controller = open(new MusicConfig(false, null, mine));
        // recreate destroys and rebuilds the activity from the same intent; the caller's track
        // must still be selected, and no result may have been set.
        controller.recreate();
        assertEquals("Mine", controller.get().getSelectedMusic().getName());
        assertNull(shadowOf(controller.get()).getResultIntent());
    }

    /** Opens the chooser the way its start does, from a caller that waits for the result. */
    private ActivityController<MusicChooseActivity> open(MusicConfig config) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicChooseActivity.start(host, config, 5);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<MusicChooseActivity> chooser = Robolectric.buildActivity(MusicChooseActivity.class, open).setup();
        opened.add(chooser);
        return chooser;
    }

    private static MusicItem resultOf(Activity chooser) {
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chosen track is read back as a parcelable under "key_default_result".
        return shadowOf(chooser).getResultIntent().getParcelableExtra("key_default_result");
    }

    private static File deviceTrack(String name) throws Exception {
        // The app's external files folder gives the provider rows a real path to point at.
        File track = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        java.nio.file.Files.write(track.toPath(), new byte[]{1, 2, 3});
        return track;
    }

    /** The player service answers the screens' binding, as the system would. */
    private static void bindPlayer() {
        // The service is created first so that onBind returns its working binder.
        MusicPlayerInnerService service = Robolectric.buildService(MusicPlayerInnerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerInnerService.class),
                service.onBind(new Intent()));
    }

    private static RecyclerView rowsOf(FragmentActivity activity, Class<? extends Fragment> page) {
        waitFor(() -> find(activity, page) != null);
        return find(activity, page).getView().findViewById(R.id.recycler_view);
    }

    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment with a view counts, because its rows are found through that view; a
            // fragment still being created has none yet.
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static View row(RecyclerView rows, int position) {
        // A tall 1920 px layout creates view holders for the first rows; without a layout,
        // findViewHolderForAdapterPosition returns null.
        layout(rows, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView rows, int height) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, height);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) {
        // A 20-second wall-clock deadline; each pass runs 50 ms of main-looper time, then sleeps
        // 20 ms so background threads can move.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
