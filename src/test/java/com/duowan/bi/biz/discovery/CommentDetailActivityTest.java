/*
 * Exercises CommentDetailActivity as the moment detail page opens it. open() calls
 * CommentDetailActivity.start from a bare caller with from-type 3, then builds the page from the
 * recorded intent. One test signs in as 10004, waits for a seeded reply, posts a reply and expects
 * it to end the list. The other signs in as the comment's author 10003, deletes through
 * MomentDetailActivityTest.delete with 确定, and checks that the server store no longer holds
 * comment 403.
 */
package com.duowan.bi.biz.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.tool.MaterialEditListAdapter;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.biger.BiBaseListView;

import android.widget.HeaderViewListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A comment's page, opened as the moment detail opens it: its replies load, a reply posted shows in them, its author deletes it. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    @Test
    public void aPostedReplyShowsUnderTheComment() throws Exception {
        CommunityMainFragmentTest.signIn(10004);
        // The seed's comment 401 on moment 312, as MomentDetailActivity passes it from its list (from type 3).
        CommentEx comment = new CommentEx();
        comment.lComId = 401;
        comment.lMomId = 312;
        comment.lUid = 10002;
        comment.sNickname = "猫奴小七";
        comment.sContent = "同求！";
        CommentDetailActivity activity = open(comment);

        BiBaseListView list = activity.findViewById(R.id.comment_lv);
        // The list's adapter is a HeaderViewListAdapter around the MaterialEditListAdapter that
        // holds the replies, so it is unwrapped to read the items.
        MaterialEditListAdapter adapter = (MaterialEditListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waiting for a seeded reply's text shows that the replies have loaded before a new one is
        // posted.
        DouTuMainFragmentTest.waitFor(() -> texts(adapter).contains("我也想要"));

        ((EditText) activity.findViewById(R.id.comment_input_et)).setText("一起求");
        activity.findViewById(R.id.btn_post_comment).performClick();
        // The adapter is read only after the success toast, and the posted text is expected as the
        // last comment it holds.
        DouTuMainFragmentTest.waitFor(() -> "发布评论成功！".equals(ShadowToast.getTextOfLatestToast()));
        List<String> shown = texts(adapter);
        assertEquals("一起求", shown.get(shown.size() - 1));
    }

    @Test
    public void theAuthorDeletesTheirCommentFromItsMenu() throws Exception {
        CommunityMainFragmentTest.signIn(10003);
        // The seed's comment 403 of user 10003 on moment 311.
        CommentEx comment = new CommentEx();
        comment.lComId = 403;
        comment.lMomId = 311;
        comment.lUid = 10003;
        comment.sContent = "原图在这里";
        CommentDetailActivity activity = open(comment);
        // The comment is deleted from the page's menu and confirmed. The page finishing is the
        // signal to check the server's momentComments records.
        MomentDetailActivityTest.delete(activity, "确定");
        DouTuMainFragmentTest.waitFor(activity::isFinishing);
        assertNull(StubServer.start().store().find("momentComments", "lComId", 403));
    }

    /** Opened as MomentDetailActivity opens a comment of its list (from type 3). */
    private static CommentDetailActivity open(CommentEx comment) {
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The arguments 0, comment, 0, 3 are passed as the moment detail page passes them. The
        // caller's shadow keeps the intent this starts, and that intent builds the real activity.
        CommentDetailActivity.start(caller, 0, comment, 0, 3);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
    }

    /**
     * Collects sContent from each item that carries a comment, in adapter order, and skips items
     * whose comment is null. An index in the result therefore follows the comment's order in the
     * list.
     */
    private static List<String> texts(MaterialEditListAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (MaterialListComment item : adapter.getItems()) {
            if (item.comment != null) {
                texts.add(item.comment.sContent);
            }
        }
        return texts;
    }
}
