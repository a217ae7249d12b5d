// Stand-in for the app's servers (not the product's code): the record/edit area's video publish: the upload
// credentials of a publish (Aliyun OSS STS, objects PUT through the proxy setting and kept by the server) and the
// publish of the uploaded video, kept in "published_videos".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class MinivideoHandlers {
    private static final AtomicInteger publishes = new AtomicInteger();

    private MinivideoHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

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
