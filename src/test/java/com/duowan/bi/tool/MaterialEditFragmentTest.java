/*
 * Drives the material edit page under Robolectric against the stub server, and holds the helpers
 * the other material tests reuse. open builds the page from a stored material the way the feed
 * launches it. find and clickText walk a view tree depth-first. waitFor and waitForStart poll
 * while advancing the main looper. Each test reads the server's made list from the size taken
 * before its click, and tests that sign in or add materials undo that in finally blocks.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.doutu.DoutuImgPopupWindowTest;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Placeholders;
import server.Store;
import server.StubServer;

/** The image form material, opened from the home feed: fill it, pick a picture, and get the picture the server makes. */
@RunWith(RobolectricTestRunner.class)
public class MaterialEditFragmentTest {
    /**
     * Set by startServer. open and every test read stored materials and made records through it,
     * so startServer must run before open in any class that uses these helpers.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void grantStorage() {
        // MaterialEditResultActivityTest calls this on a fresh instance. That works because it
        // touches only the application, not instance state.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The edit page as the home feed opens it (ToolMainMaterialAdapter: the item as the feed holds it). */
    static MaterialEditActivity open(String biId) {
        Application app = RuntimeEnvironment.getApplication();
        MaterialItem item = Store.as(server.store().find("materials", "bi_id", biId), MaterialItem.class);
        // The launcher starts the edit page on the application. The test takes the intent it
        // started and builds the activity from it, so the page gets the same extras the feed
        // passes.
        ImageViewerLauncher.openMaterialDetail(app, item, null, 4, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MaterialEditActivity activity = Robolectric.buildActivity(MaterialEditActivity.class, intent).setup().get();
        // Runs tasks the page posted during setup before the caller looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls done up to 800 times. Each round sleeps 25 ms of real time so background threads such
     * as network calls can progress, then advances the main looper by 20 ms to run what they
     * posted. That gives roughly 20 s (800 × 25 ms) of wall time before the final check fails with
     * "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void filledFormWithAPictureGivesTheServersPicture() throws Exception {
        MaterialEditActivity activity = open("m-img-1");
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        assertNotNull(form);
        // find returns the first EditText in layout order. Its text reaches the server as t1, as
        // checked below.
        find(form, EditText.class).setText("你好");

        // The picture is chosen through the picker: a picture file the test makes, handed back as the picker does.
        find(form, SimpleDraweeView.class).performClick();
        // Clicking the picture view starts a chooser for a result. The same request intent is
        // handed to receiveResult so the page accepts the picked uri.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri picture = Uri.parse("content://com.test.pictures/face.png");
        // The resolver shadow serves a generated 64×64 png for this uri, so the page can read the
        // picked picture without a real content provider.
        shadowOf(activity.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(Placeholders.image("png", 64, 64, 0x3366cc)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        int before = server.store().list("made").size();
        clickText(form, "立即制作");
        Intent result = waitForStart(activity, MaterialEditResultActivity.class);

        JsonObject made = server.store().list("made").get(before);
        assertEquals("你好", made.getAsJsonObject("form").get("t1").getAsString());
        // The picture went up first; the form carries its url.
        assertTrue(made.getAsJsonObject("form").get("p1").getAsString().startsWith(server.url("/files/up/")));

        // The result page gets the made record's url inside a GetImageRsp stored under the
        // empty-string extra key.
        assertEquals(made.get("url").getAsString(), ((GetImageRsp) result.getSerializableExtra("")).url);
        assertEquals("m-img-1", ((MaterialItem) result.getSerializableExtra("ext_material_item")).bi_id);
    }

    @Test
    public void aBannedWordIsRefusedWithItsMessage() throws Exception {
        MaterialEditActivity activity = open("m-img-1");
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        find(form, EditText.class).setText("违禁词");
        int before = server.store().list("made").size();
        clickText(form, "立即制作");
        // Waits only for any toast to appear; its text is checked next.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("内容包含敏感词：违禁词", ShadowToast.getTextOfLatestToast());
        // The unchanged count shows no made record was added, and the null started activity shows
        // no result page opened.
        assertEquals(before, server.store().list("made").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLockedMaterialStaysLocked() throws Exception {
        MaterialEditActivity activity = open("m-lock-1");
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        find(form, EditText.class).setText("你好");
        int before = server.store().list("made").size();

        // Its unlock is a reward video; the ad stand-in gives no ad, so nothing unlocks it.
        assertTrue(clickText(form, "解锁后立即制作"));
        // Polls until the failure toast has been shown. The checks after it confirm the material
        // still reports as needing an ad unlock.
        waitFor(() -> ShadowToast.showedToast("解锁失败"));
        assertNull(AdUtils.rewardVideoAd);
        MaterialItem material = activity.getMaterial();
        assertTrue(MaterialUnlockUtils.requiresAdUnlock(material));
        assertEquals(1, MaterialUnlockUtils.getUnlockState(material));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, server.store().list("made").size());
    }

    @Test
    public void aMembersMaterialsPayDialogClosesOnItsCross() throws Exception {
        // A members' material with no pay entries of its own, opened by a signed-in user who is no member.
        JsonObject members = server.store().find("materials", "bi_id", "m-img-1").deepCopy();
        members.addProperty("bi_id", "m-members-1");
        members.addProperty("bi_required", 1024);
        server.store().add("materials", members);
        // Signs in a user, and clearLogin in finally resets it even when an assertion fails, so
        // following tests start signed out.
        CommunityMainFragmentTest.signIn(10004);
        try {
            MaterialEditActivity activity = open("m-members-1");
            assertTrue(clickText(activity.findViewById(R.id.layout_forms), "解锁后立即制作"));
            // Lets the dialog fragment transaction commit before it is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment pay = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MemberPayDialogFragment");
            assertNotNull(pay);

            pay.getDialog().findViewById(R.id.close_cross).performClick();
            // Commits the dismissal. The null lookup then shows the fragment was removed, not just
            // hidden.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("MemberPayDialogFragment"));
        } finally {
            UserModel.clearLogin();
            server.store().remove("materials", members);
        }
    }

    @Test
    public void deletingOnesCommentLowersTheCommentCount() throws Exception {
        // A material whose comments hold one of user 10003's, on the moment the server keeps for it.
        JsonObject material = server.store().find("materials", "bi_id", "m-img-1").deepCopy();
        material.addProperty("bi_id", "m-cmt-1");
        server.store().add("materials", material);
        // The moment is built without an id. add puts one on the object, which is read back right
        // after to fill lMomId and to link the comment.
        JsonObject moment = new JsonObject();
        moment.addProperty("sItemId", "m-cmt-1");
        moment.addProperty("iCommentNum", 1);
        server.store().add("moments", moment);
        moment.addProperty("lMomId", moment.get("id").getAsLong());
        JsonObject comment = new JsonObject();
        comment.addProperty("lMomId", moment.get("id").getAsLong());
        comment.addProperty("lUid", 10003);
        comment.addProperty("sContent", "删掉这条");
        server.store().add("momentComments", comment);
        // lComId is the comment's id as the store assigned it. It is used later to check that the
        // comment is gone.
        comment.addProperty("lComId", comment.get("id").getAsLong());
        CommunityMainFragmentTest.signIn(10003);
        try {
            MaterialEditActivity activity = open("m-cmt-1");
            View root = activity.getWindow().getDecorView();
            // Waits until the comment list has loaded the seeded comment from the server.
            waitFor(() -> CommunityMainFragmentTest.hasText(root, "删掉这条"));
            assertTrue(CommunityMainFragmentTest.hasText(root, "评论(1)"));

            // Its author long-presses it and picks 删除: the tab no longer counts it.
            View row = DoutuImgPopupWindowTest.findText(root, "删掉这条");
            // The text view itself may not take long clicks. Climbing parents reaches the row that
            // does and owns the delete menu.
            while (!row.isLongClickable()) {
                row = (View) row.getParent();
            }
            row.performLongClick();
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
            waitFor(() -> CommunityMainFragmentTest.hasText(root, "评论"));
            // The find is by the lComId copied from the stored id, so null means the server
            // deleted that exact comment.
            assertNull(server.store().find("momentComments", "lComId", comment.get("lComId").getAsLong()));
        } finally {
            UserModel.clearLogin();
            server.store().remove("materials", material);
        }
    }

    /** The next activity of that class the page starts (others it starts are passed over). */
    static Intent waitForStart(Activity activity, Class<?> type) throws InterruptedException {
        // Each poll takes at most one intent off the started-activity queue. Intents of other
        // classes, or with no component such as a chooser, are consumed and dropped. The
        // AtomicReference carries the match out of the lambda, which can only capture effectively
        // final locals.
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Pre-order depth-first search: the view itself is tested before its children, and children
     * are visited in index order. The first match in layout order wins, and the result is null
     * when the tree holds none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Walks the tree the same way as find, matching a TextView whose text equals text exactly.
     * performClick returns false when no click listener ran, and the search then goes on to later
     * views. So true means some matching view actually handled the click.
     */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
