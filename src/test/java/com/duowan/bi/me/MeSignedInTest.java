/*
 * Covers the me tab and related screens for a signed-in user, each against the data held by
 * StubServer's Store. The tests sign in through CommunityMainFragmentTest.signIn, often setting
 * the AuthCore account too, and build BiMainActivity. They open screens from the me tab and build
 * the started activities by hand from the recorded intents. Some tests add records to the Store
 * and remove them in finally blocks, so later tests see the same data. The tests cover the header
 * and sign-out, the tab's message dot, the used and custom material lists and their paging,
 * opening and deleting a custom material, and account log-off from the safe centre. AuthCore is
 * reset after each test, and UserModel is cleared by the tests themselves.
 */
package com.duowan.bi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.user.UsedMaterialListActivity;
import com.duowan.bi.biz.user.UserCustomMaterialListActivity;
import com.duowan.bi.tool.MaterialCardRecyclerViewAdapter;
import com.duowan.bi.tool.MaterialEditActivity;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import android.view.View;
import android.view.ViewGroup;
import server.Store;
import in.srain.cube.views.ptr.PtrFrameLayout;
import org.robolectric.android.controller.ActivityController;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.biz.discovery.MomentDetailActivityTest;
import com.duowan.bi.model.UserModel;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.platform.loginlite.AuthCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The me tab while signed in: the profile header, signing out, and the safe centre's log-off. */
@RunWith(RobolectricTestRunner.class)
public class MeSignedInTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    /**
     * Clicking the tab alone does not finish the fragment transaction; idling the main looper runs
     * it, so that the fragment is findable under the "tab_me" tag.
     */
    private static MeMainFragment openMeTab(BiMainActivity activity) {
        activity.findViewById(R.id.main_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MeMainFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_me");
    }

    @After
    public void forgetAccount() {
        // Only the AuthCore account is reset here; most tests clear UserModel's login themselves,
        // in their own body or finally block.
        AuthCore.setAccount(null, null, 0);
    }

    @Test
    public void headerShowsUserAndSignOutClearsIt() {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        MeMainFragment me = openMeTab(activity);
        TextView nickname = me.getView().findViewById(R.id.me_nickname_tv);
        assertEquals("小黄鸭", nickname.getText().toString());

        me.getView().findViewById(R.id.me_logout_tv).performClick();
        assertFalse(UserModel.isLogined());
        assertEquals("点击登录", nickname.getText().toString());
    }

    @Test
    public void meTabDotShowsOnlyNewEmoticonMessages() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        Store store = server.StubServer.start().store();
        JsonObject status = new JsonObject();
        status.addProperty("uId", 20001);
        status.addProperty("isNew", 1);
        status.addProperty("messageNum", 2);
        // The record marks the user's emoticon messages as new (isNew 1, messageNum 2); it is
        // removed in finally even when the wait times out.
        store.add("emoticonMsgStatus", status);
        try {
            // A fresh activity is built so that the tab asks for the status while the record is in
            // the store.
            View dot = meTabDot(Robolectric.buildActivity(BiMainActivity.class).setup().get());
            DouTuMainFragmentTest.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        } finally {
            store.remove("emoticonMsgStatus", status);
        }
        // nothing new: the dot stays hidden after the answer
        View dot = meTabDot(Robolectric.buildActivity(BiMainActivity.class).setup().get());
        // Gives the second activity about one second (40 × 25 ms) for its status request to be
        // answered before checking that the dot is still hidden.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(View.GONE, dot.getVisibility());
        UserModel.clearLogin();
    }

    /**
     * Reaches the dot by position: it is the second child of the first child of the me tab view,
     * so a change to the tab layout moves it.
     */
    private static View meTabDot(BiMainActivity activity) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_tab_me)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void usedAndCustomMaterialsComeFromTheServer() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        MeMainFragment me = openMeTab(activity);
        // Empties the recorded started intents, so the next call returns only the intent from the
        // used-materials click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the tabs started so far
        }
        me.getView().findViewById(R.id.me_used_material_tv).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();

        UsedMaterialListActivity used = Robolectric.buildActivity(UsedMaterialListActivity.class, intent).setup().get();
        RecyclerView list = used.findViewById(R.id.recycler_view);
        MaterialCardRecyclerViewAdapter adapter = (MaterialCardRecyclerViewAdapter) list.getAdapter();
        // Polls up to about 20 seconds for the first page to arrive before reading row 0.
        for (int i = 0; i < 400 && adapter.getData().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("熊猫头举牌", adapter.getData().get(0).bi_name);

        me.getView().findViewById(R.id.me_custom_material_tv).performClick();
        ActivityController<UserCustomMaterialListActivity> shown = Robolectric.buildActivity(
                UserCustomMaterialListActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        UserCustomMaterialListActivity custom = shown.get();
        MaterialCardRecyclerViewAdapter customAdapter = (MaterialCardRecyclerViewAdapter)
                ((RecyclerView) custom.findViewById(R.id.recycler_view)).getAdapter();
        for (int i = 0; i < 400 && customAdapter.getData().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("我的表情", customAdapter.getData().get(0).bi_name);
        // Closed, so that a later material change does not refresh it (its pull header cannot end on the test's clock).
        shown.destroy();
        UserModel.clearLogin();
    }

    @Test
    public void theLastPageOfTheUsedAndCustomListsShows() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        // The store obtained here is the one the app's requests read in this test; every record
        // added through it is collected so the finally block can remove it.
        Store store = server.StubServer.start().store();
        // Ten more of each: eleven make two pages of ten.
        List<JsonObject> used = new ArrayList<>();
        List<JsonObject> custom = new ArrayList<>();
        try {
            for (int i = 2; i <= 11; i++) {
                // Each copy gets a new bi_id built from the loop index, giving used-2 to used-11
                // and custom-20001-2 to custom-20001-11. With the existing first record, each list
                // then holds 11 items.
                used.add(store.add("usedMaterials", copy(store.find("usedMaterials", "bi_id", "used-1"), "used-" + i)));
                custom.add(store.add("customMaterials", copy(store.find("customMaterials", "bi_id", "custom-20001-1"), "custom-20001-" + i)));
            }
            BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
            MeMainFragment me = openMeTab(activity);
            me.getView().findViewById(R.id.me_used_material_tv).performClick();
            // waitForStart waits for the list screen's intent after the click, instead of taking
            // the next intent right away.
            UsedMaterialListActivity usedList = Robolectric.buildActivity(UsedMaterialListActivity.class,
                    DouTuMainFragmentTest.waitForStart(activity, UsedMaterialListActivity.class)).setup().get();
            // 11 rows with pages of ten means the test passes only once a second page has been
            // loaded and appended.
            scrollToTheEnd(usedList.findViewById(R.id.recycler_view), 11);

            me.getView().findViewById(R.id.me_custom_material_tv).performClick();
            ActivityController<UserCustomMaterialListActivity> shown = Robolectric.buildActivity(UserCustomMaterialListActivity.class,
                    DouTuMainFragmentTest.waitForStart(activity, UserCustomMaterialListActivity.class)).setup();
            scrollToTheEnd(shown.get().findViewById(R.id.recycler_view), 11);
            shown.destroy();
        } finally {
            for (JsonObject o : used) {
                store.remove("usedMaterials", o);
            }
            for (JsonObject o : custom) {
                store.remove("customMaterials", o);
            }
            UserModel.clearLogin();
        }
    }

    /**
     * deepCopy leaves the stored original unchanged. Dropping "id" keeps the copy from carrying
     * the original's id, and only bi_id tells the copies apart.
     */
    private static JsonObject copy(JsonObject item, String biId) {
        JsonObject copy = item.deepCopy();
        copy.remove("id");
        copy.addProperty("bi_id", biId);
        return copy;
    }

    /** Scrolls down as the user does until the list holds all its rows. */
    private static void scrollToTheEnd(RecyclerView list, int all) throws InterruptedException {
        MaterialCardRecyclerViewAdapter adapter = (MaterialCardRecyclerViewAdapter) list.getAdapter();
        DouTuMainFragmentTest.waitFor(() -> {
            // Each poll scrolls to the current last row, where the list can ask for the next page.
            // The wait ends once the adapter holds all rows, or fails when the helper gives up.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return adapter.getData().size() == all;
        });
    }

    @Test
    public void ownCustomMaterialOpensFromTheListAndIsDeleted() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        Store store = server.StubServer.start().store();
        // Kept so that the finally block can put the record back if the deletion removed it,
        // keeping the store the same for later tests.
        JsonObject kept = store.find("customMaterials", "bi_id", "custom-20001-1");
        try {
            BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
            openMeTab(activity).getView().findViewById(R.id.me_custom_material_tv).performClick();
            UserCustomMaterialListActivity custom = Robolectric.buildActivity(UserCustomMaterialListActivity.class,
                    DouTuMainFragmentTest.waitForStart(activity, UserCustomMaterialListActivity.class)).setup().get();
            PtrFrameLayout ptr = custom.findViewById(R.id.ptr_frame_layout);
            // No header animations: the test's clock does not move while the header scrolls.
            ptr.setDurationToClose(0);
            ptr.setDurationToCloseHeader(0);
            RecyclerView list = custom.findViewById(R.id.recycler_view);
            MaterialCardRecyclerViewAdapter adapter = (MaterialCardRecyclerViewAdapter) list.getAdapter();
            // Both conditions are needed: the data must have arrived, and row 0 must be laid out,
            // so that the click below finds a view holder.
            DouTuMainFragmentTest.waitFor(() -> !adapter.getData().isEmpty() && list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.material_card_cell).performClick();
            MaterialEditActivity edit = Robolectric.buildActivity(MaterialEditActivity.class,
                    DouTuMainFragmentTest.waitForStart(custom, MaterialEditActivity.class)).setup().get();
            // The right image view is waited for because the delete step below goes through it.
            DouTuMainFragmentTest.waitFor(() -> edit.getRightImageView().getVisibility() == View.VISIBLE);
            assertTrue(((SimpleDraweeView) edit.findViewById(R.id.preview_pic_sdv)).hasController());
            MomentDetailActivityTest.delete(edit, "确定");
            DouTuMainFragmentTest.waitFor(() -> edit.isFinishing());
            // The record's absence from the store shows that the deletion reached the server, not
            // just the screen.
            assertNull(store.find("customMaterials", "bi_id", "custom-20001-1"));
            DouTuMainFragmentTest.waitFor(() -> adapter.getData().isEmpty());
        } finally {
            // Re-adds the saved record only when it is missing, so a failed deletion does not
            // leave a duplicate.
            if (store.find("customMaterials", "bi_id", "custom-20001-1") == null) {
                store.add("customMaterials", kept);
            }
            UserModel.clearLogin();
        }
    }

    @Test
    public void safeCentreLogsOffTheAccount() throws Exception {
        // Only UserModel is signed in here; no AuthCore account is set.
        CommunityMainFragmentTest.signIn(20003, "要走的人");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SafeCenterActivity.Launcher.launch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();

        SafeCenterActivity safe = Robolectric.buildActivity(SafeCenterActivity.class, intent).setup().get();
        safe.findViewById(R.id.logOffLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits up to about 20 seconds for the log-off answer to finish the screen.
        for (int i = 0; i < 400 && !safe.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(safe.isFinishing());
        assertFalse(UserModel.isLogined());
        // The user record being gone from the store shows that the account was removed on the
        // server, not only signed out locally.
        assertNull(server.StubServer.start().store().find("users", "uid", 20003));
    }
}
