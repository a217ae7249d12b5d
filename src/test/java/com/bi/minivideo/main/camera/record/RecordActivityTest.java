package com.bi.minivideo.main.camera.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bi.basesdk.schemelaunch.SodaUriServiceImpl;
import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.GuideRecordActivity;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.component.progressbar.RecordProgressView;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.minivideo.opt.RecordPrivate;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;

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
        app = RuntimeEnvironment.getApplication();
        MemoryBoxes.install();
    }

    private Intent schemeIntent() {
        SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("ibiugomobile://TinyVideo/Record"), new java.util.HashMap<>());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordingWritesAClipAndOpensTheEditor() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, schemeIntent()).setup();
        RecordActivity activity = controller.get();
        run(1000);
        assertTrue(!activity.isFinishing());

        View capture = activity.findViewById(R.id.record_capture_btn);
        capture.performClick();
        run(1500);
        assertTrue(capture.isSelected());
        RecordProgressView progress = activity.findViewById(R.id.record_progress_view);
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 1000);
        capture.performClick();
        run(1000);
        activity.findViewById(R.id.record_preview_btn).performClick();
        for (int i = 0; i < 40 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            sleep();
            run(100);
        }

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        RecordPrivate record = LocalVideoStore.getInstance().getVideo(CameraModel.getInstance().getDraftId()).record.getTarget();
        File clip = new File(record.src);
        assertTrue(record.src, clip.isFile());
    }

    @Test
    public void aRecordedClipIsPublishedFromTheEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, schemeIntent()).setup().get();
        run(1000);
        View capture = activity.findViewById(R.id.record_capture_btn);
        capture.performClick();
        run(2500);
        capture.performClick();
        run(1000);
        activity.findViewById(R.id.record_preview_btn).performClick();
        for (int i = 0; i < 40 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            sleep();
            run(100);
        }
        UserProfile profile = new UserProfile();
        profile.tId = new UserId();
        profile.tId.lUid = 7;
        profile.tBase = new UserBase();
        UserModel.saveLogin(profile, UserModel.LoginType.PHONE);
        UserModel.getUserProfile().tId.sAccessToken = "token";
        ActivityController<EditActivity> opened = Robolectric.buildActivity(EditActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        EditActivity editor = opened.get();
        run(1000);
        editor.findViewById(R.id.edit_next_btn).performClick();
        run(2000);
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment) {
                    child.getView().findViewById(R.id.post_btn).performClick();
                }
            }
        }

        long id = CameraModel.getInstance().getDraftId();
        LocalVideo video = null;
        for (int i = 0; i < 200 && (video == null || video.resId == 0); i++) {
            sleep();
            run(50);
            video = LocalVideoStore.getInstance().getVideo(id);
        }
        UserModel.clearLogin();
        opened.pause().stop().destroy();
        JsonObject published = StubServer.start().store().find("published_videos", "id", video.resId);
        ExposePrivate expose = video.expose.getTarget();
        assertEquals(new File(expose.dst).length(), fetch(published.get("resUrl").getAsString()));
        assertEquals(new File(expose.cover).length(), fetch(published.get("snapshotUrl").getAsString()));
    }

    private static long fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void theChosenCountDownRunsBeforeTheSegmentStarts() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, schemeIntent()).setup().get();
        run(1000);
        activity.findViewById(R.id.record_set_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.setting_countdown_3).performClick();
        run(1000);

        View capture = activity.findViewById(R.id.record_capture_btn);
        capture.performClick();
        run(1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("record_count_down"));
        assertFalse(capture.isSelected());
        run(3000);
        assertTrue(capture.isSelected());
        run(1000);
        RecordProgressView progress = activity.findViewById(R.id.record_progress_view);
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 500);
    }

    @Test
    public void reopeningTheDraftRestoresItsSegments() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecordActivity first = Robolectric.buildActivity(RecordActivity.class, schemeIntent()).setup().get();
        run(1000);
        View capture = first.findViewById(R.id.record_capture_btn);
        capture.performClick();
        run(1500);
        capture.performClick();
        run(1000);
        long draftId = CameraModel.getInstance().getDraftId();

        ActivityLauncher.startRecordWithDraft(first, draftId);
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(draftId, intent.getLongExtra("KEY_DATA_DRAFT_ID", -1));
        RecordActivity reopened = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        run(1000);
        RecordProgressView progress = reopened.findViewById(R.id.record_progress_view);
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 1000);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.record_preview_btn).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.record_delete_segment_btn).getVisibility());
    }

    @Test
    public void aTrackHandedOnByMinivideosMusicStoreIsTakenByTheRecorder() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicInfo2 music = new MusicInfo2();
        music.id = 78;
        music.name = "k older track";
        music.imgUrl = "http://music.example/k-older.png";
        // as UploadedMusicFragment.returnToRecord (and that store's other pages) start the recorder
        Intent intent = new Intent(app, RecordActivity.class).putExtra("music_info", music)
                .putExtra("music_start_time", 0).putExtra("music_record_duration", 15);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        run(1000);
        assertEquals("k older track", activity.getRecordModel().mMusicName);
        assertEquals(78, activity.getRecordModel().mMusicId);
    }

    @Test
    public void withoutPermissionsTheGuideAsksForThemThenOpensTheRecorder() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, schemeIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent guideIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideRecordActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideRecordActivity guide = Robolectric.buildActivity(GuideRecordActivity.class, guideIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(RecordActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
