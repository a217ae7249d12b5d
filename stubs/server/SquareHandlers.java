// Stand-in for the app's servers (not the product's code): the square's handlers (profile changes of the
// settings screens, the photo wall, drafts: submission with its picture upload, lists, author cards, like/dislike,
// report and deletion; comments of a draft and the comment messages of a user), from stubs/server/data/square.json.
package server;

import com.duowan.bi.wup.ZB.ComplainDraftReq;
import com.duowan.bi.wup.ZB.ModUserInfoReq;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.OperateCommentReq;
import com.duowan.bi.wup.ZB.OperateCommentRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class SquareHandlers {
    private static final AtomicInteger uploads = new AtomicInteger();
    private static final AtomicLong draftIds = new AtomicLong(1000);
    private static final AtomicLong commentIds = new AtomicLong(5000);
    /** Drafts or comments a page. */
    static final int PAGE_SIZE = 10;

    private SquareHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // ModUserInfoRequest (zbuser setUserInfo): eMod names the field of tBase that changes (1 QQ, 2 phone,
        // 4 remark, 5 photo wall, 8 nickname, 12 nickname, remark and gender, 13 a new user's nickname, icon,
        // gender and phone, answered back in tBase); it is kept on the "users" item of that uid.
        server.wup("zbuser", "setUserInfo", call -> {
            ModUserInfoReq req = call.req(new ModUserInfoReq());
            ModUserInfoRsp rsp = new ModUserInfoRsp();
            if (req.tId == null || req.tBase == null) {
                call.code = -1;
                rsp.sMsg = "参数错误";
                return rsp;
            }
            long uid = req.tId.lUid;
            JsonObject user = store.find("users", "uid", uid);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("uid", uid);
                store.add("users", user);
            }
            UserBase base = req.tBase;
            switch (req.eMod) {
                case 1:
                    user.addProperty("lQQ", base.lQQ);
                    break;
                case 2:
                    user.addProperty("sPhone", base.sPhone);
                    break;
                case 4:
                    user.addProperty("sRemark", base.sRemark);
                    break;
                case 5: {
                    JsonArray pics = new JsonArray();
                    if (base.vPic != null) {
                        for (String pic : base.vPic) {
                            pics.add(pic);
                        }
                    }
                    user.add("vPic", pics);
                    break;
                }
                case 8:
                    user.addProperty("sNickname", base.sNickname);
                    break;
                case 12:
                    user.addProperty("sNickname", base.sNickname);
                    user.addProperty("sRemark", base.sRemark);
                    user.addProperty("eGender", base.eGender);
                    break;
                case 13:
                    user.addProperty("sNickname", base.sNickname);
                    user.addProperty("sIcon", base.sIcon);
                    user.addProperty("eGender", base.eGender);
                    user.addProperty("sPhone", base.sPhone);
                    rsp.tBase = base;
                    break;
                default:
                    call.code = -1;
                    rsp.sMsg = "不支持的修改";
                    return rsp;
            }
            rsp.sMsg = "修改成功";
            return rsp;
        });

        // Picture uploads of the square screens (FileLoader.uploadFile, part "file", any host): kept and served
        // back at the url answered (CommonUtils.parseUploadResult reads "url").
        server.json("POST", "/upload", req -> {
            StubServer.Part part = req.files.get("file");
            if (part == null && !req.files.isEmpty()) {
                part = req.files.values().iterator().next();
            }
            if (part == null) {
                return StubServer.error(-1, "no file");
            }
            String url = server.keepFile("/files/square/" + uploads.incrementAndGet() + "-" + part.filename, part);
            Map<String, Object> answer = StubServer.answer(0, "ok", Collections.singletonMap("url", url));
            answer.put("url", url);
            return answer;
        });

        // SubmitDraftRequest: a new draft of the user (uId) with its text and pictures (comma separated),
        // kept first in "drafts" and answered as stored (Draft).
        server.proto("square/apiDraft.php", "SubmitDraft", req -> {
            String content = req.param("content", "");
            String pics = req.param("pics", "");
            if (content.isEmpty() || pics.isEmpty()) {
                return StubServer.error(-1, "投稿内容不完整");
            }
            long uid = req.longParam("uId", 0);
            JsonObject draft = new JsonObject();
            draft.addProperty("lDraftId", draftIds.incrementAndGet());
            draft.addProperty("lUid", uid);
            draft.addProperty("sContent", content);
            JsonArray vPic = new JsonArray();
            for (String pic : pics.split(",")) {
                vPic.add(pic);
            }
            draft.add("vPic", vPic);
            JsonObject user = store.find("users", "uid", uid);
            JsonObject author = new JsonObject();
            author.addProperty("sNickname", user != null ? Store.text(user, "sNickname") : "user" + uid);
            author.addProperty("sIcon", user != null ? Store.text(user, "sIcon") : "");
            draft.add("tAuthorInfo", author);
            store.list("drafts").add(0, draft);
            return StubServer.ok(draft);
        });

        // UserDraftListRequest: a user's drafts (uId), newest first, a page from beginId (DraftListRsp).
        server.proto("square/apiDraft.php", "GetUserDraftList", req ->
                StubServer.ok(draftPage(store.where("drafts", "lUid", req.longParam("uId", 0)), req.longParam("beginId", 0))));

        // MyDraftListRequest: how many drafts the signed-in user (myUid) has (DraftListRsp.total).
        server.proto("square/apiDraft.php", "GetMyDraftList", req ->
                StubServer.ok(draftPage(store.where("drafts", "lUid", req.longParam("myUid", 0)), 0)));

        // AuthorInfoRequest: the author card of a user (DraftAuthorInfo) with the number of the user's drafts.
        server.proto("square/apiDraft.php", "GetAuthorInfo", req -> {
            long uid = req.longParam("uId", 0);
            List<JsonObject> drafts = store.where("drafts", "lUid", uid);
            JsonObject user = store.find("users", "uid", uid);
            JsonObject author = new JsonObject();
            if (user != null) {
                author.addProperty("sNickname", Store.text(user, "sNickname"));
                author.addProperty("sIcon", Store.text(user, "sIcon"));
            } else if (!drafts.isEmpty() && drafts.get(0).has("tAuthorInfo")) {
                author = drafts.get(0).getAsJsonObject("tAuthorInfo").deepCopy();
            } else {
                return StubServer.error(-1, "用户不存在");
            }
            author.addProperty("iDraftNum", drafts.size());
            return StubServer.ok(author);
        });

        // DraftDeleteRequest: removes a draft of the signed-in user (myUid) and its comments.
        server.proto("square/apiDraft.php", "DeleteDraft", req -> {
            long draftId = req.longParam("draftId", 0);
            JsonObject draft = store.find("drafts", "lDraftId", draftId);
            if (draft == null || draft.get("lUid").getAsLong() != req.longParam("myUid", -1)) {
                return StubServer.error(-1, "不能删除这条投稿");
            }
            store.list("drafts").remove(draft);
            store.list("draftComments").removeAll(store.where("draftComments", "lDraftId", draftId));
            return StubServer.ok(null);
        });

        // DraftCommentListRequest: a draft's comments, newest first, a page from beginId (DraftDetailRsp).
        server.proto("square/apiDraft.php", "GetDraftCommentList", req ->
                StubServer.ok(commentPage(store.where("draftComments", "lDraftId", req.longParam("draftId", 0)),
                        req.longParam("beginId", 0))));

        // CommentAddRequest: a comment of the signed-in user (myUid) on a draft, or a reply (replyComId, replyUid);
        // kept first in "draftComments", counted on the draft, answered as stored (Comment).
        server.proto("square/apiDraft.php", "AddComment", req -> {
            long draftId = req.longParam("draftId", 0);
            JsonObject draft = store.find("drafts", "lDraftId", draftId);
            String content = req.param("content", "");
            String pics = req.param("pics", "");
            if (draft == null) {
                return StubServer.error(-1, "投稿不存在");
            }
            if (content.trim().isEmpty() && pics.isEmpty()) {
                return StubServer.error(-1, "评论不能为空");
            }
            long uid = req.longParam("myUid", 0);
            JsonObject comment = new JsonObject();
            comment.addProperty("lComId", commentIds.incrementAndGet());
            comment.addProperty("lDraftId", draftId);
            comment.addProperty("lUid", uid);
            comment.addProperty("sContent", content);
            JsonArray vPic = new JsonArray();
            if (!pics.isEmpty()) {
                for (String pic : pics.split(",")) {
                    vPic.add(pic);
                }
            }
            comment.add("vPic", vPic);
            comment.addProperty("iComTime", System.currentTimeMillis() / 1000);
            JsonObject user = store.find("users", "uid", uid);
            JsonObject info = new JsonObject();
            info.addProperty("sNickname", user != null ? Store.text(user, "sNickname") : "user" + uid);
            info.addProperty("sIcon", user != null ? Store.text(user, "sIcon") : "");
            comment.add("tUserInfo", info);
            long replyComId = req.longParam("replyComId", 0);
            JsonObject replied = replyComId != 0 ? store.find("draftComments", "lComId", replyComId) : null;
            if (replied != null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("lComId", replyComId);
                reply.addProperty("lUid", replied.get("lUid").getAsLong());
                reply.addProperty("sNickname", replied.has("tUserInfo")
                        ? Store.text(replied.getAsJsonObject("tUserInfo"), "sNickname") : "");
                comment.add("tReply", reply);
            }
            store.list("draftComments").add(0, comment);
            draft.addProperty("iCommentNum", store.where("draftComments", "lDraftId", draftId).size());
            return StubServer.ok(comment);
        });

        // net.comment.CommentListRequest: the comment messages of the signed-in user (myUid): others' comments on
        // the user's drafts and replies to the user's comments, newest first, a page from beginId (DraftDetailRsp).
        server.proto("square/apiDraft.php", "GetMyCommentMsg", req -> {
            long uid = req.longParam("myUid", 0);
            List<JsonObject> msgs = store.filter("draftComments", c -> {
                if (c.get("lUid").getAsLong() == uid) {
                    return false;
                }
                if (c.has("tReply") && c.getAsJsonObject("tReply").get("lUid").getAsLong() == uid) {
                    return true;
                }
                JsonObject draft = store.find("drafts", "lDraftId", c.get("lDraftId").getAsLong());
                return draft != null && draft.get("lUid").getAsLong() == uid;
            });
            return StubServer.ok(commentPage(msgs, req.longParam("beginId", 0)));
        });

        // DraftOperateRequest (zbui operateComment with comment id 0): a like (iType 0) or dislike (1) of a draft.
        server.wup("zbui", "operateComment", call -> {
            OperateCommentReq req = call.req(new OperateCommentReq());
            OperateCommentRsp rsp = new OperateCommentRsp();
            JsonObject draft = store.find("drafts", "lDraftId", req.lDraftId);
            if (draft == null || req.lComId != 0 || (req.iType != 0 && req.iType != 1)) {
                call.code = -1;
                rsp.sMsg = "操作失败";
                return rsp;
            }
            String field = req.iType == 0 ? "iLikeNum" : "iDislikeNum";
            draft.addProperty(field, (draft.has(field) ? draft.get(field).getAsInt() : 0) + 1);
            return rsp;
        });

        // ComplainDraftProto (zbui complainDraft): a report of a draft, kept in "draftComplaints".
        server.wup("zbui", "complainDraft", call -> {
            ComplainDraftReq req = call.req(new ComplainDraftReq());
            if (store.find("drafts", "lDraftId", req.lDraftId) == null) {
                call.code = -1;
                return null;
            }
            JsonObject complaint = new JsonObject();
            complaint.addProperty("lDraftId", req.lDraftId);
            complaint.addProperty("uid", req.tId != null ? req.tId.lUid : 0);
            store.add("draftComplaints", complaint);
            return null;
        });
    }

    /** A page of drafts from the offset beginId: {list, nextBeginId (-1: last page), total}. */
    private static Map<String, Object> draftPage(List<JsonObject> drafts, long beginId) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        int from = (int) Math.max(0, beginId);
        int to = Math.min(drafts.size(), from + PAGE_SIZE);
        data.put("list", Store.array(from < to ? new ArrayList<JsonObject>(drafts.subList(from, to)) : new ArrayList<JsonObject>()));
        data.put("nextBeginId", to < drafts.size() ? to : -1);
        data.put("total", drafts.size());
        return data;
    }

    /** A page of comments from the offset beginId: {vComment, lNextBeginId (-1: last page)}. */
    private static Map<String, Object> commentPage(List<JsonObject> comments, long beginId) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        int from = (int) Math.max(0, beginId);
        int to = Math.min(comments.size(), from + PAGE_SIZE);
        data.put("vComment", Store.array(from < to ? new ArrayList<JsonObject>(comments.subList(from, to)) : new ArrayList<JsonObject>()));
        data.put("lNextBeginId", to < comments.size() ? to : -1);
        return data;
    }
}
