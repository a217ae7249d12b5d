/*
 * Sends a GetLoginRequest for uid 42 through WupMaster, network only, and waits for the callback
 * as the other round-trip tests do. It then checks three layers of the answer: the transport code,
 * the per-request result code, and the decoded LoginRsp profile.
 */
package com.duowan.bi.proto.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.bi.wup.ZB.LoginRsp;
import com.duowan.bi.wup.ZB.UserId;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The login request reaches the user servant of the server stand-in and its JCE answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class GetLoginRequestRoundTripTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void loginGoesToTheUserServantAndTheProfileComesBack() throws Exception {
        UserId userId = new UserId();
        userId.lUid = 42;
        AtomicReference<WupResponse> answer = new AtomicReference<WupResponse>();
        // The callback's WupResponse goes into an AtomicReference, so the polling loop below can
        // see it whichever thread delivers it.
        WupMaster.create(this, new GetLoginRequest(3, userId)).execute(CachePolicy.ONLY_NET, answer::set);
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Null after about 400 rounds of 50 ms with no answer, which the next assertion reports.
        WupResponse response = answer.get();
        assertNotNull(response);
        // getResponseCode covers the whole call, while getResultCode is the result for the
        // GetLoginRequest part alone.
        assertEquals(ResponseCode.SUCCESS, response.getResponseCode());
        assertEquals(0, response.getResultCode(GetLoginRequest.class));
        LoginRsp rsp = response.getResponse(GetLoginRequest.class);
        assertEquals(42, rsp.tProfile.tId.lUid);
        // The expected nickname is "user" followed by the requested uid, 42.
        assertEquals("user42", rsp.tProfile.tBase.sNickname);
    }
}
