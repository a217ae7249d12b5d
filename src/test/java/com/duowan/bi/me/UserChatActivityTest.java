/*
 * Tests private chat for a signed-in user against StubServer. The test signs user 20001 in, starts
 * UserChatActivity toward user 20002, and waits until the server's existing message is listed. It
 * then sends a new message, waiting until that message appears and checking that the input is
 * cleared. A second activity built from the same intent must list both messages in order, so the
 * message has to have reached the server. The helpers read message texts from the ListView's
 * adapter and poll until a text appears.
 */
package com.duowan.bi.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.ChatItem;
import com.yy.platform.loginlite.AuthCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Chat while signed in: the list comes from the server, and a sent message is in the next list too. */
@RunWith(RobolectricTestRunner.class)
public class UserChatActivityTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    /**
     * Only ChatItem entries count, so other adapter items are skipped. A missing adapter gives an
     * empty list.
     */
    private static List<String> shown(UserChatActivity chat) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.user_chat_lv)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ChatItem) {
                texts.add(((ChatItem) adapter.getItem(i)).sContent);
            }
        }
        return texts;
    }

    /**
     * Gives up silently after 400 × 50 ms, about 20 seconds; the assertions that follow then
     * report the failure.
     */
    private static void waitFor(UserChatActivity chat, String text) throws InterruptedException {
        for (int i = 0; i < 400 && !shown(chat).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @After
    public void signOut() {
        AuthCore.setAccount(null, null, 0);
        UserModel.clearLogin();
    }

    @Test
    public void sentMessageShowsInNextList() throws Exception {
        AuthCore.setAccount("008613800000001", "secret1", 20001);
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The recorded intent is reused below to open the same conversation a second time.
        UserChatActivity.start(host, "大白鹅", 20002, "");
        Intent intent = shadowOf(host).getNextStartedActivity();

        UserChatActivity chat = Robolectric.buildActivity(UserChatActivity.class, intent).setup().get();
        waitFor(chat, "你好呀");
        assertEquals(List.of("你好呀"), shown(chat));
        ((EditText) chat.findViewById(R.id.input_edt)).setText("今晚吃什么");
        chat.findViewById(R.id.submit_tv).performClick();
        waitFor(chat, "今晚吃什么");
        // An empty input after the send shows that the screen cleared the field after submitting.
        assertEquals("", ((EditText) chat.findViewById(R.id.input_edt)).getText().toString());

        // A new activity with the same intent loads the list again from the server, so the sent
        // text can only appear if the server stored it.
        UserChatActivity again = Robolectric.buildActivity(UserChatActivity.class, intent).setup().get();
        waitFor(again, "今晚吃什么");
        assertEquals(List.of("你好呀", "今晚吃什么"), shown(again));
    }
}
