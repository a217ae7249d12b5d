/*
 * Passes a registration-success intent straight to DuowanPushMessageReceiver.onReceive. It then
 * checks that UserModel holds both ids at once and that the stub server's store eventually has a
 * matching pushRegistrations record. Reporting to the server is asynchronous, so the test polls up
 * to 400 times, idling the main looper and sleeping 50 ms each time.
 */
package com.duowan.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.duowan.bi.model.UserModel;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A push channel registration is kept on the device and reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class DuowanPushMessageReceiverTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void channelRegistrationIsKeptAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.duowan.push.action.regist_success")
                .putExtra("pkg_name", app.getPackageName())
                .putExtra("push_service", 0)
                .putExtra("userid", "push-user-7")
                .putExtra("channelid", "channel-7");
        // Calling onReceive directly skips broadcast delivery, so no receiver needs to be
        // registered.
        new DuowanPushMessageReceiver().onReceive(app, intent);

        // Both ids must already be stored when onReceive returns, before any waiting.
        assertEquals("push-user-7", UserModel.getBaiduUserId());
        assertEquals("channel-7", UserModel.getBaiduChannelId());
        JsonObject kept = null;
        for (int i = 0; i < 400 && kept == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // The record is looked up by its sChannelId value; find returns null until the report
            // has arrived.
            kept = StubServer.start().store().find("pushRegistrations", "sChannelId", "channel-7");
        }
        assertNotNull(kept);
        assertEquals("push-user-7", kept.get("sPushUserId").getAsString());
    }
}
