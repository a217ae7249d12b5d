// Stand-in for the app's servers (not the product's code): the material (picture) library's pictures of a category,
// page by page (HttpMaster, {code: 1 is success, msg, data}), and the pictures found by a keyword (proto
// apiMaterial.php getMaterialList), from the "materiallibPics" table of stubs/server/data/materiallib.json
// (the categories are CoreHandlers' /materiallib/cateList).
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MaterialLibHandlers {
    /** Pictures a page. */
    static final int PAGE_SIZE = 10;

    private MaterialLibHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // MaterialListRequest: page (from 1) of the pictures whose "cate" is the category.
        server.json("GET", "/materiallib/list", req -> {
            List<JsonObject> pics = store.where("materiallibPics", "cate", req.param("cate", ""));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", Store.array(Store.page(pics, req.intParam("page", 1), PAGE_SIZE, 1)));
            data.put("totalPageCount", (pics.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            data.put("totalCount", pics.size());
            return StubServer.answer(1, "ok", data);
        });

        // PhotoSubDetailRequest: page (from 1) of the pictures whose category has the keyword, or of a type.
        server.proto("apiMaterial.php", "getMaterialList", req -> {
            String keyword = req.param("keyword", "").trim();
            List<JsonObject> pics = keyword.isEmpty() ? store.where("materiallibPics", "cate", req.param("type", ""))
                    : store.search("materiallibPics", keyword, "cate");
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", Store.array(Store.page(pics, req.intParam("page", 1), PAGE_SIZE, 1)));
            data.put("totalPageCount", (pics.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            data.put("totalCount", pics.size());
            return StubServer.ok(data);
        });
    }
}
