// Stand-in for the app's servers (not the product's code): the record/edit area's video publish: the upload
// credentials of a publish (Aliyun OSS STS, objects PUT through the proxy setting and kept by the server) and the
// publish of the uploaded video, kept in "published_videos"; the filters (colour tables) of the record and edit pages;
// the edit page's stickers (decal/common) from the "stickerGroups" table of data/minivideo.json;
// the edit page's effect panel list (magic/common).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

        // EffectRepository.loadMagicData (StickerEffectAddingFragment's stickers.example): the sticker groups (the
        // categoryId asked, 0 for all), each sticker a zip of its frames (PNGs) and the .ofeffect that lists them, as
        // StickerEffectOperationFragment reads it; its md5 is that of the zip.
        for (JsonObject group : store.list("stickerGroups")) {
            for (com.google.gson.JsonElement e : group.getAsJsonArray("icons")) {
                JsonObject icon = e.getAsJsonObject();
                String zip = "/files/minivideo/sticker_" + icon.get("id").getAsInt() + ".zip";
                byte[] bytes = stickerZip(icon);
                server.file(zip, bytes, "application/zip");
                icon.addProperty("thumb", server.url("/files/minivideo/sticker_" + icon.get("id").getAsInt() + ".png"));
                icon.addProperty("url", server.url(zip));
                icon.addProperty("md5", md5(bytes));
            }
        }
        server.json("GET", "stickers.example", "/decal/common", req -> {
            int categoryId = req.intParam("categoryId", 0);
            JsonArray data = new JsonArray();
            for (JsonObject group : store.list("stickerGroups")) {
                if (categoryId == 0 || group.get("id").getAsInt() == categoryId) {
                    data.add(group);
                }
            }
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

    /** A sticker's package: frame_N.png for each of its frames and sticker.ofeffect naming them. */
    private static byte[] stickerZip(JsonObject icon) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonArray frames = new JsonArray();
        for (int i = 0; i < icon.get("frames").getAsInt(); i++) {
            entries.put("frame_" + i + ".png", Placeholders.image("png", 16, 16, Integer.parseInt(Store.text(icon, "rgb"), 16)));
            frames.add("frame_" + i + ".png");
        }
        JsonObject paramf = new JsonObject();
        paramf.addProperty("Width", icon.get("width").getAsDouble());
        JsonObject ext = new JsonObject();
        ext.add("pngPathArr", frames);
        ext.addProperty("timeInterval", 100);
        JsonObject filter = new JsonObject();
        filter.addProperty("type", "TrackPlaneAnimationFilter");
        filter.add("paramf", paramf);
        filter.add("ext_data", ext);
        JsonArray list = new JsonArray();
        list.add(filter);
        JsonObject effect = new JsonObject();
        effect.add("filter_list", list);
        entries.put("sticker.ofeffect", effect.toString().getBytes(StandardCharsets.UTF_8));
        return Placeholders.zip(entries);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
