package com.duowan.bi.proto.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.bi.wup.ZB.LoginReq;
import com.duowan.bi.wup.ZB.LoginRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login request reaches the servant the setting points at and its JCE answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class GetLoginRequestRoundTripTest {
    private HttpServer server;
    private final AtomicReference<String> seen = new AtomicReference<String>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wup", exchange -> {
            byte[] frame = readAll(exchange.getRequestBody());
            UniPacket request = new UniPacket();
            request.decode(Arrays.copyOf(frame, ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16) | ((frame[2] & 0xff) << 8) | (frame[3] & 0xff)));
            LoginReq req = request.getByClass("tReq", new LoginReq());
            seen.set(request.getServantName() + "/" + request.getFuncName() + " uid=" + req.tId.lUid + " type=" + req.iLoginType);

            LoginRsp rsp = new LoginRsp();
            rsp.iState = 0;
            rsp.tProfile = new UserProfile();
            rsp.tProfile.tId = req.tId;
            rsp.tProfile.tBase = new UserBase();
            rsp.tProfile.tBase.sNickname = "Ada";
            UniPacket answer = request.createResponse();
            answer.put("", 0);
            answer.put("tRsp", rsp);
            byte[] body = answer.encode();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(WupMaster.ADDRESS_PROPERTY, "127.0.0.1:" + server.getAddress().getPort() + "/wup");
    }

    @After
    public void stopServer() {
        System.clearProperty(WupMaster.ADDRESS_PROPERTY);
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void loginGoesToTheUserServantAndTheProfileComesBack() throws Exception {
        UserId userId = new UserId();
        userId.lUid = 42;
        AtomicReference<WupResponse> answer = new AtomicReference<WupResponse>();
        WupMaster.create(this, new GetLoginRequest(3, userId)).execute(CachePolicy.ONLY_NET, answer::set);
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        WupResponse response = answer.get();
        assertNotNull(response);
        assertEquals(ResponseCode.SUCCESS, response.getResponseCode());
        assertEquals("zbuser/login uid=42 type=3", seen.get());
        assertEquals(0, response.getResultCode(GetLoginRequest.class));
        LoginRsp rsp = response.getResponse(GetLoginRequest.class);
        assertEquals(42, rsp.tProfile.tId.lUid);
        assertEquals("Ada", rsp.tProfile.tBase.sNickname);
    }
}
