// Stand-in for the app's servers (not the product's code): one HTTP server on 127.0.0.1 that speaks the app's wire
// formats (WUP/JCE, the proto HTTP API, {code,msg,data} JSON APIs, uploads, file downloads) from its own Store.
package server;

import com.duowan.jce.wup.UniPacket;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The contract the area handlers code against.
 *
 * Start (idempotent; the app does not start it by itself, only StartProgram and tests do):
 *   StubServer server = StubServer.start();   // in a test: @BeforeClass, so that the settings exist before
 *                                              // BiApplication.onCreate of each test reads them
 *   server.port(); server.url("/files/a.png") -> "http://127.0.0.1:PORT/files/a.png"; server.store()
 * start() sets the app's settings (system properties): funbox.wup.address (WupMaster.ADDRESS_PROPERTY, also the
 * base of the Retrofit WUP services built in BiApplication), bi.proto.address (ProtoRequest.ADDRESS_PROPERTY, also
 * UploadResourceUtil), and http.proxyHost/http.proxyPort: every other plain-http host the code names
 * (HttpMaster's api.appmaker.example, Retrofit services, picture/file hosts) reaches this server as a proxy
 * request, so handlers see the original host and path. https hosts are not reached.
 *
 * Registering (a later registration of the same key replaces the earlier one):
 *   server.wup(String servant, String func, WupHandler h)            WUP packets (funbox WupCall batches and the
 *       Retrofit WUP converter): JceStruct handle(WupReq call); call.req(new XReq()) reads "tReq",
 *       call.code = n sets the result code (default 0); the returned struct goes under "tRsp" (null: none).
 *   server.proto(String path, String funcName, Handler h)            proto API (ProtoRequest2): path as the request
 *   server.proto(String path, Handler h)                               class writes it ("doutu/apiFace.php"),
 *       funcName matched against the "funcName" param (null: any). Return the whole answer, e.g. ok(data).
 *   server.json(String method, String path, Handler h)               {code,msg,data} APIs, any host ("/materiallib/list")
 *   server.json(String method, String host, String path, Handler h)  ... only for that host (paths that clash)
 *       method "GET"/"POST"/... or null for any. Handler: Object handle(Req req) throws Exception;
 *       req.param("page"), req.intParam("page", 1), req.longParam(..), req.host, req.path, req.method, req.body,
 *       req.bodyJson(Class), req.files (multipart parts). Return: String (sent as is), Answer (status, type,
 *       bytes), or any object (sent as JSON with Gson). Helpers: StubServer.ok(data) = {code:0,msg:"ok",data},
 *       answer(code, msg, data), error(code, msg).
 *   server.file(String path, byte[] bytes, String contentType)        a download at that path on any host.
 *       Without one, GET /files/NAME.png|jpg|jpeg|gif|webp|zip|mp3 answers a generated placeholder (Placeholders).
 * Uploads: multipart POST to /upload.php and PUT (Aliyun OSS objects; answered with an ETag and x-oss-request-id) are
 * kept in the store's files and served back at the url answered (see CoreHandlers).
 * Store: server.store() (see Store): tables seeded from stubs/server/data/*.json ("${server}" in them becomes
 * "http://127.0.0.1:PORT"), list/filter/page/add.
 * Unknown: WUP answers result code -1 with no tRsp; HTTP answers 404 with {"code":-1,"msg":"not found ..."}.
 * Areas: each adds stubs/server/AreaHandlers.java with static register(StubServer) and one line in registerAll.
 */
public final class StubServer {
    private static final String TAG = "StubServer";
    /** The one running instance. */
    private static StubServer running;

    /** One line an area. */
    private static void registerAll(StubServer server) {
        CoreHandlers.register(server);
        DoutuHandlers.register(server);
        CommunityHandlers.register(server);
        HomeHandlers.register(server);
        MusicHandlers.register(server);
        VideoEditorHandlers.register(server);
        VenusHandlers.register(server);
        SquareHandlers.register(server);
        MeHandlers.register(server);
        MaterialLibHandlers.register(server);
        NewsHandlers.register(server);
        PhotoAlbumHandlers.register(server);
        MinivideoHandlers.register(server);
    }

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public interface WupHandler {
        Object handle(WupReq call) throws Exception;
    }

    /** One WUP packet of a request. */
    public static final class WupReq {
        public final UniPacket packet;
        public final Req http;
        /** The result code answered under "" (>= 0: success). */
        public int code;

        WupReq(UniPacket packet, Req http) {
            this.packet = packet;
            this.http = http;
        }

        /** The request struct under "tReq", read into the given empty struct. */
        public <T> T req(T proto) {
            return packet.getByClass("tReq", proto);
        }

        public <T> T get(String name, T proto) {
            return packet.getByClass(name, proto);
        }
    }

    /** An HTTP answer given as is. */
    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] bytes;
        /** Extra response headers. */
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Answer(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An uploaded or registered file. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An HTTP request as a handler sees it. */
    public static final class Req {
        public final String method;
        /** The host the app named (Host header or the proxy request's URL), without port. */
        public final String host;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** Query, url-encoded form and multipart text fields. */
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Multipart file parts by field name. */
        public final Map<String, Part> files = new LinkedHashMap<String, Part>();

        Req(String method, String host, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String dflt) {
            String v = params.get(name);
            return v == null ? dflt : v;
        }

        public int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return dflt;
            }
        }

        public long longParam(String name, long dflt) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (RuntimeException e) {
                return dflt;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as JSON into the class. */
        public <T> T bodyJson(Class<T> type) {
            return GSON.fromJson(bodyText(), type);
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Store store;
    private final Map<String, WupHandler> wupRoutes = new ConcurrentHashMap<String, WupHandler>();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, Part> files = new ConcurrentHashMap<String, Part>();

    private static final class Route {
        final String method;
        final String host;
        final String path;
        final String func;
        final Handler handler;

        Route(String method, String host, String path, String func, Handler handler) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.func = func;
            this.handler = handler;
        }
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** Starts the server once (later calls return the running one) and points the app's settings at it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                StubServer server = new StubServer();
                registerAll(server);
                server.http.start();
                running = server;
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stub server", e);
            }
        }
        running.applySettings();
        return running;
    }

    private void applySettings() {
        String address = "127.0.0.1:" + port();
        System.setProperty("funbox.wup.address", address + "/wup");
        System.setProperty("bi.proto.address", address);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The url of a path on this server, e.g. url("/files/a.png"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + (path.startsWith("/") ? path : "/" + path);
    }

    public Store store() {
        return store;
    }

    public void wup(String servant, String func, WupHandler handler) {
        wupRoutes.put(servant + "/" + func, handler);
    }

    public void proto(String path, Handler handler) {
        proto(path, null, handler);
    }

    public void proto(String path, String funcName, Handler handler) {
        route(null, null, path, funcName, handler);
    }

    public void json(String method, String path, Handler handler) {
        route(method, null, path, null, handler);
    }

    public void json(String method, String host, String path, Handler handler) {
        route(method, host, path, null, handler);
    }

    public void file(String path, byte[] bytes, String contentType) {
        files.put(slash(path), new Part("file", path, contentType, bytes));
    }

    /** Keeps an uploaded file at the path and returns the url it is served at. */
    public String keepFile(String path, Part part) {
        files.put(slash(path), part);
        return url(path);
    }

    public static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    public static Map<String, Object> ok(Object data) {
        return answer(0, "ok", data);
    }

    public static Map<String, Object> error(int code, String msg) {
        return answer(code, msg, null);
    }

    private void route(String method, String host, String path, String func, Handler handler) {
        String m = method == null ? null : method.toUpperCase(Locale.US);
        String p = slash(path);
        routes.put(m + " " + host + " " + p + " " + func, new Route(m, host, p, func, handler));
    }

    private static String slash(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    // ---- dispatch ----

    private void exchange(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Req req = read(ex);
            String type = req.header("Content-Type");
            if ("POST".equals(req.method) && type != null && type.startsWith("application/multipart-formdata")) {
                answer = new Answer(200, "application/multipart-formdata", wupBatch(req));
            } else {
                answer = http(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            answer = new Answer(500, "application/json", GSON.toJson(error(-1, String.valueOf(t))).getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = answer.bytes;
        if (answer.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", answer.contentType);
        }
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            rawHeaders(ex).put(h.getKey(), java.util.Collections.singletonList(h.getValue()));
        }
        boolean noBody = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(answer.status, noBody ? -1 : (bytes.length == 0 ? -1 : bytes.length));
        if (!noBody && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /**
     * The answer's header map as written: HttpServer's Headers would write "x-oss-request-id" as "X-oss-request-id"
     * and "ETag" as "Etag", and the OSS library looks both up in a case-sensitive map (surefire's argLine opens
     * com.sun.net.httpserver for this).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> rawHeaders(HttpExchange ex) throws IOException {
        try {
            java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            return (Map<String, List<String>>) map.get(ex.getResponseHeaders());
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        if (hostHeader != null && !hostHeader.isEmpty()) {
            host = hostHeader;
        }
        if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']')) {
            host = host.substring(0, host.lastIndexOf(':'));
        }
        Req req = new Req(ex.getRequestMethod().toUpperCase(Locale.US), host, uri.getPath() == null ? "/" : uri.getPath(),
                ex.getRequestHeaders(), readAll(ex.getRequestBody()));
        parseQuery(uri.getRawQuery(), req.params);
        String type = req.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(req.bodyText(), req.params);
        } else if (type != null && type.startsWith("multipart/")) {
            Multipart.parse(type, req.body, req.params, req.files);
        }
        return req;
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Answer http(Req req) throws Exception {
        Route best = null;
        int bestScore = -1;
        String func = req.param("funcName");
        for (Route r : routes.values()) {
            if ((r.method != null && !r.method.equals(req.method)) || (r.host != null && !r.host.equals(req.host))
                    || !r.path.equals(req.path) || (r.func != null && !r.func.equals(func))) {
                continue;
            }
            int score = (r.host != null ? 4 : 0) + (r.func != null ? 2 : 0) + (r.method != null ? 1 : 0);
            if (score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        if (best != null) {
            return toAnswer(best.handler.handle(req));
        }
        if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            Part file = files.get(req.path);
            if (file != null) {
                return new Answer(200, file.contentType, file.bytes);
            }
            if (req.path.startsWith("/files/")) {
                byte[] made = Placeholders.forName(req.path);
                if (made != null) {
                    return new Answer(200, Placeholders.contentType(req.path), made);
                }
            }
        }
        if ("PUT".equals(req.method) && req.body.length > 0) {
            // An object upload (Aliyun OSS PutObject and plain PUTs): kept at its path, served back by GET.
            keepFile(req.path, new Part("file", req.path, req.header("Content-Type"), req.body));
            Answer put = new Answer(200, null, new byte[0]);
            put.headers.put("ETag", "\"" + Integer.toHexString(Arrays.hashCode(req.body)) + "\"");
            put.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
            return put;
        }
        String msg = "not found: " + req.method + " " + req.host + req.path + (func != null ? " funcName=" + func : "");
        android.util.Log.w(TAG, msg);
        return new Answer(404, "application/json", GSON.toJson(error(-1, msg)).getBytes(StandardCharsets.UTF_8));
    }

    private static Answer toAnswer(Object result) {
        if (result instanceof Answer) {
            return (Answer) result;
        }
        if (result == null) {
            return new Answer(404, "application/json", GSON.toJson(error(-1, "no such item")).getBytes(StandardCharsets.UTF_8));
        }
        String text = result instanceof String ? (String) result
                : result instanceof JsonElement ? result.toString() : GSON.toJson(result);
        return new Answer(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Frames in (4-byte big-endian length counting itself, then the packet), one answer frame each out. */
    private byte[] wupBatch(Req req) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] body = req.body;
        int at = 0;
        while (at + 4 <= body.length) {
            int len = ((body[at] & 0xff) << 24) | ((body[at + 1] & 0xff) << 16) | ((body[at + 2] & 0xff) << 8) | (body[at + 3] & 0xff);
            if (len <= 4 || at + len > body.length) {
                throw new IOException("bad WUP frame length " + len);
            }
            UniPacket packet = new UniPacket();
            packet.setEncodeName("UTF-8");
            packet.decode(Arrays.copyOfRange(body, at, at + len));
            at += len;
            out.write(wupOne(packet, req).encode());
        }
        return out.toByteArray();
    }

    private UniPacket wupOne(UniPacket packet, Req req) {
        UniPacket answer = packet.createResponse();
        WupHandler handler = wupRoutes.get(packet.getServantName() + "/" + packet.getFuncName());
        WupReq call = new WupReq(packet, req);
        Object rsp = null;
        if (handler == null) {
            android.util.Log.w(TAG, "no WUP handler: " + packet.getServantName() + "/" + packet.getFuncName());
            call.code = -1;
        } else {
            try {
                rsp = handler.handle(call);
            } catch (Exception e) {
                e.printStackTrace();
                call.code = -1;
                rsp = null;
            }
        }
        answer.put("", call.code);
        if (rsp != null) {
            answer.put("tRsp", rsp);
        }
        return answer;
    }

    /** JSON text parsed, for handlers that build answers by hand. */
    public static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
