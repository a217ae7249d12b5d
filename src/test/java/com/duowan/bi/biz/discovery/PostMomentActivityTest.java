package com.duowan.bi.biz.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.wup.ZB.BarInfo;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Posting a moment: the code's own check refuses a moment without pictures. */
@RunWith(RobolectricTestRunner.class)
public class PostMomentActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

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
    public void aMomentWithoutPicturesIsRefused() {
        CommunityMainFragmentTest.signIn(10004);
        PostMomentActivity activity = open(new ArrayList<>());
        ((EditText) activity.findViewById(R.id.input_et)).setText("只有字");
        activity.onRightTextClick();
        assertEquals("没图怎么聊天～", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
