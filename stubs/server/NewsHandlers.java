// Stand-in for the app's servers (not the product's code): the comments of a news item (zbui getCommentList,
// postComment), newest first, from the "newsComments" table of stubs/server/data/news.json (lComId, lDraftId the news
// id, lUid, sContent, vPic, iComTime, tUserInfo), keeping what the app posts; the news feed, one news item and an
// album's news (zbui getNewsList, getAlbumList) from its "news" table (News fields: lNewsId, iType, sTitle, sAlbumId...).
package server;

import com.duowan.bi.wup.ZB.AlbumListReq;
import com.duowan.bi.wup.ZB.AlbumListRsp;
import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.CommentListReq;
import com.duowan.bi.wup.ZB.DraftDetailRsp;
import com.duowan.bi.wup.ZB.News;
import com.duowan.bi.wup.ZB.NewsListReq;
import com.duowan.bi.wup.ZB.NewsListRsp;
import com.duowan.bi.wup.ZB.PostCommentReq;
import com.duowan.bi.wup.ZB.PostCommentRsp;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class NewsHandlers {
    /** Comments a page. */
    static final int PAGE_SIZE = 20;

    private NewsHandlers() {
    }

    /** News of the "news" table that pass the test, newest first, below beginId (0: from the newest). */
    private static List<JsonObject> newsBelow(Store store, long beginId, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> items = new ArrayList<>(store.filter("news", o -> test.test(o)
                && (beginId <= 0 || o.get("lNewsId").getAsLong() < beginId)));
        items.sort((x, y) -> Long.compare(y.get("lNewsId").getAsLong(), x.get("lNewsId").getAsLong()));
        return items;
    }

    static void register(StubServer server) {
        Store store = server.store();

        // iType 0: a page of the feed, newest first, below lBeginId; lNextBeginId the last one's id, -1 at the end.
        // iType 1: the one news item whose id is lBeginId (NewsItemDetailActivity).
        server.wup("zbui", "getNewsList", call -> {
            NewsListReq req = call.req(new NewsListReq());
            NewsListRsp rsp = new NewsListRsp();
            rsp.iGetTime = (int) (System.currentTimeMillis() / 1000);
            if (req.iType == 1) {
                JsonObject item = store.find("news", "lNewsId", req.lBeginId);
                rsp.vNews = Store.as(item == null ? new ArrayList<JsonObject>() : List.of(item), News.class);
                rsp.lNextBeginId = -1;
                return rsp;
            }
            List<JsonObject> items = newsBelow(store, req.lBeginId, o -> true);
            rsp.vNews = Store.as(items.subList(0, Math.min(PAGE_SIZE, items.size())), News.class);
            rsp.lNextBeginId = items.size() <= PAGE_SIZE ? -1 : rsp.vNews.get(PAGE_SIZE - 1).lNewsId;
            return rsp;
        });

        // A page of one album's news (sAlbum: the album's id), newest first, below lBeginId.
        server.wup("zbui", "getAlbumList", call -> {
            AlbumListReq req = call.req(new AlbumListReq());
            List<JsonObject> items = newsBelow(store, req.lBeginId, o -> req.sAlbum.equals(Store.text(o, "sAlbumId")));
            AlbumListRsp rsp = new AlbumListRsp();
            rsp.vNews = Store.as(items.subList(0, Math.min(PAGE_SIZE, items.size())), News.class);
            rsp.lNextBeginId = items.size() <= PAGE_SIZE ? -1 : rsp.vNews.get(PAGE_SIZE - 1).lNewsId;
            return rsp;
        });

        // A page of a news item's comments, newest first: from the start (lBeginId 0) or below lBeginId; lNextBeginId is
        // the last one's id, -1 at the end.
        server.wup("zbui", "getCommentList", call -> {
            CommentListReq req = call.req(new CommentListReq());
            List<JsonObject> items = new ArrayList<>(store.filter("newsComments", o ->
                    o.get("lDraftId").getAsLong() == req.lDraftId
                            && (req.lBeginId <= 0 || o.get("lComId").getAsLong() < req.lBeginId)));
            items.sort((x, y) -> Long.compare(y.get("lComId").getAsLong(), x.get("lComId").getAsLong()));
            DraftDetailRsp rsp = new DraftDetailRsp();
            rsp.vComment = Store.as(items.subList(0, Math.min(PAGE_SIZE, items.size())), Comment.class);
            rsp.lNextBeginId = items.size() <= PAGE_SIZE ? -1 : rsp.vComment.get(PAGE_SIZE - 1).lComId;
            return rsp;
        });

        // A comment of the signed-in user (the profile from "users"); without a user: code -1 and the reason.
        server.wup("zbui", "postComment", call -> {
            PostCommentReq req = call.req(new PostCommentReq());
            PostCommentRsp rsp = new PostCommentRsp();
            long uid = req.tId != null ? req.tId.lUid : 0;
            if (uid <= 0) {
                call.code = -1;
                rsp.sMsg = "请先登录";
                return rsp;
            }
            long last = 0;
            for (JsonObject o : store.list("newsComments")) {
                last = Math.max(last, o.get("lComId").getAsLong());
            }
            JsonObject user = store.find("users", "uid", uid);
            JsonObject info = new JsonObject();
            info.addProperty("sNickname", user != null ? Store.text(user, "sNickname") : "user" + uid);
            info.addProperty("sIcon", user != null ? Store.text(user, "sIcon") : "");
            JsonObject item = new JsonObject();
            item.addProperty("lComId", last + 1);
            item.addProperty("lDraftId", req.lDraftId);
            item.addProperty("lUid", uid);
            item.addProperty("sContent", req.sContent);
            item.add("vPic", StubServer.GSON.toJsonTree(req.vPic != null ? req.vPic : new ArrayList<String>()));
            item.addProperty("iComTime", (int) (System.currentTimeMillis() / 1000));
            item.add("tUserInfo", info);
            store.add("newsComments", item);
            rsp.sMsg = "评论成功";
            return rsp;
        });
    }
}
