/*
 * Drives RecordActivity end to end against a StubServer started once for the class. Most tests
 * reach the recorder through the scheme handler (schemeIntent), grant permissions and build it
 * (open), record segments (recorded) and tap preview (preview). The music tests open it with
 * explicit extras instead, and the guide test opens it without permissions. Segment lengths are
 * simulated by advancing the main looper's virtual clock with run, while preview also sleeps in
 * real time so worker threads can write the clip. Checks cover the progress bar, the draft's clip
 * file, the editor's effects and duration, the countdown, the double-tap guard, reopening a draft,
 * handed-over music and the permission guide.
 */
package com.bi.minivideo.main.camera.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bi.basesdk.schemelaunch.SodaUriServiceImpl;
import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.GuideRecordActivity;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.edit.EditActivityTest;
import com.bi.minivideo.main.camera.edit.VideoEffectBrushFragmentTest;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.component.progressbar.RecordProgressView;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.minivideo.opt.RecordPrivate;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The recorder, opened by the scheme ibiugomobile://TinyVideo/Record: record a clip, then on to the editor. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Robolectric supplies a fresh application for each test, so granted permissions and
        // started-activity queues do not carry over between tests.
        app = RuntimeEnvironment.getApplication();
        MemoryBoxes.install();
    }

    private Intent schemeIntent() {
        // The handler starts the recorder from the application context, so its intent is taken
        // from the application's queue rather than an activity's.
        SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("ibiugomobile://TinyVideo/Record"), new java.util.HashMap<>());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Advances the main looper's virtual clock by ms and runs every task that falls due; no real
     * time passes.
     */
    private static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * A real 50 ms pause so worker threads can make progress. Interruption is rethrown as
     * AssertionError, so callers need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** With the permissions granted, the recorder that this intent opens. */
    private RecordActivity open(Intent intent) {
        // Without these permissions the recorder finishes and opens the guide instead, as
        // withoutPermissionsTheGuideAsksForThemThenOpensTheRecorder shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        // One virtual second lets the recorder's posted startup work run.
        run(1000);
        return activity;
    }

    /** The recorder, as the scheme opens it, after segments of about these lengths are recorded. */
    private RecordActivity recorded(long... segments) {
        RecordActivity activity = open(schemeIntent());
        View capture = activity.findViewById(R.id.record_capture_btn);
        // For each segment, one click starts recording, ms of virtual time pass, another click
        // stops it, and a further second lets it settle. For example, recorded(1500, 1000) makes
        // two segments, about 2500 ms together.
        for (long ms : segments) {
            capture.performClick();
            run(ms);
            capture.performClick();
            run(1000);
        }
        return activity;
    }

    /** Preview tapped: what the recorder starts once the clip is written. */
    private static Intent preview(RecordActivity activity) {
        activity.findViewById(R.id.record_preview_btn).performClick();
        // Up to 400 rounds of 50 ms real sleep plus 100 ms virtual time, about 20 seconds real and
        // 40 virtual. peek keeps the intent queued for getNextStartedActivity.
        for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            sleep();
            run(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void recordingWritesAClipAndOpensTheEditor() {
        RecordActivity activity = recorded(1500);
        RecordProgressView progress = activity.findViewById(R.id.record_progress_view);
        // 1500 ms were recorded, but only at least 1000 is required, leaving slack for when the
        // recording actually started.
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 1000);

        Intent edit = preview(activity);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        RecordPrivate record = LocalVideoStore.getInstance().getVideo(CameraModel.getInstance().getDraftId()).record.getTarget();
        File clip = new File(record.src);
        assertTrue(record.src, clip.isFile());
    }

    @Test
    public void aRecordedClipIsPublishedFromTheEditor() throws Exception {
        // Records 2500 ms, goes through the editor's sign-in and post flow, then looks up the
        // published row by the video's resId in the stub server's published_videos table.
        LocalVideo video = EditActivityTest.signInAndPost(preview(recorded(2500)));
        EditActivityTest.assertPublished(video, StubServer.start().store().find("published_videos", "id", video.resId));
    }

    @Test
    public void twoRecordedClipsGiveTheEditorOneVideoAsLongAsBothToDrawEffectsOn() throws Exception {
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, preview(recorded(1500, 1000))).setup();
        VideoEffectBrushFragmentTest.holdFirstEffect(editor.get());
        assertEquals(1, editor.get().getEditDraftController().getEditPrivate().mAddedEffects.size());
        // The two segments, 1500 + 1000, must reach the effects holder as one 2500 ms video.
        assertEquals(2500, editor.get().getEffectHolder().getDuration());
        // Takes the editor through its remaining lifecycle so it does not outlive the test.
        editor.pause().stop().destroy();
    }

    @Test
    public void theChosenCountDownRunsBeforeTheSegmentStarts() {
        RecordActivity activity = open(schemeIntent());
        activity.findViewById(R.id.record_set_btn).performClick();
        // The settings popup is the latest popup window; its three-second countdown option is
        // chosen.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.setting_countdown_3).performClick();
        run(1000);

        View capture = activity.findViewById(R.id.record_capture_btn);
        capture.performClick();
        // One second into the three-second countdown, the countdown fragment is showing and the
        // capture button is not yet selected.
        run(1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("record_count_down"));
        assertFalse(capture.isSelected());
        // Four seconds after the tap the countdown is over and the capture button is selected.
        run(3000);
        assertTrue(capture.isSelected());
        run(1000);
        RecordProgressView progress = activity.findViewById(R.id.record_progress_view);
        // One more virtual second of recording must show at least 500 in progress.
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 500);
    }

    @Test
    public void aQuickSecondTapOnTheLocalVideoIconOpensOnePicker() {
        RecordActivity activity = open(schemeIntent());
        View entry = activity.findViewById(R.id.local_video_entry);
        // Two clicks back to back, with no looper time between them.
        entry.performClick();
        entry.performClick();
        assertEquals(VideoLocalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second click started nothing, so the queue is now empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reopeningTheDraftRestoresItsSegments() {
        RecordActivity first = recorded(1500);
        long draftId = CameraModel.getInstance().getDraftId();

        // The relaunch intent must carry the draft id under KEY_DATA_DRAFT_ID, which the next
        // assertion reads with -1 as the fallback.
        ActivityLauncher.startRecordWithDraft(first, draftId);
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(draftId, intent.getLongExtra("KEY_DATA_DRAFT_ID", -1));
        RecordActivity reopened = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        run(1000);
        RecordProgressView progress = reopened.findViewById(R.id.record_progress_view);
        // The reopened recorder must show the earlier 1500 ms segment in progress, along with its
        // preview and delete-segment buttons.
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 1000);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.record_preview_btn).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.record_delete_segment_btn).getVisibility());
    }

    @Test
    public void aTrackHandedOnByMinivideosMusicStoreIsTakenByTheRecorder() {
        MusicInfo2 music = new MusicInfo2();
        music.id = 78;
        music.name = "k older track";
        music.imgUrl = "http://music.example/k-older.png";
        // as UploadedMusicFragment.returnToRecord (and that store's other pages) start the recorder
        Intent intent = new Intent(app, RecordActivity.class).putExtra("music_info", music)
                .putExtra("music_start_time", 0).putExtra("music_record_duration", 15);
        RecordActivity activity = open(intent);
        assertEquals("k older track", activity.getRecordModel().mMusicName);
        assertEquals(78, activity.getRecordModel().mMusicId);
    }

    @Test
    public void theMusicEntrysClipOptionOpensTheClipPanel() throws Exception {
        // An empty file is enough; it is created only when it is not already there from an earlier
        // run.
        File track = new File(app.getCacheDir(), "track.mp3");
        assertTrue(track.isFile() || track.createNewFile());
        MusicInfo2 music = new MusicInfo2();
        music.id = 79;
        music.name = "clip track";
        music.imgUrl = "http://music.example/clip.png";
        music.musicPath = track.getAbsolutePath();
        RecordActivity activity = open(new Intent(app, RecordActivity.class).putExtra("music_info", music)
                .putExtra("music_start_time", 0).putExtra("music_record_duration", 15));
        activity.findViewById(R.id.layout_music_entry).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        run(1000);
        // The tag is spelled exactly as the recorder registers it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MusicClipCompoent"));
    }

    @Test
    public void withoutPermissionsTheGuideAsksForThemThenOpensTheRecorder() {
        // No permissions are granted here, so the recorder finishes right away and starts the
        // guide.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, schemeIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent guideIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideRecordActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideRecordActivity guide = Robolectric.buildActivity(GuideRecordActivity.class, guideIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(RecordActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
