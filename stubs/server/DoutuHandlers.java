// Stand-in for the app's servers (not the product's code): the stickers API of the proto HTTP API (doutu/apiDoutu.php,
// apiDoutuBanner.php, apiEmoticon.php): the hot sticker list, hot sticker sets, banners, search, recommended emoticon
// packages, and collecting stickers; from the "doutuImgs", "doutuImgSets", "doutuBanners", "emoticons" and
// "collects" tables (seed: data/doutu.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DoutuHandlers {
    /** Hot stickers a page. */
    private static final int PAGE = 12;

    private DoutuHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // The hot stickers, newest first in table order, page 1 first.
        server.proto("doutu/apiDoutu.php", "GetHotBiaoQing", req ->
                StubServer.ok(imgPage(store.list("doutuImgs"), req.intParam("page", 1), PAGE)));

        // Stickers by keyword (title or text), page 1 first, num a page.
        server.proto("doutu/apiDoutu.php", "GetDouTuSearch", req -> {
            String keyword = req.param("keyword", "");
            if (keyword.trim().isEmpty()) {
                return StubServer.error(-1, "请输入关键字");
            }
            return StubServer.ok(imgPage(store.search("doutuImgs", keyword.trim(), "title", "text"),
                    req.intParam("page", 1), req.intParam("num", PAGE)));
        });

        // The hot sticker sets: each set is a tag whose stickers share the listid.
        server.proto("doutu/apiDoutu.php", "GetHotTuJi", req -> {
            JsonArray sets = new JsonArray();
            for (JsonObject o : store.list("doutuImgSets")) {
                JsonObject set = new JsonObject();
                set.addProperty("id", Store.text(o, "id"));
                JsonObject material = new JsonObject();
                material.addProperty("tag", Store.text(o, "tag"));
                material.addProperty("tag_name", Store.text(o, "tag_name"));
                material.addProperty("fcover", Store.text(o, "fcover"));
                material.addProperty("url", Store.text(o, "url"));
                set.add("material", material);
                sets.add(set);
            }
            return StubServer.ok(sets);
        });

        // The stickers tab's banners.
        server.proto("doutu/apiDoutuBanner.php", req -> StubServer.ok(Store.array(store.list("doutuBanners"))));

        // Recommended emoticon packages (most visited first) with their author, page 1 first, num a page.
        server.proto("doutu/apiEmoticon.php", "GetRecommendEmoticon", req -> {
            List<JsonObject> pkgs = new ArrayList<>(store.list("emoticons"));
            pkgs.sort((a, b) -> Integer.compare(b.get("emoticonAccessCount").getAsInt(), a.get("emoticonAccessCount").getAsInt()));
            int num = Math.max(1, req.intParam("num", 20));
            JsonArray list = new JsonArray();
            for (JsonObject p : Store.page(pkgs, Math.max(1, req.intParam("page", 1)), num, 1)) {
                JsonObject item = p.deepCopy();
                JsonObject user = store.find("users", "uid", Store.text(p, "uId"));
                if (user != null) {
                    item.addProperty("sNickname", Store.text(user, "sNickname"));
                    item.addProperty("sIcon", Store.text(user, "sIcon"));
                }
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("totalPageCount", (pkgs.size() + num - 1) / num);
            return StubServer.ok(data);
        });

        // Collecting (action 1) or letting go (else) of a package (type 1) or a sticker picture (type 2, imgUrl).
        server.proto("doutu/apiEmoticon.php", "StoreEmoticonData", req -> {
            String uid = req.param("uId", "");
            if (uid.isEmpty() || uid.startsWith("-") || "0".equals(uid)) {
                return StubServer.error(-1, "请先登录");
            }
            String id = req.param("id", "");
            String type = req.param("type", "");
            List<JsonObject> same = collected(store, uid, id);
            if ("1".equals(req.param("action", "1"))) {
                if (same.isEmpty()) {
                    JsonObject c = new JsonObject();
                    c.addProperty("uId", uid);
                    c.addProperty("itemId", id);
                    c.addProperty("type", type);
                    c.addProperty("imgUrl", req.param("imgUrl", ""));
                    store.add("collects", c);
                }
            } else {
                for (JsonObject o : same) {
                    store.remove("collects", o);
                }
            }
            return StubServer.ok(null);
        });

        // Whether the user collected the sticker (status 1) or not (2).
        server.proto("doutu/apiEmoticon.php", "IsStoreEmoticonImg", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", collected(store, req.param("uId", ""), req.param("id", "")).isEmpty() ? 2 : 1);
            return StubServer.ok(data);
        });
    }

    private static List<JsonObject> collected(Store store, String uid, String id) {
        return store.filter("collects", o -> Store.text(o, "uId").equals(uid) && Store.text(o, "itemId").equals(id));
    }

    private static Map<String, Object> imgPage(List<JsonObject> all, int page, int size) {
        size = Math.max(1, size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", Store.array(Store.page(all, Math.max(1, page), size, 1)));
        data.put("totalPageCount", (all.size() + size - 1) / size);
        data.put("totalCount", all.size());
        return data;
    }
}
