/*
 * Drives the emoticon package screens against one stub server, signing in as a given user id where
 * the server needs an owner. Most tests open a screen the way the app does: a plain caller
 * activity runs a launcher method, and the intent its shadow recorded builds the real activity.
 * The test then acts on views or calls the screen's callbacks directly, such as onActivityResult
 * with a built selector answer, and waits for a toast or for list data. Results are checked on the
 * screen's adapters or by reading the server's store by package id or name. Helpers create a real
 * PNG in the cache dir so picture paths point at a decodable file.
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;
import com.duowan.bi.biz.comment.LocalResFragment;
import com.duowan.bi.biz.comment.OneKeyMakingResFragment;
import com.duowan.bi.biz.comment.adapter.OnKeyMakingResourceAdapter;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.entity.EmoticonMakerBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.draglistview.DragListView;
import com.duowan.biger.BiBaseListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

/** Emoticon packages: a package's comments, creating one (and the code's own refusal of no name), adding and deleting pictures, the makers. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonPkgJobsTest {

    /**
     * Started once for the class; every test here reads or changes the same server store, each
     * through its own package id or name.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * signIn sets a login that would otherwise carry into the next test; clearing it after each
     * test keeps them independent of run order, which matters for theMakersListFills, since it
     * never signs in.
     */
    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    /**
     * Gives a started plain Activity whose shadow records any activity a launcher starts from it,
     * so the test can build the real screen from that intent.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aCommentPostedOnAPackageShowsInItsList() throws Exception {
        CommunityMainFragmentTest.signIn(10004);
        // Package 2002 is opened as the signed-in user 10004.
        Activity caller = caller();
        // As the user's package list opens a package.
        ImageViewerLauncher.openEmoticonDetail(caller, null, "2002", false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        EmoticonDetailActivity activity = Robolectric.buildActivity(EmoticonDetailActivity.class, intent).setup().get();
        BiBaseListView list = activity.findViewById(R.id.listview);
        // The adapter is set only once loading has begun, so it is checked for null first; the
        // comments heading appearing among the row texts means the comments have loaded.
        DouTuMainFragmentTest.waitFor(() -> list.getAdapter() != null && texts(list).contains("最新评论"));

        ((EditText) activity.findViewById(R.id.comment_input_et)).setText("这包好用");
        // Posting goes to the server; the success toast marks the answer, and only after it is the
        // new comment expected among the list's row texts.
        activity.findViewById(R.id.btn_post_comment).performClick();
        DouTuMainFragmentTest.waitFor(() -> "发布评论成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(list).contains("这包好用"));
    }

    @Test
    public void aPicturePickedFromTheAlbumTabJoinsTheComment() throws Exception {
        // Uses the same package 2002 as the comment test, now to check the picture panel's album
        // tab.
        CommunityMainFragmentTest.signIn(10004);
        EmoticonDetailActivity activity = openDetail("2002");
        // The album tab of the picture panel; no storage permission was given, so the album is not read.
        LocalResFragment album = pictureTab(activity, LocalResFragment.class, 0);
        // Tapping the album tab's image view hands off to the resource selector instead of reading
        // the album itself.
        album.getView().findViewById(R.id.imageview).performClick();
        assertEquals(ResourceSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no text and no picture yet the post button stays disabled, which is what lets the
        // picked picture be seen turning it on.
        assertFalse(activity.findViewById(R.id.btn_post_comment).isEnabled());

        // The selector's answer, as the activity hands it to the album tab that asked.
        album.onActivityResult(3889, Activity.RESULT_OK, picked("comment_pic.png"));
        // Runs the queued main-thread work so the effect of the picked picture on the post button
        // has landed before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_post_comment).isEnabled());
    }

    @Test
    public void aOneKeySearchEditedWhileItRunsLeavesTheNextSearchWorking() throws Exception {
        // Granted before the screen is built, as the one-key tab makes its stickers in external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommunityMainFragmentTest.signIn(10004);
        EmoticonDetailActivity activity = openDetail("2002");
        // Position 1 of the picture panel's pager is the one-key tab.
        OneKeyMakingResFragment oneKey = pictureTab(activity, OneKeyMakingResFragment.class, 1);
        EditText input = oneKey.getView().findViewById(R.id.onekey_input_et);
        ImageView make = oneKey.getView().findViewById(R.id.btn_make);
        OnKeyMakingResourceAdapter adapter = (OnKeyMakingResourceAdapter)
                ((RecyclerView) oneKey.getView().findViewById(R.id.recycler_view)).getAdapter();

        input.setText("早上好");
        make.performClick();
        // The words are changed while the search runs (the button turns): its answer is dropped.
        Looper main = Looper.getMainLooper();
        // Steps the main looper one task at a time, sleeping 25 ms when it is idle so background
        // work can post back, and stops as soon as the make button shows its running animation;
        // 800 rounds bound the sleeping at about 20 seconds. Stepping singly lets the words change
        // while the search is still running instead of after its answer is handled.
        for (int i = 0; i < 800 && !(make.getDrawable() instanceof AnimationDrawable); i++) {
            if (shadowOf(main).isIdle()) {
                Thread.sleep(25);
            } else {
                shadowOf(main).runOneTask();
            }
        }
        assertTrue(make.getDrawable() instanceof AnimationDrawable);
        // Changing the words mid-search is the case under test: the running search's answer must
        // not fill the adapter.
        input.setText("晚上好");
        DouTuMainFragmentTest.waitFor(() -> !(make.getDrawable() instanceof AnimationDrawable));
        // Once the animation has stopped, the adapter still holding no data shows the stale answer
        // was dropped.
        assertTrue(adapter.getData().isEmpty());

        // The button takes taps again after a second.
        shadowOf(main).idleFor(Duration.ofSeconds(1));
        // Tapped only after one second of main-looper time has passed, as the button takes taps
        // again only then.
        make.performClick();
        // The adapter's task key must match the new words and its data must fill, proving the
        // search after the dropped one still runs.
        DouTuMainFragmentTest.waitFor(() -> "晚上好".equals(adapter.getTaskKey()) && !adapter.getData().isEmpty());
    }

    /**
     * Opens a package's detail screen through the same launcher as the app, passing null for its
     * second argument.
     */
    private static EmoticonDetailActivity openDetail(String emoticonId) {
        Activity caller = caller();
        ImageViewerLauncher.openEmoticonDetail(caller, null, emoticonId, false);
        return Robolectric.buildActivity(EmoticonDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Opens the comment input, its picture panel and the tab at the position; gives the tab's fragment. */
    private static <T extends Fragment> T pictureTab(EmoticonDetailActivity activity, Class<T> type, int position) {
        // The comment input opens first and is idled so its layout is in place before the
        // add-picture handle is tapped.
        activity.findViewById(R.id.emoticon_detail_bottom_layout).findViewById(R.id.comment_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_add_pic_handle).performClick();
        ((ViewPager) activity.findViewById(R.id.content_viewpager)).setCurrentItem(position);
        // Idled after choosing the pager position so the tab's fragment is created and attached
        // before the child fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The tabs live as child fragments of the comment input fragment, so that fragment's child
        // manager is searched for the first fragment of the asked type.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.comment_input_fragment)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Failing with the type's simple name tells which tab was not found if the panel did not
        // open.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aPackageIsCreatedWithItsPictureAndANamelessOneIsRefused() throws Exception {
        CommunityMainFragmentTest.signIn(10004);
        Activity caller = caller();
        // Started with 0 for its second argument, the value the test uses for a new package.
        CreateEmoticonPkgActivity.start(caller, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CreateEmoticonPkgActivity activity = Robolectric.buildActivity(CreateEmoticonPkgActivity.class, intent).setup().get();

        // A picture picked in the selector.
        activity.onActivityResult(3889, Activity.RESULT_OK, picked("pkg_pic.png"));

        // The right-hand title text acts as the submit; with a picture set but no name it is
        // refused by toast before any request.
        activity.onRightTextClick();
        assertEquals("给表情包\n起个名字吧~", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.emo_pkg_name_tv)).setText("上班摸鱼");
        activity.onRightTextClick();
        DouTuMainFragmentTest.waitFor(() -> "创建表情包成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The created package is looked up in the server store by name: it must belong to user
        // 10004 and hold the one picked picture.
        JsonObject created = StubServer.start().store().find("emoticons", "emoticonName", "上班摸鱼");
        assertEquals("10004", created.get("uId").getAsString());
        assertEquals(1, created.getAsJsonArray("emoticonList").size());

        // The user's packages list it.
        EmoticonPkgListActivity.launchDefault(caller);
        // The package list screen is built from the intent that launchDefault started from the
        // same caller.
        EmoticonPkgListActivity pkgs = Robolectric.buildActivity(EmoticonPkgListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        EmoticonPkgListAdapter adapter = (EmoticonPkgListAdapter) ((DragListView) pkgs.findViewById(R.id.drag_list_view)).getListAdapter();
        // Polls the list adapter's data until a package with the new name appears, since the list
        // fills from the server.
        DouTuMainFragmentTest.waitFor(() -> {
            for (EmoticonBeanRsp p : adapter.getData()) {
                if ("上班摸鱼".equals(p.emoticonName)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void picturesAreAddedToAPackage() throws Exception {
        CommunityMainFragmentTest.signIn(10004);
        Activity detail = caller();
        // As the package's detail starts it for the user's own package.
        AddEmoticonImgActivity.start(detail, "2004");
        AddEmoticonImgActivity activity = Robolectric.buildActivity(AddEmoticonImgActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The selector's answer is fed straight to the screen, then the right title text submits
        // it.
        activity.onActivityResult(3889, Activity.RESULT_OK, picked("add_pic.png"));
        activity.onRightTextClick();
        DouTuMainFragmentTest.waitFor(() -> "添加表情成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The store's picture list for 2004 must count 5 once the added picture is saved, and the
        // success toast comes first.
        assertEquals(5, StubServer.start().store().find("emoticons", "emoticonId", "2004").getAsJsonArray("emoticonList").size());
    }

    @Test
    public void picturesDeletedInTheManagerLeaveThePackage() throws Exception {
        // User 10001 is set as the detail's owner below, matching the package being managed.
        CommunityMainFragmentTest.signIn(10001);
        EmoticonDetailBean detail = new EmoticonDetailBean();
        detail.emoticonId = "2005";
        detail.emoticonName = "沙雕文字";
        detail.uId = 10001;
        detail.emoticonList = new ArrayList<>();
        // The manager is handed a detail object, so the test copies each picture's id and url for
        // package 2005 out of the server store into it.
        for (JsonElement e : StubServer.start().store().find("emoticons", "emoticonId", "2005").getAsJsonArray("emoticonList")) {
            EmoticonImgBean img = new EmoticonImgBean();
            img.imgId = e.getAsJsonObject().get("imgId").getAsString();
            img.imgUrl = e.getAsJsonObject().get("imgUrl").getAsString();
            detail.emoticonList.add(img);
        }
        Activity caller = caller();
        // As the package's detail opens its manager with the detail it shows.
        EmoticonDetailManageActivity.start(caller, 0, detail, "2005");
        EmoticonDetailManageActivity activity = Robolectric.buildActivity(EmoticonDetailManageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Select all, then delete, raises a confirm dialog; its confirm button is found by text
        // and tapped.
        activity.findViewById(R.id.btn_select_all).performClick();
        activity.findViewById(R.id.btn_del).performClick();
        DoutuImgPopupWindowTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        DouTuMainFragmentTest.waitFor(() -> "删除表情成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the store's picture list for 2005 must be empty.
        assertEquals(0, StubServer.start().store().find("emoticons", "emoticonId", "2005").getAsJsonArray("emoticonList").size());
    }

    @Test
    public void aPackageDeletedFromItsMenuLeavesTheServer() throws Exception {
        // User 10003 opens package 2003, the package this test removes.
        CommunityMainFragmentTest.signIn(10003);
        Activity caller = caller();
        ImageViewerLauncher.openEmoticonDetail(caller, null, "2003", false);
        EmoticonDetailActivity activity = Robolectric.buildActivity(EmoticonDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The package opens once its comments are in too (they answer after the detail that shows the menu).
        BiBaseListView list = activity.findViewById(R.id.listview);
        DouTuMainFragmentTest.waitFor(() -> activity.getRightImageView().getVisibility() == View.VISIBLE
                && list.getAdapter() != null && texts(list).contains("最新评论"));
        activity.getRightImageView().performClick();
        // The menu opens a popup window; its delete item is found by its text, spaced as shown,
        // and a confirm dialog follows.
        DoutuImgPopupWindowTest.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删  除").performClick();
        DoutuImgPopupWindowTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        DouTuMainFragmentTest.waitFor(() -> "删除表情成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The store lookup by id gives null once the package is gone from the server.
        assertNull(StubServer.start().store().find("emoticons", "emoticonId", "2003"));
    }

    @Test
    public void theMakersListFills() throws Exception {
        // Built with a direct intent whose extra names the package, with no launcher and no
        // sign-in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmoticonMakerListActivity.class)
                .putExtra("ext_emoticon_id", "2001");
        EmoticonMakerListActivity activity = Robolectric.buildActivity(EmoticonMakerListActivity.class, intent).setup().get();
        BiBaseListView list = activity.findViewById(R.id.maker_list);
        // The list may hold rows of other types, so the wait also needs a maker row to be present
        // before reading its nickname.
        DouTuMainFragmentTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && firstMaker(list) != null);
        // 斗图王 made the most packages.
        assertEquals("斗图王", firstMaker(list).sNickname);
    }

    /**
     * Scans every position and gives the first EmoticonMakerBean, or null when none has arrived,
     * so it can be polled.
     */
    private static EmoticonMakerBean firstMaker(BiBaseListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof EmoticonMakerBean) {
                return (EmoticonMakerBean) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    private static List<String> texts(BiBaseListView list) {
        List<String> texts = new ArrayList<>();
        // Unwraps the header adapter and reads its items as MaterialListComment; a row with a
        // comment gives the comment's content and one without gives its own text, so the heading
        // and posted comments can be matched alike.
        BaseListAdapter<?> adapter = (BaseListAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (Object o : adapter.getItems()) {
            MaterialListComment item = (MaterialListComment) o;
            texts.add(item.comment != null ? item.comment.sContent : item.text);
        }
        return texts;
    }

    /** The selector's answer with one picture picked. */
    public static Intent picked(String name) throws Exception {
        // One picked resource with the created picture's path and type 1, put in an ArrayList
        // under the rs_result extra as the screens read it.
        LocalResource picked = new LocalResource();
        picked.path = picture(name);
        picked.type = 1;
        ArrayList<LocalResource> result = new ArrayList<>();
        result.add(picked);
        return new Intent().putExtra("rs_result", result);
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 60 by 60 solid green bitmap written as PNG into the cache dir; PNG is lossless, so the
        // quality of 100 has no effect on the bytes.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
