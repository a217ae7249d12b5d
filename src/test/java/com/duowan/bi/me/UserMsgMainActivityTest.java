/*
 * Reaches UserMsgMainActivity the way a user does, through a full BiMainActivity and its me tab,
 * and checks what it lists against data held by StubServer. open signs account 20001 into both
 * AuthCore and the app and clicks the me tab. It then empties the queue of already started
 * intents, clicks the requested entry, and builds the message centre from the one intent that
 * click started. shown reads the notice texts through any header wrapper. The tests poll it while
 * idling the main looper, because server answers arrive later. After each test, forgetAccount
 * clears AuthCore so the next test starts signed out.
 */
package com.duowan.bi.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.wup.ZB.ChatSession;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.platform.loginlite.AuthCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The me tab's notices entry opens the message centre with the user's unread notices from the server; its 私信 entry the chats. */
@RunWith(RobolectricTestRunner.class)
public class UserMsgMainActivityTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    private static List<String> shown(UserMsgMainActivity activity) {
        List<String> texts = new ArrayList<>();
        ListView list = activity.findViewById(R.id.notification_lv);
        // A missing list gives a null adapter, and the loop below then returns an empty list. A
        // ListView with headers or footers wraps its adapter in HeaderViewListAdapter, so the
        // wrapper is unwrapped to reach the real rows.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The cast assumes the wrapped adapter is a NotificationAdapter; any other adapter
            // throws ClassCastException here.
            texts.add(((NotificationAdapter) adapter).getItem(i).sContent);
        }
        return texts;
    }

    @After
    public void forgetAccount() {
        // Runs after every test: null name, null secret and uid 0 leave AuthCore with no account.
        AuthCore.setAccount(null, null, 0);
    }

    /** Signed in as 20001, the me tab's entry opens the message centre. */
    private static UserMsgMainActivity open(int entry) {
        // The preference is written before the main activity is built, so it is already in place
        // when setup() runs.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // Idling lets the tab switch finish, so the fragment tagged "tab_me" exists when it is
        // looked up next.
        shadowOf(Looper.getMainLooper()).idle();
        MeMainFragment tab = (MeMainFragment) main.getSupportFragmentManager().findFragmentByTag("tab_me");
        // Drains every intent the main screen and its tabs started during setup, so the next
        // getNextStartedActivity returns only what the entry click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the tabs started so far
        }
        tab.getView().findViewById(entry).performClick();
        // Null if the click started nothing, in which case building the activity below fails.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserMsgMainActivity.class, intent).setup().get();
    }

    @Test
    public void unreadNoticesShow() throws Exception {
        UserMsgMainActivity activity = open(R.id.me_msg_system_tv);
        // Up to 400 rounds of idle plus a 50 ms sleep, about 20 s. The loop ends silently on
        // timeout, leaving the assertion below to report what was shown.
        for (int i = 0; i < 400 && shown(activity).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(List.of("欢迎来到Biu"), shown(activity));
    }

    @Test
    public void chatListShowsTheChattedUser() throws Exception {
        UserMsgMainActivity activity = open(R.id.me_msg_chat_tv);
        // A message to 大白鹅 from the chat that the profile opens.
        UserChatActivity.start(activity, "大白鹅", 20002, "");
        UserChatActivity chat = Robolectric.buildActivity(UserChatActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.input_edt)).setText("周末见");
        chat.findViewById(R.id.submit_tv).performClick();
        // The list is reopened only after the store holds a "chats" record with this text, so the
        // message has reached the server first.
        DouTuMainFragmentTest.waitFor(() -> server.StubServer.start().store().find("chats", "sContent", "周末见") != null);

        // A second open builds a new main activity and message centre, so the chat list is loaded
        // afresh from the server.
        UserMsgMainActivity again = open(R.id.me_msg_chat_tv);
        ListView list = again.findViewById(R.id.user_direct_msg_list);
        DouTuMainFragmentTest.waitFor(() -> list.getAdapter().getCount() > 0);
        // Unlike the notice list, this adapter is read directly, without unwrapping; item 0 is
        // expected to be a ChatSession.
        ChatSession session = (ChatSession) list.getAdapter().getItem(0);
        assertEquals("大白鹅", session.sNickname);
        assertEquals("周末见", session.sNewMsg);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
