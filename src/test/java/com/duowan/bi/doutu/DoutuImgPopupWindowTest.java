/*
 * Covers the preview popup that opens from a sticker on the stickers tab. In the first test, a
 * signed-in user collects the first hot sticker and the test polls the server's collects for it.
 * The same sticker is then reported through the confirm dialog, and the test checks that the
 * user's package list starts with the collected-stickers package holding that sticker. In the
 * second test, the sticker is put into Fresco's disk cache, shared through the WeChat button, and
 * the share SDK's entity and the copied file are checked. find and findText are depth-first view
 * searches that other tests also use.
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigger.share.ShareManager;
import com.bigger.share.ShareUIListener;
import com.bigger.share.entity.ShareEntity;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.tool.MaterialEditResultActivityTest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.draglistview.DragListView;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.PrefUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The stickers tab's preview popup: a sticker collected shows in the user's collected stickers; a sticker reported. */
@RunWith(RobolectricTestRunner.class)
public class DoutuImgPopupWindowTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private ShareUIListener listener;

    @After
    public void signOut() {
        // The login is cleared after both tests, although only the first signs in.
        UserModel.clearLogin();
        ShareManager.getInstance().removeShareUIListener(listener);
    }

    @Test
    public void aCollectedStickerShowsInTheCollectedListAndAReportIsTaken() throws Exception {
        CommunityMainFragmentTest.signIn(10004);
        Application app = RuntimeEnvironment.getApplication();
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_tab_emoticon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("tab_emoticon").getView();
        BiBaseListView list = root.findViewById(R.id.doutu_img_cell_list);
        HotImgAdapter adapter = (HotImgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // At least three stickers, one full row, must be loaded before the first row is built.
        DouTuMainFragmentTest.waitFor(() -> adapter.getItems().size() >= 3);
        DouTuHotImg sticker = adapter.getItems().get(0);

        // A tap on the first sticker opens the preview popup at it.
        View row = adapter.getView(0, null, list);
        // The row is built through the adapter directly, and its first cell is clicked as a tap on
        // the first sticker would be.
        row.findViewById(R.id.hot_img_cell_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is read from the application's shadow as the latest one opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        View[] collect = new View[1];
        // The collect button is captured through the array once it is shown and its sibling
        // progress bar is gone, that is, once the collect state has loaded.
        DouTuMainFragmentTest.waitFor(() -> (collect[0] = find(content, R.id.btn_collect)) != null
                && ((View) collect[0].getParent()).findViewById(R.id.collect_loading_pb).getVisibility() == View.GONE);
        collect[0].performClick();
        // Polls until the store holds a collect whose uId is 10004 and whose itemId is the
        // sticker's listid.
        DouTuMainFragmentTest.waitFor(() -> !StubServer.start().store().filter("collects",
                o -> "10004".equals(o.get("uId").getAsString()) && sticker.listid.equals(o.get("itemId").getAsString())).isEmpty());

        // 举报: confirmed in the dialog, taken by the server.
        content.findViewById(R.id.report_evil_emo).performClick();
        // The report entry opens a dialog; its "举报" text view is clicked as the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), "举报").performClick();
        DouTuMainFragmentTest.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // The user's packages (from the stickers tab's header) start with the collected stickers.
        EmoticonPkgListActivity.launchDefault(activity);
        // launchDefault must have started the package list; its intent is replayed to build it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EmoticonPkgListActivity pkgs = Robolectric.buildActivity(EmoticonPkgListActivity.class, intent).setup().get();
        DragListView pkgList = pkgs.findViewById(R.id.drag_list_view);
        EmoticonPkgListAdapter pkgAdapter = (EmoticonPkgListAdapter) pkgList.getListAdapter();
        DouTuMainFragmentTest.waitFor(() -> !pkgAdapter.getData().isEmpty());
        EmoticonBeanRsp mine = pkgAdapter.getData().get(0);
        // The first package's id is the user's uid followed by a fixed suffix.
        assertEquals("10004_mystoreloveemoticon", mine.emoticonId);
        EmoticonImgBean first = mine.emoticonList.get(0);
        // The collected sticker's URL, derived by DoutuHelper, must be the first image of that
        // package.
        assertEquals(DoutuHelper.urlFromData(sticker), first.imgUrl);
    }

    @Test
    public void aStickerIsSharedThroughTheShareSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted first, since the share writes a copy of the sticker to a
        // cache directory.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_tab_emoticon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("tab_emoticon").getView();
        BiBaseListView list = root.findViewById(R.id.doutu_img_cell_list);
        HotImgAdapter adapter = (HotImgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        DouTuMainFragmentTest.waitFor(() -> !adapter.getItems().isEmpty());
        DouTuHotImg sticker = adapter.getItems().get(0);
        String url = DoutuHelper.urlFromData(sticker);
        // Fresco's download can't finish on this host: the sticker goes into its disk cache as the download would put it.
        byte[] picture = MaterialEditResultActivityTest.imageCached(url);
        AtomicReference<ShareEntity> shared = new AtomicReference<>();
        // The listener keeps the shared entity in an AtomicReference so the test thread reads
        // whatever the callback set.
        listener = (entity, result) -> shared.set(entity);
        ShareManager.getInstance().addShareUIListener(listener);

        adapter.getView(0, null, list).findViewById(R.id.hot_img_cell_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        // 微信: the card hands a copy of the sticker to the share SDK.
        find(content, R.id.wx_share).performClick();
        DouTuMainFragmentTest.waitFor(() -> shared.get() != null);
        assertEquals(2, shared.get().getPlatform());
        // The sticker's listid travels in the entity's extra bundle under "stickId".
        assertEquals(sticker.listid, shared.get().getExtBundle().getString("stickId"));
        // The copy is expected in the DOUTU cache directory under the name derived from the URL,
        // byte for byte equal to the cached picture.
        File copy = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU), UrlStringUtils.toFileName(url));
        assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
    }

    /**
     * Depth-first search in child order that returns the first view with the id that is also
     * shown. Hidden views with the same id are passed over, but their children are still searched.
     * Returns null when nothing matches.
     */
    public static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string. contentEquals
     * compares the characters of any CharSequence, spanned text included. Visibility is not
     * checked, and the first match in child order wins. Returns null when nothing matches.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
