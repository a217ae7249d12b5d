/*
 * Drives server-made video materials from the edit form to the result page. A caption typed in the
 * form is sent, the test reads the new made-record from the stub server's store, and the result
 * page built from the captured intent downloads a video whose text echoes the caption. Further
 * tests cover saving, handing the file to the wallpaper app or downloading that app, posting to
 * the community, refusing banned words, and the standalone video page that makes the video on wifi
 * or is cancelled. Each test starts on wifi with storage granted and ends signed out.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.biz.discovery.PostMomentActivity;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.model.UserModel;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/**
 * A server video material, opened from the home feed: the server makes the video, the result page
 * downloads it (on mobile data once the user agrees), saves it to the gallery, hands it to the video wallpaper app
 * and posts it to the community.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialVideoEditFragmentTest {
    /**
     * Only the first test registers this activity with the package manager, so in the other tests
     * the wallpaper app is absent.
     */
    private static final ComponentName WALLPAPER_APP =
            new ComponentName("com.yy.bivideowallpaper", "com.yy.bivideowallpaper.biz.home.BiMainActivity");
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // Also runs the setup of MaterialEditFragmentTest, whose static helpers these tests use to
        // drive the edit form.
        MaterialEditFragmentTest.startServer();
    }

    @Before
    public void onWifi() {
        // Each test starts on connected wifi; the mobile-data test changes the network only after
        // the making is done.
        new MaterialEditFragmentTest().grantStorage();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void signOut() {
        // One test signs in to post; clearing the login here keeps it from reaching the next test.
        UserModel.clearLogin();
    }

    @Test
    public void theMadeVideoIsDownloadedSavedSetAsWallpaperAndShared() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-video-1");
        // The form for this material must be the video kind, placed in the header layout.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.header_layout) instanceof MaterialVideoEditFragment);
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        MaterialEditFragmentTest.find(form, EditText.class).setText("鬼畜一下");
        // The made list grows by one per make, so index before is the record this click adds.
        int before = server.store().list("made").size();
        assertTrue(MaterialEditFragmentTest.clickText(form, "生成视频"));
        Intent result = MaterialEditFragmentTest.waitForStart(activity, MaterialEditResultActivity.class);
        JsonObject made = server.store().list("made").get(before);
        assertEquals("m-video-1", made.get("bi_id").getAsString());

        // The result page downloads the video the server made.
        MaterialEditResultActivity page = Robolectric.buildActivity(MaterialEditResultActivity.class, result).setup().get();
        MaterialEditVideoResultFragment video =
                (MaterialEditVideoResultFragment) page.getSupportFragmentManager().findFragmentById(R.id.header_layout);
        MaterialEditFragmentTest.waitFor(() -> video.videoFile != null && !video.downloading);
        // The downloaded text carries the caption, which ties the file to this make.
        assertTrue(new String(Files.readAllBytes(video.videoFile.toPath()), StandardCharsets.UTF_8).contains("鬼畜一下"));

        // Wallpaper: with the video wallpaper app there, the video is saved to the gallery and the app opened.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(WALLPAPER_APP);
        // With the activity and an ACTION_VIEW filter in the DEFAULT category both registered,
        // package-manager queries for a view intent find the wallpaper app.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(WALLPAPER_APP, view);
        page.findViewById(R.id.set_wallpaper_btn).performClick();
        // nextStart drops intents for other activities until it finds the wallpaper one.
        Intent wallpaper = nextStart(page, WALLPAPER_APP.getClassName());
        assertTrue(wallpaper.getBooleanExtra("is_jump_me_local", false));
        List<Intent> broadcasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The gallery is told of the file through a media-scanner broadcast carrying the file's
        // own URI.
        assertTrue(broadcasts.stream().anyMatch(b -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())
                && Uri.fromFile(video.videoFile).equals(b.getData())));

        // Share: to the Bi community, the post page opens holding the saved video...
        page.findViewById(R.id.share_btn).performClick();
        // The latest dialog is the share sheet, and its community option opens the post page.
        ShadowDialog.getLatestDialog().findViewById(R.id.bi_community_ll).performClick();
        PostMomentActivity post = Robolectric.buildActivity(PostMomentActivity.class,
                nextStart(page, PostMomentActivity.class.getName())).setup().get();
        PostSelectedResourceBean shown =
                (PostSelectedResourceBean) ((GridView) post.findViewById(R.id.selected_file_gv)).getAdapter().getItem(0);
        // The first item in the selected-file grid must be of type 2, point at the downloaded
        // video itself, and still exist on disk.
        assertEquals(2, shown.mType);
        assertEquals(video.videoFile.getAbsolutePath(), shown.mPath);
        assertTrue(new File(shown.mPath).exists());
        // ...and, signed in with a topic picked, 发表 posts the video moment.
        CommunityMainFragmentTest.signIn(10004);
        // Counted after sign-in, so index moments is the post this page adds.
        int moments = server.store().list("moments").size();
        ViewGroup topics = post.findViewById(R.id.history_barinfo_item_layout);
        // Topics load after the page is set up, so the test polls until at least one is shown,
        // then picks the first.
        MaterialEditFragmentTest.waitFor(() -> topics.getChildCount() > 0);
        topics.getChildAt(0).performClick();
        ((EditText) post.findViewById(R.id.input_et)).setText("我做的视频");
        // Presses the right-hand action of the title bar, as a tap on it would.
        post.onRightTextClick();
        MaterialEditFragmentTest.waitFor(() -> server.store().list("moments").size() > moments);
        JsonObject moment = server.store().list("moments").get(moments);
        assertEquals("我做的视频", moment.get("sContent").getAsString());
        // The first item of the moment holds the video; its cover URL must point under the
        // server's upload path.
        JsonObject posted = moment.getAsJsonArray("vItem").get(0).getAsJsonObject().getAsJsonObject("tVideo");
        assertTrue(posted.get("sVideoUrl").getAsString().endsWith(".mp4"));
        assertTrue(posted.get("sCoverUrl").getAsString().startsWith(server.url("/files/up/")));
    }

    @Test
    public void onMobileDataTheConfirmedDownloadIsSavedToTheGallery() throws Exception {
        Intent result = make("存到相册");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Switched to mobile data only now, after the make on wifi, so only the result page sees
        // mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // The page shows, then asks twice before it downloads on mobile data.
        MaterialEditResultActivity page = Robolectric.buildActivity(MaterialEditResultActivity.class, result).setup().get();
        MaterialEditVideoResultFragment video =
                (MaterialEditVideoResultFragment) page.getSupportFragmentManager().findFragmentById(R.id.header_layout);
        // Lets 100 ms of main-looper time pass so the page's first question is up before the test
        // answers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // clickText returns false when no view with that text is in the dialog, so each assert
        // also proves which dialog is showing.
        assertTrue(MaterialEditFragmentTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续播放"));
        assertTrue(MaterialEditFragmentTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续"));
        MaterialEditFragmentTest.waitFor(() -> video.videoFile != null && !video.downloading);
        assertTrue(new String(Files.readAllBytes(video.videoFile.toPath()), StandardCharsets.UTF_8).contains("存到相册"));

        // 保存 (the result's own button): the gallery is asked to take the file, and the page says where it is kept.
        video.getView().findViewById(R.id.save_btn).performClick();
        // The toast text is matched exactly, line break included.
        assertEquals("已保存成功\n可在【我 - 已保存素材】中查看~", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(b ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && Uri.fromFile(video.videoFile).equals(b.getData())));
    }

    @Test
    public void withoutTheWallpaperAppItIsDownloaded() throws Exception {
        Intent result = make("设为桌面");
        MaterialEditResultActivity page = Robolectric.buildActivity(MaterialEditResultActivity.class, result).setup().get();
        // Grants the install-packages check; no wallpaper activity is registered in this test.
        shadowOf(page.getPackageManager()).setCanRequestPackageInstalls(true);

        page.findViewById(R.id.set_wallpaper_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The download runs as a started service, and peeking polls for it without taking it from
        // the queue before the read below.
        MaterialEditFragmentTest.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        // Its extras name the app and point at the installer file on the stub server.
        assertEquals("bi视频桌面", download.getStringExtra("appName"));
        assertEquals(server.url("/files/bi-vwp-1.2.0.apk"), download.getStringExtra("downLoadUrl"));
    }

    @Test
    public void aBannedCaptionIsRefused() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-video-1");
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        MaterialEditFragmentTest.find(form, EditText.class).setText("违禁词");
        int before = server.store().list("made").size();
        assertTrue(MaterialEditFragmentTest.clickText(form, "生成视频"));
        // The wait ends on any toast, and then its exact text is checked.
        MaterialEditFragmentTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内容包含敏感词：违禁词", ShadowToast.getTextOfLatestToast());
        // No made-record was added, so the banned caption never reached making.
        assertEquals(before, server.store().list("made").size());
    }

    @Test
    public void theVideoPageOnWifiMakesTheVideoByItself() throws Exception {
        // The material record is read from the store and passed as the detail extra, opening the
        // video edit page directly.
        MaterialItem item = Store.as(server.store().find("materials", "bi_id", "m-video-1"), MaterialItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialVideoEditActivity.class)
                .putExtra("bi_item_detail", item);
        int before = server.store().list("made").size();
        MaterialVideoEditActivity page = Robolectric.buildActivity(MaterialVideoEditActivity.class, intent).setup().get();
        // No clicks happen here: on wifi the page makes the video and opens the older result page
        // by itself.
        MaterialEditFragmentTest.waitForStart(page, MaterialEditVideoResultActivity.class);
        assertEquals("m-video-1", server.store().list("made").get(before).get("bi_id").getAsString());
    }

    @Test
    public void cancellingTheMakingOpensNoResult() throws Exception {
        MaterialItem item = Store.as(server.store().find("materials", "bi_id", "m-video-1"), MaterialItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialVideoEditActivity.class)
                .putExtra("bi_item_detail", item);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network during setup, the page does not start making as it does on wifi.
        // Wifi is restored right after, so the later making can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        MaterialVideoEditActivity page = Robolectric.buildActivity(MaterialVideoEditActivity.class, intent).setup().get();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        int before = server.store().list("made").size();
        // Play makes the video; the user cancels it while the server is still making it.
        page.videoPlayer.getChildAt(2).performClick();
        // 取消 on the first dialog and then 稍后再试 on the next one close out the making.
        assertTrue(MaterialEditFragmentTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertTrue(MaterialEditFragmentTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后再试"));
        // The server still records the make although the user cancelled.
        MaterialEditFragmentTest.waitFor(() -> server.store().list("made").size() > before);
        // Real time lets background work deliver its answer, and then a second of looper time runs
        // anything it posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drains every activity the page started; none may be the older result page.
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(page, MaterialEditVideoResultActivity.class), next.getComponent());
        }
    }

    /** Makes the video material with this caption; the start of its result page. */
    private static Intent make(String caption) throws Exception {
        // The same path as the first test up to the result page, left on wifi.
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-video-1");
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        MaterialEditFragmentTest.find(form, EditText.class).setText(caption);
        assertTrue(MaterialEditFragmentTest.clickText(form, "生成视频"));
        return MaterialEditFragmentTest.waitForStart(activity, MaterialEditResultActivity.class);
    }

    private static Intent nextStart(Activity activity, String className) throws InterruptedException {
        // Holds the match found inside the lambda, which cannot assign a local variable.
        AtomicReference<Intent> found = new AtomicReference<>();
        MaterialEditFragmentTest.waitFor(() -> {
            // Each poll pops one started intent, and intents for other classes are dropped for
            // good, so later lookups cannot see them.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
