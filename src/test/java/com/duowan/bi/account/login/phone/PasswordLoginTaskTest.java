/*
 * Runs PasswordLoginTask against a /login/password route on the StubServer. The test fills the
 * task's fields by hand: context, client, phone number, a callback that stores the result, and a
 * handle wrapping a ready OkHttp call. It then runs the task with TaskExecutor and polls until
 * both the callback has a result and UserModel reports a sign-in. @After clears the login so later
 * tests start signed out.
 */
package com.duowan.bi.account.login.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.http.OkHttpProvider;
import com.funbox.lang.utils.TaskExecutor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.StubServer;

/** The password sign-in task: the accounts answer, then the app server's login. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTaskTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    @Test
    public void successfulPasswordLoginTellsItsCaller() throws Exception {
        StubServer server = StubServer.start();
        // The answer carries errcode 0 and uid 20001, the two values the assertions expect to
        // surface as the result code and as UserModel's uid.
        server.json("POST", "/login/password", req ->
                "{\"errcode\":0,\"errmsg\":\"ok\",\"jump_token\":\"j\",\"uid\":20001,\"access_token\":\"t\"}");
        AtomicReference<PhoneLoginApi.Result> told = new AtomicReference<>();
        PasswordLoginTask task = new PasswordLoginTask();
        task.context = RuntimeEnvironment.getApplication();
        task.client = PhoneLoginApi.getInstance();
        task.phoneNum = "13800000001";
        task.callback = (TaskExecutor.Callback<PhoneLoginApi.Result>) told::set;
        // The handle wraps a POST with an empty JSON body already aimed at the server's
        // /login/password URL, so the task's request goes to the route defined above.
        task.handle = new PhoneLoginApi.RequestHandle(OkHttpProvider.getClient().newCall(new Request.Builder()
                .url(server.url("/login/password")).post(RequestBody.create(MediaType.parse("application/json"), "{}")).build()));
        TaskExecutor.execute(task);
        // Polls at most 200 times, 50 ms apart (about 10 seconds). Each round idles the main
        // looper so that work posted to it can run, and the loop stops once the callback has fired
        // and the user counts as signed in.
        for (int i = 0; i < 200 && (told.get() == null || !UserModel.isLogined()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(told.get());
        assertEquals(0, told.get().code);
        assertEquals(20001, UserModel.getUid());
    }
}
