// Stand-in for the app's servers (not the product's code): the stickers API of the proto HTTP API (doutu/apiDoutu.php,
// apiDoutuBanner.php, apiEmoticon.php): the hot sticker list, hot sticker sets, banners, search (no hits: no data),
// recommended emoticon packages (also the float window's, and their pictures), and collecting stickers; the emoticon packages (a user's list, detail, search, create, delete, add/remove/move/sort
// images, rename, collectors, makers, reports, a user's message status; a user's collected stickers are the package "<uid>_mystoreloveemoticon");
// the face stickers recommended after a face is made, the user's faces; the categories, a tag's stickers, the hot
// search words; from the "doutuImgs", "doutuImgSets", "doutuSorts", "doutuHotWords", "doutuBanners", "emoticons", "collects", "reports",
// "emoticonMsgStatus", "faceTemplates" and "faceObjs" tables (seed: data/doutu.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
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
            List<JsonObject> found = store.search("doutuImgs", keyword.trim(), "title", "text");
            // No hits: no data, which the search screens read as an empty result.
            return StubServer.ok(found.isEmpty() ? null : imgPage(found, req.intParam("page", 1), req.intParam("num", PAGE)));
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

        // The float window's recommended packages (KbRecommendEmoticonPkg), most visited first, a page of 18 from 1.
        server.proto("doutu/apiEmoticon.php", "GetKbRecommendEmoticon", req -> {
            List<JsonObject> pkgs = new ArrayList<>(store.list("emoticons"));
            pkgs.sort((a, b) -> Integer.compare(b.get("emoticonAccessCount").getAsInt(), a.get("emoticonAccessCount").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonObject p : Store.page(pkgs, Math.max(1, req.intParam("page", 1)), 18, 1)) {
                JsonObject item = new JsonObject();
                item.addProperty("tag", Store.text(p, "emoticonId"));
                item.addProperty("tag_name", Store.text(p, "emoticonName"));
                item.addProperty("fcover", Store.text(p, "emoticonImg"));
                item.addProperty("type", "emoticonpacket");
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("totalPageCount", (pkgs.size() + 17) / 18);
            data.put("totalCount", pkgs.size());
            return StubServer.ok(data);
        });

        // A package's pictures in the float window (KbRecommendEmoticon; type 2 a gif, 1 else), page 1 first.
        server.proto("doutu/apiEmoticon.php", "GetKbEmoticonDetail", req -> {
            JsonObject p = store.find("emoticons", "emoticonId", req.param("id", ""));
            if (p == null) {
                return StubServer.error(-1, "表情包不存在");
            }
            List<JsonObject> imgs = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("emoticonList")) {
                String url = Store.text(e.getAsJsonObject(), "imgUrl");
                JsonObject img = new JsonObject();
                img.addProperty("id", Store.text(e.getAsJsonObject(), "imgId"));
                img.addProperty("url", url);
                img.addProperty("thumb", url);
                img.addProperty("type", url.endsWith(".gif") ? 2 : 1);
                imgs.add(img);
            }
            return StubServer.ok(imgPage(imgs, req.intParam("page", 1), 40));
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
        // The sticker categories, each with its tags (sets); a tag's stickers share its listid.
        server.proto("doutu/apiDoutu.php", "GetHotImgSort", req -> {
            JsonArray sorts = new JsonArray();
            for (JsonObject o : store.list("doutuSorts")) {
                sorts.add(sort(store, Store.text(o, "id"), Store.text(o, "name"), o.getAsJsonArray("tags")));
            }
            return StubServer.ok(sorts);
        });

        // A tag's page header (DouTuSecondaryActivity): the tag (tag_b) of the category (tag_a), with no sub-tags.
        server.proto("doutu/apiDoutu.php", "GetDouTuMateDetail", req -> {
            JsonObject set = store.find("doutuImgSets", "tag", req.param("tag_b", ""));
            if (set == null) {
                return StubServer.error(-1, "分类不存在");
            }
            JsonArray detail = new JsonArray();
            detail.add(sort(store, Store.text(set, "tag"), Store.text(set, "tag_name"), new JsonArray()));
            return StubServer.ok(detail);
        });

        // A tag's stickers (tag_b: the listid they share), page 1 first.
        server.proto("doutu/apiDoutu.php", "GetDouTuListDetail", req ->
                StubServer.ok(imgPage(store.where("doutuImgs", "listid", req.param("tag_b", "")),
                        req.intParam("page", 1), req.intParam("num", PAGE))));

        // The stickers of a set by its listid (the sticker editor's neighbours).
        server.proto("doutu/apiDoutu.php", "GetDouTuListidData", req ->
                StubServer.ok(Store.array(store.where("doutuImgs", "listid", req.param("listId", "")))));

        // The hot search words.
        server.proto("doutu/apiDoutu.php", "GetDouTuHotSearchKeyord", req -> {
            List<String> words = new ArrayList<>();
            for (JsonObject o : store.list("doutuHotWords")) {
                words.add(Store.text(o, "word"));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", words);
            return StubServer.ok(data);
        });

        // The sticker templates the one-key maker puts the user's words on (keyword: those words), page 1 first.
        server.proto("doutu/apiDoutu.php", "GetDouTuHotImg", req -> {
            if (req.param("keyword", "").trim().isEmpty()) {
                return StubServer.error(-1, "请输入要配的文字");
            }
            return StubServer.ok(imgPage(store.list("doutuImgs"), req.intParam("page", 1), req.intParam("num", PAGE)));
        });

        // The name stickers' templates (DoutuNameMixActivity), page 1 first.
        server.proto("doutu/apiFace.php", "GetFaceWordTemplateList", req ->
                StubServer.ok(imgPage(store.list("faceTemplates"), req.intParam("page", 1), req.intParam("num", 40))));

        // The face stickers' categories (DoutuFaceMixActivity) and the templates of one, page 1 first.
        server.proto("doutu/apiFace.php", "GetFaceTemplate", req -> {
            JsonArray categories = new JsonArray();
            JsonObject c = new JsonObject();
            c.addProperty("categoryId", "1");
            c.addProperty("categoryName", "熊猫头");
            categories.add(c);
            return StubServer.ok(categories);
        });
        server.proto("doutu/apiFace.php", "GetFaceTemplateList", req ->
                StubServer.ok(imgPage("1".equals(req.param("categoryId", "")) ? store.list("faceTemplates") : new ArrayList<>(),
                        req.intParam("page", 1), req.intParam("num", 20))));

        // The face stickers recommended after a face is made (NewCreateFaceObjRecommendActivity).
        server.proto("doutu/apiFace.php", "GetNewRecommendFaceList", req -> StubServer.ok(Store.array(store.list("faceTemplates"))));

        // The user's faces ("faceObjs"): action 1 keeps a new one from the urls of data (its picture, gray and colour
        // faces, uploaded first) and answers it; action 2 removes the one of data's imgId. GetFaceObjImg lists them.
        server.proto("doutu/apiFace.php", "ManageMyFaceObjList", req -> {
            String uid = req.param("uId", "");
            if (!signedIn(uid)) {
                return StubServer.error(-1, "请先登录");
            }
            JsonObject data = JsonParser.parseString(req.param("data", "{}")).getAsJsonObject();
            int action = req.intParam("action", 0);
            if (action == 1) {
                if (Store.text(data, "imgUrl").isEmpty() || Store.text(data, "faceUrl").isEmpty()) {
                    return StubServer.error(-1, "图片上传失败");
                }
                JsonObject face = new JsonObject();
                face.addProperty("uId", uid);
                face.addProperty("imgUrl", Store.text(data, "imgUrl"));
                face.addProperty("faceUrl", Store.text(data, "faceUrl"));
                face.addProperty("colorFaceUrl", Store.text(data, "faceColorUrl"));
                synchronized (store) {
                    store.add("faceObjs", face);
                    face.addProperty("imgId", "face-" + face.get("id").getAsLong());
                }
                JsonArray answer = new JsonArray();
                answer.add(face);
                return StubServer.ok(answer);
            } else if (action == 2) {
                store.list("faceObjs").removeIf(f -> uid.equals(Store.text(f, "uId"))
                        && Store.text(f, "imgId").equals(Store.text(data, "imgId")));
                return StubServer.ok(new JsonArray());
            }
            return StubServer.error(-1, "不支持的操作");
        });
        server.proto("doutu/apiFace.php", "GetFaceObjImg", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.array(store.where("faceObjs", "uId", req.param("uId", ""))));
            return StubServer.ok(data);
        });

        // What a user did with a sticker (iOp 1 shared, 2 saved, 3 edited, 4 previewed; iFlag the share type): kept.
        server.wup("zbuser", "reportStickerOperate", call -> {
            com.duowan.bi.wup.ZB.StickerOperateReq req = call.req(new com.duowan.bi.wup.ZB.StickerOperateReq());
            JsonObject op = new JsonObject();
            op.addProperty("uId", req.tId != null ? req.tId.lUid : 0);
            op.addProperty("stickerId", req.sStickerId);
            op.addProperty("op", req.iOp);
            op.addProperty("from", req.iFrom);
            op.addProperty("flag", req.iFlag);
            store.add("stickerOps", op);
            return null;
        });

        // A sticker reported from the preview popup: kept.
        server.proto("doutu/apiDoutuExt.php", "ReportBiaoqing", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("uId", req.param("uId", ""));
            r.addProperty("itemId", req.param("id", ""));
            r.addProperty("type", "sticker");
            store.add("reports", r);
            return StubServer.ok(null);
        });

        // A package reported: kept; answers its own {code,msg}.
        server.proto("doutu/apiEmoticon.php", "EmoticonReport", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("uId", req.param("uId", ""));
            r.addProperty("itemId", req.param("emoticonId", ""));
            r.addProperty("type", "emoticon");
            store.add("reports", r);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", 0);
            data.put("msg", "举报成功");
            return StubServer.ok(data);
        });

        // A user's packages: the collected stickers first (when any), then the user's own, then those collected.
        server.proto("doutu/apiEmoticon.php", "GetEmoticonList", req -> {
            String uid = req.param("uId", "");
            List<JsonObject> pkgs = new ArrayList<>();
            JsonObject mine = storePkg(store, uid);
            if (mine.getAsJsonArray("emoticonList").size() > 0) {
                pkgs.add(mine);
            }
            for (JsonObject p : store.where("emoticons", "uId", uid)) {
                pkgs.add(pkg(store, p, uid));
            }
            for (JsonObject c : store.filter("collects", o -> Store.text(o, "uId").equals(uid) && Store.text(o, "type").equals("1"))) {
                JsonObject p = store.find("emoticons", "emoticonId", Store.text(c, "itemId"));
                if (p != null) {
                    pkgs.add(pkg(store, p, uid));
                }
            }
            return StubServer.ok(pkgPage(pkgs, req.intParam("page", 1), req.intParam("num", 1000)));
        });

        // A package with its pictures, its author and whether the user collected it.
        server.proto("doutu/apiEmoticon.php", "GetEmoticonDetailData", req -> {
            String uid = req.param("uId", "");
            String id = req.param("emoticonId", "");
            if (id.endsWith("_mystoreloveemoticon")) {
                return StubServer.ok(storePkg(store, id.substring(0, id.indexOf('_'))));
            }
            JsonObject p = store.find("emoticons", "emoticonId", id);
            if (p == null) {
                return StubServer.error(-1, "表情包不存在");
            }
            p.addProperty("emoticonAccessCount", p.get("emoticonAccessCount") == null ? 1 : p.get("emoticonAccessCount").getAsInt() + 1);
            return StubServer.ok(pkg(store, p, uid));
        });

        // Packages by name, page 1 first.
        server.proto("doutu/apiEmoticon.php", "GetEmotionSearch", req -> {
            String keyword = req.param("keyword", "").trim();
            if (keyword.isEmpty()) {
                return StubServer.error(-1, "请输入关键字");
            }
            List<JsonObject> pkgs = new ArrayList<>();
            for (JsonObject p : store.search("emoticons", keyword, "emoticonName")) {
                pkgs.add(pkg(store, p, req.param("uId", "")));
            }
            return StubServer.ok(pkgs.isEmpty() ? null : pkgPage(pkgs, req.intParam("page", 1), req.intParam("num", 20)));
        });

        // A new package of the user, with the pictures uploaded for it.
        server.proto("doutu/apiEmoticon.php", "CreateEmoticon", req -> {
            String uid = req.param("uId", "");
            String name = req.param("emoticonName", "").trim();
            if (!signedIn(uid)) {
                return StubServer.error(-1, "请先登录");
            }
            if (name.isEmpty()) {
                return StubServer.error(-1, "表情包名字不能为空");
            }
            JsonObject p = new JsonObject();
            p.addProperty("uId", Long.parseLong(uid));
            p.addProperty("emoticonName", name);
            p.add("emoticonList", new JsonArray());
            p.addProperty("emoticonAccessCount", 0);
            p.addProperty("emoticonNoteCount", 0);
            synchronized (store) {
                store.add("emoticons", p);
                p.addProperty("emoticonId", String.valueOf(3000 + p.get("id").getAsLong()));
            }
            addImages(store, p, values(req.param("data", "")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("emoticonId", Store.text(p, "emoticonId"));
            return StubServer.ok(data);
        });

        // Changes a package of the user: action 1 adds the pictures of data (with no data, the package's id alone,
        // deletes the package), 2 removes them (by id or url), 3 renames.
        // The collected stickers' package takes local pictures the same way.
        server.proto("doutu/apiEmoticon.php", "UpdateEmoticon", req -> {
            String uid = req.param("uId", "");
            String id = req.param("emoticonId", "");
            if (!signedIn(uid)) {
                return StubServer.error(-1, "请先登录");
            }
            JsonObject p = id.endsWith("_mystoreloveemoticon") ? null : store.find("emoticons", "emoticonId", id);
            if (p != null && !Store.text(p, "uId").equals(uid)) {
                return StubServer.error(-1, "只能修改自己的表情包");
            }
            String action = req.param("action", "");
            List<String> values = values(req.param("data", ""));
            Map<String, Object> data = new LinkedHashMap<>();
            if (p == null && id.endsWith("_mystoreloveemoticon")) {
                List<String> ids = new ArrayList<>();
                for (String v : values) {
                    if ("1".equals(action)) {
                        JsonObject c = new JsonObject();
                        c.addProperty("uId", uid);
                        c.addProperty("itemId", imgId(v));
                        c.addProperty("type", "2");
                        c.addProperty("imgUrl", v.startsWith("http") ? v : "");
                        store.add("collects", c);
                        ids.add(imgId(v));
                    } else if ("2".equals(action)) {
                        for (JsonObject c : collected(store, uid, v)) {
                            store.remove("collects", c);
                        }
                    }
                }
                data.put("imgId", ids);
                return StubServer.ok(data);
            }
            if (p == null) {
                return StubServer.error(-1, "表情包不存在");
            }
            if ("1".equals(action) && !values.isEmpty()) {
                data.put("imgId", addImages(store, p, values));
            } else if ("1".equals(action)) {
                store.remove("emoticons", p);
            } else if ("2".equals(action)) {
                JsonArray kept = new JsonArray();
                for (JsonElement e : p.getAsJsonArray("emoticonList")) {
                    JsonObject img = e.getAsJsonObject();
                    if (!values.contains(Store.text(img, "imgId")) && !values.contains(Store.text(img, "imgUrl"))) {
                        kept.add(img);
                    }
                }
                p.add("emoticonList", kept);
                p.addProperty("emoticonNum", kept.size());
            } else if ("3".equals(action)) {
                String name = req.param("emoticonName", "").trim();
                if (name.isEmpty()) {
                    return StubServer.error(-1, "表情包名字不能为空");
                }
                p.addProperty("emoticonName", name);
            }
            return StubServer.ok(data.isEmpty() ? null : data);
        });

        // The pictures of a package of the user in a new order (imgIds, comma separated).
        server.proto("doutu/apiEmoticon.php", "UpdateEmoticonSort", req -> {
            JsonObject p = store.find("emoticons", "emoticonId", req.param("emoticonId", ""));
            if (p == null || !Store.text(p, "uId").equals(req.param("uId", ""))) {
                return StubServer.error(-1, "表情包不存在");
            }
            List<String> order = Arrays.asList(req.param("imgIds", "").split(","));
            List<JsonObject> imgs = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("emoticonList")) {
                imgs.add(e.getAsJsonObject());
            }
            imgs.sort((a, b) -> Integer.compare(rank(order, Store.text(a, "imgId")), rank(order, Store.text(b, "imgId"))));
            p.add("emoticonList", Store.array(imgs));
            return StubServer.ok(null);
        });

        // Pictures (data: their ids) moved from one package of the user to another.
        server.proto("doutu/apiEmoticon.php", "MoveEmoticon", req -> {
            String uid = req.param("uId", "");
            JsonObject src = store.find("emoticons", "emoticonId", req.param("srcEmoticonId", ""));
            JsonObject dest = store.find("emoticons", "emoticonId", req.param("destEmoticonId", ""));
            if (src == null || dest == null || !Store.text(src, "uId").equals(uid) || !Store.text(dest, "uId").equals(uid)) {
                return StubServer.error(-1, "表情包不存在");
            }
            List<String> ids = values(req.param("data", ""));
            JsonArray kept = new JsonArray();
            for (JsonElement e : src.getAsJsonArray("emoticonList")) {
                if (ids.contains(Store.text(e.getAsJsonObject(), "imgId"))) {
                    dest.getAsJsonArray("emoticonList").add(e);
                } else {
                    kept.add(e);
                }
            }
            src.add("emoticonList", kept);
            src.addProperty("emoticonNum", kept.size());
            dest.addProperty("emoticonNum", dest.getAsJsonArray("emoticonList").size());
            return StubServer.ok(null);
        });

        // The users who collected a package, page 1 first.
        server.proto("doutu/apiEmoticon.php", "GetCEmoticonUserList", req -> {
            String id = req.param("emoticonId", "");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject c : store.filter("collects", o -> Store.text(o, "itemId").equals(id) && Store.text(o, "type").equals("1"))) {
                users.add(user(store, Store.text(c, "uId")));
            }
            int num = Math.max(1, req.intParam("num", 20));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.array(Store.page(users, Math.max(1, req.intParam("page", 1)), num, 1)));
            data.put("totalPageCount", (users.size() + num - 1) / num);
            return StubServer.ok(data);
        });

        // A user's emoticon message status ({isNew, messageNum}) from the "emoticonMsgStatus" table; none: nothing new.
        server.proto("doutu/apiComment.php", "GetEmoticonMsgStatus", req -> {
            JsonObject status = store.find("emoticonMsgStatus", "uId", req.param("uId", ""));
            return StubServer.ok(status != null ? status : new JsonObject());
        });

        // The makers: the users with packages, most packages first.
        server.proto("doutu/apiComment.php", "GetEmoticonMakerList", req -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject p : store.list("emoticons")) {
                counts.merge(Store.text(p, "uId"), 1, Integer::sum);
            }
            List<JsonObject> makers = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                JsonObject u = user(store, e.getKey());
                u.addProperty("msg", "做了" + e.getValue() + "个表情包");
                u.addProperty("count", e.getValue());
                makers.add(u);
            }
            makers.sort((a, b) -> Integer.compare(b.get("count").getAsInt(), a.get("count").getAsInt()));
            int num = Math.max(1, req.intParam("num", 20));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.array(Store.page(makers, Math.max(1, req.intParam("page", 1)), num, 1)));
            data.put("totalPageCount", (makers.size() + num - 1) / num);
            data.put("totalCount", makers.size());
            return StubServer.ok(data);
        });
    }

    /** A category: its id and name with the sets of the given tags as its material. */
    private static JsonObject sort(Store store, String id, String name, JsonArray tags) {
        JsonObject sort = new JsonObject();
        sort.addProperty("id", id);
        sort.addProperty("name", name);
        JsonArray material = new JsonArray();
        for (JsonElement t : tags) {
            JsonObject set = store.find("doutuImgSets", "tag", t.getAsString());
            if (set != null) {
                JsonObject m = new JsonObject();
                m.addProperty("tag", Store.text(set, "tag"));
                m.addProperty("tag_name", Store.text(set, "tag_name"));
                m.addProperty("fcover", Store.text(set, "fcover"));
                m.addProperty("url", Store.text(set, "url"));
                material.add(m);
            }
        }
        sort.add("material", material);
        return sort;
    }

    private static boolean signedIn(String uid) {
        return !uid.isEmpty() && !uid.startsWith("-") && !"0".equals(uid);
    }

    private static int rank(List<String> order, String id) {
        int i = order.indexOf(id);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    /** The values of an index-keyed JSON object ({"0":"a","1":"b"}), in order. */
    private static List<String> values(String data) {
        List<String> out = new ArrayList<>();
        if (data.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
                out.add(e.getValue().getAsString());
            }
        }
        return out;
    }

    /** A picture's id: the file name of its url without the extension, or the value itself. */
    private static String imgId(String value) {
        String name = value.substring(value.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Adds pictures (urls, or ids of stickers) to a package; their ids. */
    private static List<String> addImages(Store store, JsonObject p, List<String> values) {
        List<String> ids = new ArrayList<>();
        JsonArray list = p.getAsJsonArray("emoticonList");
        for (String v : values) {
            JsonObject img = new JsonObject();
            String url = v;
            if (!v.startsWith("http")) {
                JsonObject sticker = store.find("doutuImgs", "id", v);
                url = sticker != null ? Store.text(sticker, "fpic") : "";
            }
            img.addProperty("imgId", imgId(v));
            img.addProperty("imgUrl", url);
            list.add(img);
            ids.add(imgId(v));
        }
        p.addProperty("emoticonNum", list.size());
        if (list.size() > 0 && Store.text(p, "emoticonImg").isEmpty()) {
            p.addProperty("emoticonImg", Store.text(list.get(0).getAsJsonObject(), "imgUrl"));
        }
        return ids;
    }

    /** A package as the app reads it: with its author and whether uid collected it. */
    private static JsonObject pkg(Store store, JsonObject p, String uid) {
        JsonObject item = p.deepCopy();
        JsonObject author = store.find("users", "uid", Store.text(p, "uId"));
        if (author != null) {
            item.addProperty("sNickname", Store.text(author, "sNickname"));
            item.addProperty("sIcon", Store.text(author, "sIcon"));
        }
        int n = item.has("emoticonList") ? item.getAsJsonArray("emoticonList").size() : 0;
        item.addProperty("emoticonNum", n);
        item.addProperty("totalCount", n);
        boolean collected = !store.filter("collects", o -> Store.text(o, "uId").equals(uid)
                && Store.text(o, "itemId").equals(Store.text(p, "emoticonId")) && Store.text(o, "type").equals("1")).isEmpty();
        item.addProperty("isCollection", collected ? 1 : 0);
        return item;
    }

    /** The user's collected stickers as a package, newest first. */
    private static JsonObject storePkg(Store store, String uid) {
        JsonArray imgs = new JsonArray();
        List<JsonObject> pics = store.filter("collects", o -> Store.text(o, "uId").equals(uid) && Store.text(o, "type").equals("2"));
        for (int i = pics.size() - 1; i >= 0; i--) {
            JsonObject img = new JsonObject();
            img.addProperty("imgId", Store.text(pics.get(i), "itemId"));
            img.addProperty("imgUrl", Store.text(pics.get(i), "imgUrl"));
            imgs.add(img);
        }
        JsonObject p = new JsonObject();
        p.addProperty("emoticonId", uid + "_mystoreloveemoticon");
        p.addProperty("emoticonName", "我的收藏");
        p.addProperty("uId", uid.isEmpty() ? 0 : Long.parseLong(uid));
        p.addProperty("emoticonImg", imgs.size() > 0 ? Store.text(imgs.get(0).getAsJsonObject(), "imgUrl") : "");
        p.addProperty("emoticonNum", imgs.size());
        p.addProperty("totalCount", imgs.size());
        p.add("emoticonList", imgs);
        return p;
    }

    private static JsonObject user(Store store, String uid) {
        JsonObject u = new JsonObject();
        JsonObject found = store.find("users", "uid", uid);
        u.addProperty("uId", uid.isEmpty() ? 0 : Long.parseLong(uid));
        u.addProperty("sNickname", found != null ? Store.text(found, "sNickname") : "user" + uid);
        u.addProperty("sIcon", found != null ? Store.text(found, "sIcon") : "");
        return u;
    }

    private static Map<String, Object> pkgPage(List<JsonObject> all, int page, int size) {
        return imgPage(all, page, size);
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
