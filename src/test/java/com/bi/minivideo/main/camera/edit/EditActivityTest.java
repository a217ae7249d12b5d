package com.bi.minivideo.main.camera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.draft.DraftManager2;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.minivideo.opt.RecordPrivate;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import server.StubServer;

/** The editor opened on a draft the way ActivityLauncher opens it; publishing exports the video. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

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

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    private long draftWithVideo() throws Exception {
        DraftManager2 drafts = new DraftManager2();
        long id = drafts.createDraftId();
        drafts.createLocalVideo(id, "clip", "", 0, 1);
        RecordPrivate record = drafts.getRecordPrivate(id);
        File video = new File(drafts.getVideoDir(id), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        record.src = video.getAbsolutePath();
        File cover = new File(drafts.getDraftDir(id), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        record.mCoverPath = cover.getAbsolutePath();
        record.mCaptureDuration = 3000;
        drafts.saveRecordPrivate(id, record);
        return id;
    }

    private static void signIn() {
        UserProfile profile = new UserProfile();
        profile.tId = new UserId();
        profile.tId.lUid = 7;
        profile.tBase = new UserBase();
        UserModel.saveLogin(profile, UserModel.LoginType.PHONE);
        UserModel.getUserProfile().tId.sAccessToken = "token";
    }

    private EditActivity open(long draftId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startEditWithDraft(host, 0, draftId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void publishingExportsTheVideoIntoTheDraft() throws Exception {
        signIn();
        long id = draftWithVideo();
        EditActivity activity = open(id);
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.edit_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View dialog = publishDialog(activity).getView();
        dialog.findViewById(R.id.post_btn).performClick();

        ExposePrivate expose = null;
        for (int i = 0; i < 100 && (expose == null || expose.dst == null || expose.dst.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            expose = LocalVideoStore.getInstance().getVideo(id).expose.getTarget();
        }
        assertNotNull(expose.dst);
        assertTrue(expose.dst, new File(expose.dst).isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postingUploadsTheVideoAndCoverAndPublishesThem() throws Exception {
        signIn();
        long id = draftWithVideo();
        EditActivity activity = open(id);
        activity.findViewById(R.id.edit_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View dialog = publishDialog(activity).getView();
        ((EditText) dialog.findViewById(R.id.input_et)).setText("k-publish clip");
        dialog.findViewById(R.id.post_btn).performClick();

        com.bi.minivideo.opt.LocalVideo video = null;
        for (int i = 0; i < 200 && (video == null || video.resId == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            video = LocalVideoStore.getInstance().getVideo(id);
        }
        assertTrue(video.resId > 0);
        JsonObject published = StubServer.start().store().find("published_videos", "id", video.resId);
        assertEquals("k-publish clip", published.get("resDesc").getAsString());
        ExposePrivate expose = video.expose.getTarget();
        assertEquals(new File(expose.dst).length(), fetch(published.get("resUrl").getAsString()));
        assertEquals(new File(expose.cover).length(), fetch(published.get("snapshotUrl").getAsString()));
    }

    private static long fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void aDraftWithoutVideoClosesTheEditor() {
        long id = new DraftManager2().createDraftId();
        assertTrue(open(id).isFinishing());
    }

    private static DialogFragment publishDialog(EditActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment) {
                    return (DialogFragment) child;
                }
            }
        }
        throw new AssertionError("no publish dialog");
    }
}
