/*
 * Runs the square's screens against StubServer and checks both the screen state and what the
 * server's store kept. The tests that sign in use different uids (7, 8, 9, 10), so records in the
 * shared store stay apart. This file's waitFor, unlike the other files' helpers, throws "timed
 * out" after 20 s of wall time. Each of its rounds advances the main looper by 50 ms of scheduled
 * time and sleeps 20 ms for background threads. idle(ms) runs whatever the looper has due within
 * that span.
 */
package com.duowan.bi.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.Draft;
import com.duowan.bi.wup.ZB.DraftAuthorInfo;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The square's screens against the server stand-in: a user's drafts, a submission, a QQ change. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void authorDraftListShowsTheAuthorsDrafts() {
        DraftAuthorInfo author = new DraftAuthorInfo();
        author.sNickname = "小画家";
        // as DraftDetailActivity opens it from a draft's author icon
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDraftListActivity.class);
        // The author object and the uid go in as extras under the keys "auto_info" and "user_id",
        // exactly as spelled.
        intent.putExtra("auto_info", author);
        intent.putExtra("user_id", 20001L);
        UserDraftListActivity list = Robolectric.buildActivity(UserDraftListActivity.class, intent).setup().get();
        // The user with uid 20001 has two drafts on the server; the first has id 101, the same
        // draft the last test comments on.
        waitFor(() -> list.adapter.getItemCount() == 2);
        assertEquals(101L, list.drafts.get(0).lDraftId);
        assertEquals("装B账号：20001", ((android.widget.TextView) list.findViewById(R.id.userid_tv)).getText().toString());
    }

    @Test
    public void submittedDraftIsStored() throws Exception {
        CommunityMainFragmentTest.signIn(7);
        SubmissionActivity submission = Robolectric.buildActivity(SubmissionActivity.class).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.png");
        // A four-byte file is enough here: only its path travels into the submission, and the test
        // later checks that the stored picture names "mine.png".
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        // Feeds the picker's answer in directly, with request code 1002 and the chosen paths under
        // "select_result".
        submission.onActivityResult(1002, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        // no description yet: nothing is sent
        submission.submitBtn.performClick();
        // With a picture but no description, the click leaves the activity open.
        assertTrue(!submission.isFinishing());

        submission.suggestionEt.setText("我的投稿");
        submission.submitBtn.performClick();
        // The activity finishing is the sign that the submission finished.
        waitFor(submission::isFinishing);
        JsonObject stored = StubServer.start().store().find("drafts", "sContent", "我的投稿");
        assertNotNull(stored);
        // The draft is stored under the signed-in uid 7, not the uid of the draft author used in
        // the first test.
        assertEquals(7L, stored.get("lUid").getAsLong());
        assertTrue(stored.getAsJsonArray("vPic").get(0).getAsString().contains("mine.png"));
    }

    @Test
    public void modifiedQqIsSavedOnServerAndProfile() {
        CommunityMainFragmentTest.signIn(8);
        ModifyQQActivity modify = Robolectric.buildActivity(ModifyQQActivity.class).setup().get();
        EditText qq = modify.findViewById(R.id.clear_et);
        qq.setText("0");
        modify.getRightTextView().performClick();
        // A fixed idle is used instead of waitFor because the check is that nothing happens: after
        // 300 ms of looper time, "0" still has not closed the screen.
        idle(300);
        assertTrue(!modify.isFinishing());

        qq.setText("123456");
        modify.getRightTextView().performClick();
        waitFor(modify::isFinishing);
        assertEquals(123456L, UserModel.getUserProfile().tBase.lQQ);
        // The new QQ number must land both in the local profile and in the server's "users" record
        // for uid 8.
        assertEquals(123456L, StubServer.start().store().find("users", "uid", 8).get("lQQ").getAsLong());
    }

    @Test
    public void aPhoneTypedWithATrailingSpaceIsSavedWithoutIt() {
        CommunityMainFragmentTest.signIn(9);
        ModifyPhoneNumActivity modify = Robolectric.buildActivity(ModifyPhoneNumActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.clear_et)).setText("13800000009 ");
        modify.getRightTextView().performClick();
        waitFor(modify::isFinishing);
        // The trailing space typed in the field is gone in both the local profile and the server
        // record.
        assertEquals("13800000009", UserModel.getUserProfile().tBase.sPhone);
        assertEquals("13800000009", StubServer.start().store().find("users", "uid", 9).get("sPhone").getAsString());
    }

    @Test
    public void aCommentBeingPostedCannotBePostedAgain() {
        CommunityMainFragmentTest.signIn(10);
        Draft draft = new Draft();
        draft.lDraftId = 101L;
        draft.lUid = 20001L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftDetailActivity.class).putExtra("draft", draft);
        DraftDetailActivity detail = Robolectric.buildActivity(DraftDetailActivity.class, intent).setup().get();
        ((EditText) detail.findViewById(R.id.draft_comment_et)).setText("真好看");
        View post = detail.findViewById(R.id.draft_btn_post_comment);
        post.performClick();
        // Checked right after the click, before any server answer, so the button is disabled as
        // soon as the post starts.
        assertTrue(!post.isEnabled());
        // The wait for the stored comment also keeps the test from ending while the request is
        // still running.
        waitFor(() -> StubServer.start().store().find("draftComments", "sContent", "真好看") != null);
    }

    private static void idle(long ms) {
        // idleFor moves the looper's clock forward by ms and runs the tasks that fall due, so
        // posted delays pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) {
        // A wall-clock deadline of 20 s; the looper time that idle advances does not count toward
        // it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // BooleanSupplier callers have no throws clause, so an interruption is rethrown as
                // an AssertionError that fails the test.
                throw new AssertionError(e);
            }
        }
    }
}
