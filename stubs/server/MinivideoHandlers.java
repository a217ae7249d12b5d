// Stand-in for the app's servers (not the product's code): the record/edit area's video publish: the upload
// credentials of a publish (Aliyun OSS STS, objects PUT through the proxy setting and kept by the server) and the
// publish of the uploaded video, kept in "published_videos"; the filters (colour tables) of the record and edit pages;
// the edit page's effect panel list.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class MinivideoHandlers {
    private static final AtomicInteger publishes = new AtomicInteger();

    private MinivideoHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // EffectRepository.loadFilterList (host api-a.example): one category of filters, each a zip holding its
        // colour table (a png), downloaded and unpacked by FilterModel.
        JsonArray filters = new JsonArray();
        String[][] names = {{"901", "k-warm", "ff9966"}, {"902", "k-cool", "6699ff"}};
        for (String[] f : names) {
            String zip = "/files/minivideo/filter_" + f[0] + ".zip";
            server.file(zip, Placeholders.zip(Collections.singletonMap("lut_" + f[0] + ".png",
                    Placeholders.image("png", 8, 8, Integer.parseInt(f[2], 16)))), "application/zip");
            JsonObject item = new JsonObject();
            item.addProperty("id", Integer.parseInt(f[0]));
            item.addProperty("name", f[1]);
            item.addProperty("thumb", server.url("/files/minivideo/filter_" + f[0] + ".png"));
            item.addProperty("url", server.url(zip));
            item.addProperty("md5", "md5" + f[0]);
            filters.add(item);
        }
        server.json("GET", "/filter/common", req -> {
            JsonObject category = new JsonObject();
            category.addProperty("id", 1);
            category.addProperty("name", "filters");
            category.add("icons", filters);
            JsonArray data = new JsonArray();
            data.add(category);
            return StubServer.ok(data);
        });

        // EffectRepository.loadMagicData (EditActivity's effect list, host api-a.example): one graffiti tab of effects
        // drawn over a stretch of the video; each is a zip of its .ofeffect file, its md5 that of the zip's bytes.
        JsonArray effects = new JsonArray();
        for (String[] e : new String[][]{{"951", "k-spark"}, {"952", "k-snow"}}) {
            byte[] zip = Placeholders.zip(Collections.singletonMap(e[1] + ".ofeffect",
                    ("{\"name\":\"" + e[1] + "\"}").getBytes(StandardCharsets.UTF_8)));
            server.file("/files/minivideo/effect_" + e[0] + ".zip", zip, "application/zip");
            JsonObject item = new JsonObject();
            item.addProperty("id", Integer.parseInt(e[0]));
            item.addProperty("name", e[1]);
            item.addProperty("thumb", server.url("/files/minivideo/effect_" + e[0] + ".png"));
            item.addProperty("url", server.url("/files/minivideo/effect_" + e[0] + ".zip"));
            try {
                item.addProperty("md5", VenusHandlers.md5(zip));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            effects.add(item);
        }
        server.json("GET", "/magic/common", req -> {
            JsonObject category = new JsonObject();
            category.addProperty("id", 95);
            category.addProperty("name", "effects");
            category.addProperty("expand_json", "{\"type\":\"GRAFFITI\"}");
            category.add("icons", effects);
            JsonArray data = new JsonArray();
            data.add(category);
            return StubServer.ok(data);
        });

        // OssUploadManager.fetchOssInfo: a signed-in user's credentials and an object name + url for the cover and
        // the video (in that order).
        server.json("GET", "/biugo-video/upload/oss/getPublishToken", req -> {
            long uid = req.longParam("uid", 0);
            if (uid <= 0) {
                return StubServer.error(-1, "not signed in");
            }
            String base = "publish/" + uid + "-" + publishes.incrementAndGet();
            JsonArray files = new JsonArray();
            files.add(object(base + "-cover.jpg"));
            files.add(object(base + ".mp4"));
            JsonObject data = new JsonObject();
            data.addProperty("accessKeyId", "stub");
            data.addProperty("accessKeySecret", "stub");
            data.addProperty("securityToken", "stub");
            data.addProperty("endpoint", "http://oss.stub.example");
            data.addProperty("bucket", "video");
            data.add("fileObjs", files);
            return StubServer.ok(data);
        });

        // OssUploadManager.publishVideo: the video with its cover, both uploaded; answers its id (resid).
        server.json("POST", "/biugo-video/video/publish", req -> {
            long uid = req.longParam("uid", 0);
            JsonObject video = req.bodyJson(JsonObject.class);
            if (uid <= 0 || video == null) {
                return answer(-1, "not signed in", null);
            }
            if (Store.text(video, "resUrl").isEmpty() || Store.text(video, "snapshotUrl").isEmpty()) {
                return answer(-2, "no video or cover", null);
            }
            video.addProperty("uid", uid);
            JsonObject kept = store.add("published_videos", video);
            JsonObject result = new JsonObject();
            result.addProperty("resid", kept.get("id").getAsLong());
            result.addProperty("uploadedStatus", 1);
            return answer(0, "ok", result);
        });
    }

    private static JsonObject object(String name) {
        JsonObject file = new JsonObject();
        file.addProperty("fileName", name);
        file.addProperty("url", "http://video.oss.stub.example/" + name);
        return file;
    }

    /** This API's answer: code, message and data. */
    private static Map<String, Object> answer(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }
}
