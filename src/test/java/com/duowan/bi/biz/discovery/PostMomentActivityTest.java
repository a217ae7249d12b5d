/*
 * Drives PostMomentActivity against StubServer, which starts once for the class, with a signed-in
 * user. The @After method clears that login so it does not leak into the next test. The open
 * helper builds the page's intent by hand from a bar, a post source and a resource list, and each
 * test then triggers the post through onRightTextClick. One test writes a real picture, posts it
 * and reads the community tab to find it first; one posts text alone and expects an immediate
 * refusal; one starts the page through launch(host, 0) and expects the topic chooser.
 */
package com.duowan.bi.biz.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.BarInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Posting a moment: the picture is uploaded, the moment is kept and the next list shows it first; a moment without pictures is refused. */
@RunWith(RobolectricTestRunner.class)
public class PostMomentActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    /**
     * The resource list may be empty; it travels as a Serializable extra, and setup() takes the
     * page through create, start and resume so its views exist when this returns.
     */
    private static PostMomentActivity open(ArrayList<PostSelectedResourceBean> resources) {
        Application app = RuntimeEnvironment.getApplication();
        BarInfo bar = new BarInfo();
        bar.iBarId = 1;
        bar.sName = "每日斗图";
        // As PostMomentActivity.launch(context, bar, resources, postFrom) starts it.
        Intent intent = new Intent(app, PostMomentActivity.class);
        intent.putExtra("ext_bar_info", bar);
        intent.putExtra("ext_post_from", 0);
        intent.putExtra("ext_post_selected_resource_bean", resources);
        return Robolectric.buildActivity(PostMomentActivity.class, intent).setup().get();
    }

    @Test
    public void postedMomentShowsFirstInTheNextList() throws Exception {
        CommunityMainFragmentTest.signIn(10004);
        // A real 40x40 JPEG in the app's cache dir gives the upload a readable file, and res.mPath
        // points the resource at it.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PostSelectedResourceBean res = new PostSelectedResourceBean();
        res.mType = 1;
        res.mPath = picture.getPath();
        ArrayList<PostSelectedResourceBean> resources = new ArrayList<>();
        resources.add(res);
        PostMomentActivity activity = open(resources);

        ((EditText) activity.findViewById(R.id.input_et)).setText("刚发的动态");
        activity.onRightTextClick();
        // The outcome is awaited by polling for the toast rather than checked straight after the
        // call.
        DouTuMainFragmentTest.waitFor(() -> "发布动态成功！".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh community screen is opened after the post, so its recommended page (page 0 of
        // the content pager in the tab_discover fragment) has to load the list anew.
        androidx.fragment.app.Fragment community = CommunityMainFragmentTest.openCommunity()
                .getSupportFragmentManager().findFragmentByTag("tab_discover");
        android.view.View recommended = CommunityMainFragmentTest.page(community,
                community.getView().findViewById(R.id.content_viewpager), 0);
        // The list is read only once it is non-empty; its entry 0 must be the text just typed,
        // which is how the test shows the newest moment comes first.
        DouTuMainFragmentTest.waitFor(() -> !CommunityMainFragmentTest.moments(recommended).isEmpty());
        assertEquals("刚发的动态", CommunityMainFragmentTest.moments(recommended).get(0));
    }

    @Test
    public void aMomentWithoutPicturesIsRefused() {
        CommunityMainFragmentTest.signIn(10004);
        PostMomentActivity activity = open(new ArrayList<>());
        ((EditText) activity.findViewById(R.id.input_et)).setText("只有字");
        activity.onRightTextClick();
        // The toast is checked with no waiting, so the refusal must happen within the call itself,
        // and isFinishing being false shows the page stays open.
        assertEquals("没图怎么聊天～", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void postingWithoutATopicOpensTheTopicChooser() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // launch(host, 0) carries no bar, unlike open(); the intent it starts is taken from the
        // host's shadow and built into the page.
        PostMomentActivity.launch(host, 0);
        PostMomentActivity activity = Robolectric.buildActivity(PostMomentActivity.class,
                org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        activity.onRightTextClick();
        DouTuMainFragmentTest.waitForStart(activity, MomentBarInfoSelectActivity.class);
    }
}
