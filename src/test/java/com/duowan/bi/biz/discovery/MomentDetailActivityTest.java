package com.duowan.bi.biz.discovery;

import static com.duowan.bi.doutu.DoutuImgPopupWindowTest.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;
import server.StubServer;

/** A moment's detail page: its author deletes it from the menu; 取消 keeps it, 确定 removes it from the server. */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    @Test
    public void theAuthorDeletesTheMomentOnConfirmOnly() throws Exception {
        CommunityMainFragmentTest.signIn(10004);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // As a notification opens it: by id, the page reads the moment from the server.
        ImageViewerLauncher.launch(caller, 0, 308);
        MomentDetailActivity activity = Robolectric.buildActivity(MomentDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(activity.getWindow().getDecorView(), "狗子学会握手了"));
        Store store = StubServer.start().store();

        delete(activity, "取消");
        Thread.sleep(300); // time for a delete, had one been sent, to reach the server
        assertNotNull(store.find("moments", "lMomId", 308));
        delete(activity, "确定");
        DouTuMainFragmentTest.waitFor(activity::isFinishing);
        assertNull(store.find("moments", "lMomId", 308));
    }

    /** The page's menu, its 删　除, then the confirm dialog's button. */
    public static void delete(BaseActivity activity, String button) {
        activity.getRightImageView().performClick();
        findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删　除").performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }
}
