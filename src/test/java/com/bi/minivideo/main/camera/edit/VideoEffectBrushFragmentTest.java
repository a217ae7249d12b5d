/*
 * Opens the editor on a draft built by EditActivityTest, picks the first effect in the EFFECT
 * panel once it has downloaded, and holds the preview for one second of looper time. The tests
 * then check the effect session recorded in the draft, its start and end in the exported filter
 * config, and that undo removes it. The editor is kept in a field so tearDown destroys it after
 * each test, and holdFirstEffect is public for reuse.
 */
package com.bi.minivideo.main.camera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession;
import com.bi.minivideo.opt.EditPrivate;
import com.bi.minivideo.opt.LocalVideoStore;
import com.duowan.bi.model.UserModel;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;
import yang.brickfw.BrickRecyclerView;

/** The edit screen's effect panel (bottom bar EFFECT): an effect of the stand-in's list drawn over the stretch of the video played while the preview is held. */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectBrushFragmentTest {

    /**
     * Set by open; each test opens at most one editor, so this is the one tearDown destroys.
     */
    private ActivityController<EditActivity> editor;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        MemoryBoxes.install();
    }

    /** The editor goes, with its view model's subscription to the export events. */
    @After
    public void tearDown() {
        if (editor != null) {
            // Paused, then stopped, then destroyed, in lifecycle order, since setup() leaves it
            // resumed.
            editor.pause().stop().destroy();
        }
        UserModel.clearLogin();
    }

    @Test
    public void anEffectHeldOverTheVideoGoesIntoTheDraftAndTheExport() throws Exception {
        EditActivityTest.signIn();
        long id = EditActivityTest.draftWithVideo();
        EditActivity activity = open(id);
        LocalEffectItem effect = holdFirstEffect(activity);

        EditPrivate edit = activity.getEditDraftController().getEditPrivate();
        assertEquals(1, edit.mAddedEffects.size());
        RecoverEffectSession kept = edit.mAddedEffects.get(0);
        assertEquals(951, kept.mEffectInfoId);
        assertEquals(0, kept.mStartPoint);
        // The end point is only bounded from below after the one-second hold, which leaves room
        // for timing slack.
        assertTrue(kept.mEndPoint >= 900);

        // The panel's confirm icon is tapped before posting.
        activity.findViewById(R.id.icon_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditActivityTest.postAndExport(activity, id);
        // The exported entry is found by the effect's file path; its start must be 0 and its end
        // the same end point as the kept session.
        JSONObject exported = effectParams(LocalVideoStore.getInstance().getVideo(id).edit.getTarget(), effect.effectPath);
        assertEquals(0, exported.getInt("start"));
        assertEquals(kept.mEndPoint, exported.getInt("end"));
    }

    @Test
    public void undoTakesBackTheEffectDrawnLast() throws Exception {
        EditActivity activity = open(EditActivityTest.draftWithVideo());
        LocalEffectItem effect = holdFirstEffect(activity);
        View undo = activity.findViewById(R.id.edit_undo);
        // Undo is visible once an effect has been drawn, and becomes invisible again after the
        // only effect is undone.
        assertEquals(View.VISIBLE, undo.getVisibility());

        undo.performClick();
        EditPrivate edit = activity.getEditDraftController().getEditPrivate();
        assertTrue(edit.mAddedEffects.isEmpty());
        String filters = activity.getEffectHolder().getVideoFilterWrapper().getFilterConfig();
        // The live filter config must no longer mention the effect's file once it is undone.
        assertFalse(filters, filters.contains(effect.effectPath));
        assertEquals(View.INVISIBLE, undo.getVisibility());
    }

    /** EFFECT, its list's first effect (downloaded from the stand-in), then the preview held for a second of the video. */
    public static LocalEffectItem holdFirstEffect(EditActivity activity) throws Exception {
        activity.findViewById(R.id.effect).performClick();
        BrickRecyclerView list = null;
        // Polls until the effect list exists and has children, advancing the looper only 20 ms per
        // round.
        for (int i = 0; i < 400 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list = activity.findViewById(R.id.brush_recyclerview);
        }
        list.getChildAt(0).performClick();
        // The LocalEffectItem is read from the brick info of position 0, matching the child that
        // was clicked.
        LocalEffectItem effect = (LocalEffectItem) list.getBrickInfo(0).getExtra();
        // Clicking starts a download from the stub server; the item is polled until its state is
        // 5.
        for (int i = 0; i < 400 && effect.state != 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, effect.state);

        View preview = activity.findViewById(R.id.edit_filter_layout);
        // Down, one second of looper time, then up, so the effect covers that stretch of the
        // played video.
        touch(preview, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(preview, MotionEvent.ACTION_UP);
        return effect;
    }

    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at the view's centre, with the same down and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The exported filter settings of the effect with this file. */
    private static JSONObject effectParams(EditPrivate edit, String effectPath) throws Exception {
        // Unlike stickerEffect in EditActivityTest, the effect is matched on the path param.
        JSONObject filters = new JSONObject(edit.filter).getJSONObject("filters");
        for (java.util.Iterator<String> keys = filters.keys(); keys.hasNext(); ) {
            JSONObject params = filters.getJSONObject(keys.next()).getJSONObject("params");
            if (effectPath.equals(params.optString("path"))) {
                return params;
            }
        }
        throw new AssertionError("not exported: " + edit.filter);
    }

    private EditActivity open(long draftId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startEditWithDraft(host, 0, draftId);
        // Stored in editor so that tearDown destroys it.
        editor = Robolectric.buildActivity(EditActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return editor.get();
    }
}
