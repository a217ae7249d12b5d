// Stand-in for the app's servers (not the product's code): the music photo album's material list
// (MaterialSearchRepository: getMusicMaterialList, a page of the materials that fit the picked media) from the
// "photoAlbumMaterials" table, and the record screen's expression panel list (EffectApi expression/common: the groups
// of expressions, each with its expressions) from the "expressionGroups" table of stubs/server/data/photoalbum.json.
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PhotoAlbumHandlers {

    private PhotoAlbumHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // SearchMaterialApi.getMatchMaterialList: the body's page (from 1) of "num" materials,
        // {code, msg, data: {totalCount, totalPageCount, list}}.
        server.proto("commom/apiMaterial.php", "getMusicMaterialList", req -> {
            JsonObject body = req.bodyJson(JsonObject.class);
            int page = body != null && body.has("page") ? body.get("page").getAsInt() : 1;
            int num = body != null && body.has("num") ? Math.max(1, body.get("num").getAsInt()) : 20;
            List<JsonObject> materials = store.list("photoAlbumMaterials");
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("totalCount", materials.size());
            data.put("totalPageCount", (materials.size() + num - 1) / num);
            data.put("list", Store.array(Store.page(materials, page, num, 1)));
            return StubServer.ok(data);
        });

        // EffectRepository.loadGameList (GameData): every group in the seed's order, {code, data: [groups]}.
        server.json("GET", "/expression/common", req -> StubServer.ok(Store.array(store.list("expressionGroups"))));
    }
}
