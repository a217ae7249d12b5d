// Stand-in for the app's servers (not the product's code): the music store's WUP functions (commui: the music
// store of com.bi.musicstore; zbui: the older minivideo store through IMusicWupDataService) from the "musicMenus"
// and "musics" tables of data/music.json; the music files themselves are the server's /files/ downloads.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MusicHandlers {
    /** Tracks a page. */
    static final int PAGE = 5;

    private MusicHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        server.wup("commui", "getMusicMenu", call -> {
            com.dralavo.musicstore.ZCOMM.MusicMenuRsp rsp = new com.dralavo.musicstore.ZCOMM.MusicMenuRsp();
            rsp.vMenu = Store.as(store.list("musicMenus"), com.dralavo.musicstore.ZCOMM.MusicMenu.class);
            return rsp;
        });

        // A page of a menu (iType; 0 is the featured list) from the cursor lNextId (0: first page); the next
        // cursor is where the next page starts, -1 after the last page.
        server.wup("commui", "getMusicList", call -> {
            com.dralavo.musicstore.ZCOMM.MusicListReq req = call.req(new com.dralavo.musicstore.ZCOMM.MusicListReq());
            List<JsonObject> all = inMenu(store, req.iType);
            int from = (int) Math.max(0, req.lNextId);
            com.dralavo.musicstore.ZCOMM.MusicListRsp rsp = new com.dralavo.musicstore.ZCOMM.MusicListRsp();
            rsp.vMusic = Store.as(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())),
                    com.dralavo.musicstore.ZCOMM.Music.class);
            rsp.lNextId = from + PAGE < all.size() ? from + PAGE : -1;
            return rsp;
        });

        server.wup("commui", "searchMusic", call -> {
            com.dralavo.musicstore.ZCOMM.SearchMusicReq req = call.req(new com.dralavo.musicstore.ZCOMM.SearchMusicReq());
            com.dralavo.musicstore.ZCOMM.SearchMusicRsp rsp = new com.dralavo.musicstore.ZCOMM.SearchMusicRsp();
            rsp.vMusic = Store.as(store.search("musics", req.sKeyword, "sName", "sSinger"),
                    com.dralavo.musicstore.ZCOMM.Music.class);
            return rsp;
        });

        // The same catalogue in the older structs (id lNewId, cursor lBeginId / lNextBeginId).
        server.wup("zbui", "getMusicMenu", call -> {
            com.duowan.bi.wup.ZB.MusicMenuRsp rsp = new com.duowan.bi.wup.ZB.MusicMenuRsp();
            rsp.vMenu = Store.as(store.list("musicMenus"), com.duowan.bi.wup.ZB.MusicMenu.class);
            return rsp;
        });

        server.wup("zbui", "getMusicList", call -> {
            com.duowan.bi.wup.ZB.MusicListReq req = call.req(new com.duowan.bi.wup.ZB.MusicListReq());
            List<JsonObject> all = inMenu(store, req.iType);
            int from = (int) Math.max(0, req.lBeginId);
            com.duowan.bi.wup.ZB.MusicListRsp rsp = new com.duowan.bi.wup.ZB.MusicListRsp();
            rsp.vMusic = zb(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
            rsp.lNextBeginId = from + PAGE < all.size() ? from + PAGE : -1;
            return rsp;
        });

        server.wup("zbui", "searchMusic", call -> {
            com.duowan.bi.wup.ZB.SearchMusicReq req = call.req(new com.duowan.bi.wup.ZB.SearchMusicReq());
            com.duowan.bi.wup.ZB.SearchMusicRsp rsp = new com.duowan.bi.wup.ZB.SearchMusicRsp();
            rsp.vMusic = zb(store.search("musics", req.sKeyword, "sName", "sSinger"));
            return rsp;
        });

        registerUploads(server);
    }

    /**
     * minivideo's music upload (basesdk OssFileUploader, MusicUploadService) on the app's API host: the OSS upload
     * credentials (STS) with one object name and url a file, for a signed-in user or anonymously; then the uploaded
     * music's details (type 1, dataInfo: the MusicFileMeta json), kept in "uploadedMusics".
     */
    private static void registerUploads(StubServer server) {
        Store store = server.store();
        StubServer.Handler token = req -> {
            int count = Math.max(1, req.intParam("count", 1));
            com.google.gson.JsonArray objects = new com.google.gson.JsonArray();
            for (int i = 0; i < count; i++) {
                String name = "music/" + req.param("uid", "0") + "-" + System.nanoTime() + "-" + i;
                JsonObject obj = new JsonObject();
                obj.addProperty("fileName", name);
                obj.addProperty("url", "http://bucket.oss.stub.example/" + name);
                objects.add(obj);
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("accessKeyId", "stub");
            bean.addProperty("accessKeySecret", "stub");
            bean.addProperty("securityToken", "stub");
            bean.addProperty("endpoint", "http://oss.stub.example");
            bean.addProperty("bucket", "bucket");
            bean.add("fileObjs", objects);
            return StubServer.ok(bean);
        };
        server.json("GET", "/biugo-video/upload/oss/getUploadToken", token);
        server.json("GET", "/biugo-video/upload/oss/getUploadTokenAnonymity", token);
        server.json("GET", "/biugo-video/upload/oss/uploadAttachment", req -> {
            JsonObject kept = StubServer.parse(req.param("dataInfo", "{}"));
            kept.addProperty("type", req.intParam("type", 0));
            store.add("uploadedMusics", kept);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            return answer;
        });
    }

    /** The tracks listed under the menu. */
    private static List<JsonObject> inMenu(Store store, int menu) {
        return store.filter("musics", item -> {
            if (item.has("menus")) {
                for (JsonElement m : item.getAsJsonArray("menus")) {
                    if (m.getAsInt() == menu) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static ArrayList<com.duowan.bi.wup.ZB.Music> zb(List<JsonObject> items) {
        ArrayList<com.duowan.bi.wup.ZB.Music> list = new ArrayList<com.duowan.bi.wup.ZB.Music>();
        for (JsonObject item : items) {
            com.duowan.bi.wup.ZB.Music music = Store.as(item, com.duowan.bi.wup.ZB.Music.class);
            music.lNewId = item.get("lId").getAsLong();
            list.add(music);
        }
        return list;
    }
}
