/*
 * Opens NewsCommentActivity through ImageViewerLauncher.openComments while signed in as 20001, and
 * compares the comment texts on screen with expected lists. shown unwraps the list's header
 * wrapper to CommentAdapter2 and collects each comment's sContent in adapter order. waitFor polls
 * until that list equals the expected one, and the caller's assertion reports any mismatch left
 * after the timeout. signOut clears both AuthCore and UserModel so no login carries into the next
 * test.
 */
package com.duowan.bi.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.wup.ZB.Comment;
import com.yy.platform.loginlite.AuthCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A news item's comments come from the server; a posted comment shows in the list that follows. */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentActivityTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    private static List<String> shown(NewsCommentActivity activity) {
        List<String> texts = new ArrayList<>();
        // No null check here: a missing list throws NullPointerException, and an adapter other
        // than CommentAdapter2 throws ClassCastException.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.news_comment_lv)).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (Comment comment : ((CommentAdapter2) adapter).getComments()) {
            texts.add(comment.sContent);
        }
        return texts;
    }

    private static void waitFor(NewsCommentActivity activity, List<String> texts) throws InterruptedException {
        // Stops after 400 rounds of idle plus a 50 ms sleep without throwing; the caller asserts
        // next.
        for (int i = 0; i < 400 && !shown(activity).equals(texts); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @After
    public void signOut() {
        AuthCore.setAccount(null, null, 0);
        // Clears the app-side login made by CommunityMainFragmentTest.signIn, which the AuthCore
        // reset alone leaves in place.
        UserModel.clearLogin();
    }

    @Test
    public void postedCommentShowsInTheList() throws Exception {
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        Application app = RuntimeEnvironment.getApplication();
        ImageViewerLauncher.openComments(app, 501, false);
        // The launcher is given the application context, so the started intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();

        NewsCommentActivity activity = Robolectric.buildActivity(NewsCommentActivity.class, intent).setup().get();
        // News 501 starts with a single comment, "沙发", on the server.
        waitFor(activity, List.of("沙发"));
        assertEquals(List.of("沙发"), shown(activity));

        activity.findViewById(R.id.btn_post_comment).performClick();
        // An empty input only shows this toast; the list still holds just "沙发" when the next post
        // is made.
        assertEquals("请输入点东西吧~", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.comment_input_et)).setText("好看");
        activity.findViewById(R.id.btn_post_comment).performClick();
        // The new comment is expected ahead of the older one, so the list shows the newest comment
        // first.
        waitFor(activity, List.of("好看", "沙发"));
        assertEquals(List.of("好看", "沙发"), shown(activity));
    }

    @Test
    public void aCommentOfOneHundredFiftyChineseCharactersIsPosted() throws Exception {
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        Application app = RuntimeEnvironment.getApplication();
        // The final list must equal the posted text alone, so news 502 has to start with no
        // comments.
        ImageViewerLauncher.openComments(app, 502, false);
        NewsCommentActivity activity = Robolectric.buildActivity(NewsCommentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // As many as the toast allows ("最多只能输入150个中文字哦！").
        String text = "好".repeat(150);
        ((EditText) activity.findViewById(R.id.comment_input_et)).setText(text);
        // The text is exactly 150 characters, the limit the toast names, so a length check that
        // rejects 150 would stop the post and waitFor would time out.
        activity.findViewById(R.id.btn_post_comment).performClick();
        waitFor(activity, List.of(text));
        assertEquals(List.of(text), shown(activity));
    }
}
