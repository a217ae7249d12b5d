// Stand-in for the app's servers (not the product's code): the home tab's handlers (banner and categories, the
// material feed with paging, a material by id, search and hot words, hot materials, materials by category, the
// sensitive-word check and the making of a material), from the seed file stubs/server/data/home.json.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class HomeHandlers {
    /** Materials a page of the home feed. */
    static final int PAGE_SIZE = 6;
    private static final AtomicInteger made = new AtomicInteger();

    private HomeHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // MainPageRequest: the head of the home tab (MainRsp).
        server.proto("apiMain_new.php", req -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("banner", Store.array(store.list("homeBanners")));
            data.put("category", Store.array(store.list("homeCategories")));
            data.put("list", Store.array(new ArrayList<JsonObject>()));
            return StubServer.ok(data);
        });

        // ToolMainMaterialListRequest: the material feed, by page (from 1) (ToolMainMaterialListRsp).
        server.proto("apiBiMaterialAll_new.php", req -> {
            return pageOf(store.list("materials"), req.intParam("page", 1));
        });

        // BiListByCateRequest: one material by its bi_id (MaterialItem).
        server.proto("apiBiList_cate_new.php", req -> {
            JsonObject item = store.find("materials", "bi_id", req.param("bid", ""));
            return item != null ? StubServer.ok(item) : StubServer.error(-1, "素材不存在");
        });

        // SearchRequest: materials whose name or category holds the keyword, by page (from 1) (SearchRsp).
        server.proto("search.php", req -> pageOf(store.search("materials", req.param("keyword", ""), "bi_name", "cate"),
                req.intParam("page", 1)));

        // HotMaterialListRequest: the most made materials first, by page (from 1) (HotMaterialListRsp).
        server.proto("apiHot.php", "getTopRank", req -> {
            List<JsonObject> hot = new ArrayList<JsonObject>(store.list("materials"));
            hot.sort((a, b) -> Integer.compare(store.where("made", "bi_id", Store.text(b, "bi_id")).size(),
                    store.where("made", "bi_id", Store.text(a, "bi_id")).size()));
            return pageOf(hot, req.intParam("page", 1));
        });

        // HotKeywordsRequest (search page of the home tab: HotKeywordsRsp) and HotSearchWordRequest (the older
        // search page: HotSearchRsp): the words of "materialHotKeywords".
        server.proto("hot_search.php", "getHotKeywords", req -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", Collections.singletonMap("detail", hotWords(store)));
            data.put("totalPageCount", 1);
            return StubServer.ok(data);
        });
        server.proto("hot_search.php", "getHotSearchWord", req -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", hotWords(store));
            data.put("totalPageCount", 1);
            return StubServer.ok(data);
        });

        // GetMaterialAllSortListProto: the materials by their category ("cate"), one list a category.
        server.proto("commom/apiMaterial.php", "getMaterialAllSortList", req -> {
            Map<String, List<JsonObject>> byCate = new LinkedHashMap<String, List<JsonObject>>();
            for (JsonObject m : store.list("materials")) {
                String cate = Store.text(m, "cate");
                if (!cate.isEmpty()) {
                    byCate.computeIfAbsent(cate, k -> new ArrayList<JsonObject>()).add(m);
                }
            }
            List<Map<String, Object>> sorts = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, List<JsonObject>> e : byCate.entrySet()) {
                Map<String, Object> sort = new LinkedHashMap<String, Object>();
                sort.put("name", e.getKey());
                sort.put("type", e.getKey());
                sort.put("list", Store.array(e.getValue()));
                sorts.add(sort);
            }
            return StubServer.ok(sorts);
        });

        // CheckPoliticalRequest: the texts of a form against the words of "bannedWords" (CheckPoliticalRsp).
        server.proto("keywordFilter.php", "checkPolitical", req -> {
            String text = req.param("keyword", "");
            Map<String, Object> rsp = new LinkedHashMap<String, Object>();
            rsp.put("code", 0);
            rsp.put("msg", "ok");
            for (JsonObject w : store.list("bannedWords")) {
                String word = Store.text(w, "word");
                if (!word.isEmpty() && text.contains(word)) {
                    rsp.put("code", -1);
                    rsp.put("msg", "内容包含敏感词：" + word);
                }
            }
            return StubServer.ok(rsp);
        });

        // MaterialGenerateRequest: makes the material from its form (GetImageRsp). The result picture is computed
        // from the form's values (its colour) and kept in "made"; a locked (paid) material is not made.
        server.proto("commom/apiMaterialMake.php", "makeMaterial", req -> {
            JsonObject item = store.find("materials", "bi_id", req.param("bi_id", ""));
            Map<String, Object> rsp = new LinkedHashMap<String, Object>();
            if (item == null) {
                rsp.put("code", -1);
                rsp.put("msg", "素材不存在");
                return StubServer.ok(rsp);
            }
            if ((intOf(item, "bi_required") & 64) != 0) {
                rsp.put("code", -2);
                rsp.put("msg", "素材未解锁");
                return StubServer.ok(rsp);
            }
            JsonObject form = new JsonObject();
            StringBuilder values = new StringBuilder();
            if (item.has("bi_form")) {
                for (JsonElement e : item.getAsJsonArray("bi_form")) {
                    String id = Store.text(e.getAsJsonObject(), "id");
                    String value = req.param(id, "");
                    form.addProperty(id, value);
                    values.append(value).append('\n');
                }
            }
            int n = made.incrementAndGet();
            String path = "/files/made/" + item.get("bi_id").getAsString() + "-" + n + ".png";
            int rgb = values.toString().hashCode() & 0xffffff;
            server.file(path, Placeholders.image("png", 300, 300, rgb), "image/png");
            JsonObject kept = new JsonObject();
            kept.addProperty("bi_id", item.get("bi_id").getAsString());
            kept.add("form", form);
            kept.addProperty("url", server.url(path));
            kept.addProperty("rgb", rgb);
            store.add("made", kept);
            rsp.put("code", 0);
            rsp.put("msg", "ok");
            rsp.put("url", server.url(path));
            rsp.put("width", 300);
            rsp.put("height", 300);
            return StubServer.ok(rsp);
        });
    }

    /** A page (from 1) of a material list: {list, totalPageCount, totalCount}. */
    private static Map<String, Object> pageOf(List<JsonObject> all, int page) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", Store.array(Store.page(all, page, PAGE_SIZE, 1)));
        data.put("totalPageCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        data.put("totalCount", all.size());
        return StubServer.ok(data);
    }

    private static List<String> hotWords(Store store) {
        List<String> words = new ArrayList<String>();
        for (JsonObject w : store.list("materialHotKeywords")) {
            words.add(Store.text(w, "keyword"));
        }
        return words;
    }

    private static int intOf(JsonObject o, String field) {
        try {
            return o.has(field) ? o.get(field).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
