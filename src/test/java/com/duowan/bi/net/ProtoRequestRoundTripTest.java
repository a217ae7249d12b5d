package com.duowan.bi.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.bi.proto.LogUsedTimesRequest;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.athena.util.RuntimeInfo;

/** An app request goes to the address the setting names and its JSON answer comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ProtoRequestRoundTripTest {
    private HttpServer server;
    private final AtomicReference<String> seen = new AtomicReference<String>();

    @Before
    public void startServer() throws Exception {
        // The application's part at start: the address selectors read the preferences through it.
        RuntimeInfo.sAppContext = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " host=" + exchange.getRequestHeaders().getFirst("Host"));
            byte[] body = "{\"code\":0,\"msg\":\"logged\",\"count\":3}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(ProtoRequest.ADDRESS_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(ProtoRequest.ADDRESS_PROPERTY);
        server.stop(0);
    }

    @Test
    public void requestReachesTheSetAddressAndTheAnswerComesBack() throws Exception {
        AtomicReference<ProtoResponse> answer = new AtomicReference<ProtoResponse>();
        ProtoRequest.create(this, new LogUsedTimesRequest(7, 2)).execute(CachePolicy.ONLY_NET, answer::set);
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ProtoResponse response = answer.get();
        assertNotNull(response);
        assertEquals(ResponseCode2.SUCCESS, response.resultCode);
        assertEquals("logged", response.message);
        assertEquals(3, response.count);
        assertEquals(DataFrom.Net, response.dataFrom);
        String request = seen.get();
        assertTrue(request, request.startsWith("GET /commom/apiCustom.php?"));
        assertTrue(request, request.contains("funcName=logUsedTimes") && request.contains("id=7") && request.contains("type=2"));
        // The host the app picked stays in the Host header.
        assertTrue(request, request.endsWith("host=api.appmaker.example:80"));
    }
}
