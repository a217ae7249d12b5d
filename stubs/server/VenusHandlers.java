// Stand-in for the app's servers (not the product's code): the Venus model list of the PHP API
// (GET /app/index.php?r=sdk/getVenusModelList on the app's API host) and the model zips it names; the cut-out
// editor's materials (commom/apiCustom.php funcName getCustomCate, getCustomPicByType, getStickerByType on its
// material host, which is plain http only in a debug build of the app).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The table "venusModels" (data/venus.json) holds one row a model: type, version and the names of
 * its files (fileList). The list answers, per type, the row of that type as the app's VenusModelBean
 * (fileList, md5, version, zipUrl); each zip is built from the row (one small file a name), served
 * at /venus/TYPE/VERSION.zip, and its md5 is that of the zip's bytes. A row changed in the store
 * (a new version) is answered, with a new zip, on the next request.
 */
public final class VenusHandlers {
    static final String TABLE = "venusModels";
    private static final String HOST = "api.appmaker.example";

    private VenusHandlers() {
    }

    public static void register(StubServer server) {
        server.json("GET", HOST, "/app/index.php", req -> {
            if (!"sdk/getVenusModelList".equals(req.param("r"))) {
                return new StubServer.Answer(404, "application/json; charset=utf-8",
                        StubServer.GSON.toJson(StubServer.error(-1, "not found " + req.param("r"))).getBytes(StandardCharsets.UTF_8));
            }
            Map<String, JsonArray> data = new LinkedHashMap<String, JsonArray>();
            for (JsonObject row : server.store().list(TABLE)) {
                String type = Store.text(row, "type");
                String version = Store.text(row, "version");
                List<String> files = StubServer.GSON.fromJson(row.get("fileList"), new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
                byte[] zip = zip(type, version, files);
                String path = "/venus/" + type + "/" + version + ".zip";
                server.file(path, zip, "application/zip");
                JsonObject bean = new JsonObject();
                bean.add("fileList", row.get("fileList"));
                bean.addProperty("md5", md5(zip));
                bean.addProperty("version", version);
                bean.addProperty("zipUrl", server.url(path));
                data.computeIfAbsent(type, k -> new JsonArray()).add(bean);
            }
            return StubServer.ok(data);
        });

        // The cut-out editor's materials: the categories (shared by backgrounds and stickers), then per category
        // (type) the backgrounds and stickers whose "cate" it is, page by page (num a page; totalPage counts them).
        // A background row with "color" (RRGGBB) has its picture made here, one solid colour, at its bgUrl.
        for (JsonObject bg : server.store().list(BACKGROUNDS)) {
            if (bg.has("color")) {
                server.file(java.net.URI.create(Store.text(bg, "bgUrl")).getPath(),
                        Placeholders.image("png", 64, 64, Integer.parseInt(Store.text(bg, "color"), 16)), "image/png");
            }
        }
        server.proto("commom/apiCustom.php", "getCustomCate", req -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", Store.array(server.store().list("davinciCategories")));
            return StubServer.ok(data);
        });
        server.proto("commom/apiCustom.php", "getCustomPicByType", req -> materialPage(server, BACKGROUNDS, req));
        server.proto("commom/apiCustom.php", "getStickerByType", req -> materialPage(server, "davinciStickers", req));
    }

    static final String BACKGROUNDS = "davinciBackgrounds";

    /** One page of the table's rows of the asked category: {list, totalPage}. */
    private static Object materialPage(StubServer server, String table, StubServer.Req req) {
        String type = req.param("type");
        if (type == null || type.isEmpty()) {
            return StubServer.error(-1, "type is empty");
        }
        List<JsonObject> rows = server.store().where(table, "cate", type);
        int num = Math.max(1, req.intParam("num", 20));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", Store.array(Store.page(rows, req.intParam("page", 1), num, 1)));
        data.put("totalPage", Math.max(1, (rows.size() + num - 1) / num));
        return StubServer.ok(data);
    }

    /** The model's zip: one entry a file name, holding "type version name". */
    static byte[] zip(String type, String version, List<String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : files) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0L);
                out.putNextEntry(entry);
                out.write((type + " " + version + " " + name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
