/*
 * Runs HttpMaster requests against a JDK HttpServer on a loopback port, so requests go through the
 * real client and callback path. ShelfRequest stores a path in its config and builds its call from
 * a Retrofit interface that HttpMaster creates. request() then waits, idling the main looper,
 * until the callback has answered the expected number of times. The server answers /shelf with
 * code 1 and a shelf named cats, and /refused with code 7. Any other path gets an error body under
 * "text", sent with 503 for /busy.
 */
package com.yy.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.protocol.ProtocolRequest;
import com.yy.network.http.respon.ApiError;
import com.yy.network.http.respon.HttpResponse;
import com.yy.network.util.CachePolicy;
import com.yy.network.util.DataFrom;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** The JSON API client unwraps {code,msg,data} answers; code 1 is success, the rest, HTTP errors and no network fail. */
@RunWith(RobolectricTestRunner.class)
public class HttpMasterTest {
    /**
     * A new server is started before each test and stopped after it.
     */
    private HttpServer server;

    public static class Shelf {
        String name;
    }

    interface ShelfApi {
        @GET
        Call<HttpResponse<Shelf>> get(@Url String path);
    }

    static class ShelfRequest extends ProtocolRequest<Shelf> {
        private final String path;

        ShelfRequest(String path) {
            this.path = path;
        }

        @Override
        public void prepare() {
            config.url = path;
        }

        @Override
        public Call<HttpResponse<Shelf>> createWrappedCall() {
            return HttpMaster.INSTANCE.createApi(ShelfApi.class).get(path);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/shelf") ? "{\"code\":1,\"msg\":\"ok\",\"data\":{\"name\":\"cats\"}}"
                    : path.equals("/refused") ? "{\"code\":7,\"msg\":\"no such shelf\",\"data\":null}"
                    : "{\"text\":{\"code\":42,\"msg\":\"busy\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Only /busy gets an HTTP error. /refused is sent with 200 and fails through its code
            // field.
            exchange.sendResponseHeaders(path.equals("/busy") ? 503 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange finishes the response, so the client is not left waiting.
            exchange.close();
        });
        server.start();
        // The application set the client up at start; here it is pointed at the local server.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Both arguments get the same local URL, so every base address the client uses points at
        // this server.
        HttpMaster.INSTANCE.init(url, url);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the request and collects what the callback hears, as "from:name" or "from:code:msg". */
    private List<String> request(String path, CachePolicy policy, int answers) throws Exception {
        // Filled from whichever thread the callback runs on and read here after the polling loop.
        List<String> heard = new ArrayList<>();
        HttpMaster.INSTANCE.request(new ShelfRequest(path), policy, new ProtocolCallback<Shelf>() {
            @Override
            public void onSuccess(DataFrom from, Shelf data) {
                heard.add(from + ":" + data.name);
            }

            @Override
            public void onFail(DataFrom from, ApiError error) {
                heard.add(from + ":" + error.code + ":" + error.msg);
            }
        });
        // At most 700 rounds of 30 ms, about 21 s, ending early once the expected number of
        // answers has arrived. Extra or missing answers show up in the asserted string.
        for (int i = 0; i < 700 && heard.size() < answers; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return heard;
    }

    @Test
    public void answerIsUnwrappedAndCachedForTheNextRequest() throws Exception {
        assertEquals("[Net:cats]", request("/shelf", CachePolicy.ONLY_NET, 1).toString());
        // After the first request, CACHE_NET answers twice: first from the cache with the earlier
        // result, then from the network.
        assertEquals("[Cache:cats, Net:cats]", request("/shelf", CachePolicy.CACHE_NET, 2).toString());
    }

    @Test
    public void refusedAndFailedAnswersReachOnFail() throws Exception {
        // A 200 answer whose code is not 1 reaches onFail with the server's code and msg.
        assertEquals("[Net:7:no such shelf]", request("/refused", CachePolicy.ONLY_NET, 1).toString());
        // An HTTP error carries the server's {"text":{code,msg}}.
        assertEquals("[Net:42:busy]", request("/busy", CachePolicy.ONLY_NET, 1).toString());
        // Offline, the request fails at once.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request must fail with code -10001. Its message is not
        // checked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(request("/shelf", CachePolicy.ONLY_NET, 1).toString().startsWith("[Net:-10001:"));
    }
}
