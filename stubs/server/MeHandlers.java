// Stand-in for the app's servers (not the product's code): the me tab's handlers. Chat (zbuser getChatContent,
// postChat): the messages between the signed-in user and another, kept in the store's "chats" table (a, b: the two
// uids; lMsgId, lUid the sender, sIcon, sContent, iTime), seeded from stubs/server/data/account.json. Log-off (zbuser
// logoff): drops the user's item from "users". Messages (zbui getNotificationList): the "notifications" of a user
// by source (iSrc 1 comments, 2 likes, 3 notices), newest first; the unread ones once, then they count as read.
// Used materials (commom/apiMaterialDraft.php GetUsedMaterial): the "usedMaterials" of a user (uid and the material's
// fields), by page; custom materials (commom/apiCustomMaterial.php getCustomMaterial): the "customMaterials" of a
// user, all for "self", the public ones (is_public 1) for "other"; getOwnCustomMaterial: the one with that bi_id;
// delUserMaterial: removes the caller's (uId) own one, refuses another's. Data export (commom/apiPersonal.php ExportUserInfo): a file of the user's profile, served at the url answered. Push registration (zbuser registerPush): kept in "pushRegistrations".
// The daily sign's cards (commom/apiSignInRecommend.php GetSignInRecommend): the "signCards" rows of each card.
package server;

import com.duowan.bi.wup.ZB.ChatContentReq;
import com.duowan.bi.wup.ZB.ChatContentRsp;
import com.duowan.bi.wup.ZB.ChatItem;
import com.duowan.bi.wup.ZB.ChatSession;
import com.duowan.bi.wup.ZB.ChatSessionListReq;
import com.duowan.bi.wup.ZB.ChatSessionListRsp;
import com.duowan.bi.wup.ZB.LogoffReq;
import com.duowan.bi.wup.ZB.LogoffRsp;
import com.duowan.bi.wup.ZB.Notification;
import com.duowan.bi.wup.ZB.NotificationListReq;
import com.duowan.bi.wup.ZB.NotificationListRsp;
import com.duowan.bi.wup.ZB.PostChatReq;
import com.duowan.bi.wup.ZB.PostChatRsp;
import com.duowan.bi.wup.ZB.PushRegisterReq;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeHandlers {
    /** Messages a page of a chat. */
    static final int PAGE_SIZE = 20;

    private MeHandlers() {
    }

    private static boolean between(JsonObject o, long me, long other) {
        long a = o.get("a").getAsLong();
        long b = o.get("b").getAsLong();
        return (a == me && b == other) || (a == other && b == me);
    }

    static void register(StubServer server) {
        Store store = server.store();

        // A page of one chat, newest first: direction 0 (new) the newest, or those after lMsgId; 1 (old) those before
        // lMsgId. lNextMsgId: the newest id for new, the oldest for old (-1 when no older one is left).
        server.wup("zbuser", "getChatContent", call -> {
            ChatContentReq req = call.req(new ChatContentReq());
            long me = req.tId != null ? req.tId.lUid : 0;
            List<JsonObject> items = new ArrayList<>(store.filter("chats", o -> between(o, me, req.lUid)
                    && (req.iDirection == 1 ? o.get("lMsgId").getAsLong() < req.lMsgId
                    : o.get("lMsgId").getAsLong() > req.lMsgId)));
            items.sort((x, y) -> Long.compare(y.get("lMsgId").getAsLong(), x.get("lMsgId").getAsLong()));
            ChatContentRsp rsp = new ChatContentRsp();
            rsp.vChat = Store.as(items.subList(0, Math.min(PAGE_SIZE, items.size())), ChatItem.class);
            if (req.iDirection == 1) {
                rsp.lNextMsgId = items.size() <= PAGE_SIZE ? -1 : rsp.vChat.get(rsp.vChat.size() - 1).lMsgId;
            } else {
                rsp.lNextMsgId = items.isEmpty() ? req.lMsgId : items.get(0).get("lMsgId").getAsLong();
            }
            return rsp;
        });

        // Sends a message to lUid; the answer is the kept message.
        server.wup("zbuser", "postChat", call -> {
            PostChatReq req = call.req(new PostChatReq());
            long me = req.tId != null ? req.tId.lUid : 0;
            long last = 0;
            for (JsonObject o : store.list("chats")) {
                last = Math.max(last, o.get("lMsgId").getAsLong());
            }
            JsonObject item = new JsonObject();
            item.addProperty("a", me);
            item.addProperty("b", req.lUid);
            item.addProperty("lMsgId", last + 1);
            item.addProperty("lUid", me);
            item.addProperty("sContent", req.sContent);
            item.addProperty("iTime", (int) (System.currentTimeMillis() / 1000));
            store.add("chats", item);
            PostChatRsp rsp = new PostChatRsp();
            rsp.tItem = Store.as(item, ChatItem.class);
            return rsp;
        });

        // The signed-in user's chats, one session an other user: its profile and the newest message, newest first.
        server.wup("zbuser", "getChatSessionList", call -> {
            ChatSessionListReq req = call.req(new ChatSessionListReq());
            long me = req.tId != null ? req.tId.lUid : 0;
            Map<Long, ChatSession> sessions = new LinkedHashMap<>();
            List<JsonObject> items = new ArrayList<>(store.filter("chats", o -> o.get("a").getAsLong() == me
                    || o.get("b").getAsLong() == me));
            items.sort((x, y) -> Long.compare(y.get("lMsgId").getAsLong(), x.get("lMsgId").getAsLong()));
            for (JsonObject o : items) {
                long other = o.get("a").getAsLong() == me ? o.get("b").getAsLong() : o.get("a").getAsLong();
                if (!sessions.containsKey(other)) {
                    ChatSession session = new ChatSession();
                    JsonObject user = store.find("users", "uid", other);
                    session.lUid = other;
                    session.sNickname = user != null ? Store.text(user, "sNickname") : "";
                    session.sIcon = user != null ? Store.text(user, "sIcon") : "";
                    session.sNewMsg = Store.text(o, "sContent");
                    session.iTime = o.get("iTime").getAsInt();
                    sessions.put(other, session);
                }
            }
            ChatSessionListRsp rsp = new ChatSessionListRsp();
            rsp.vChat = new ArrayList<>(sessions.values());
            return rsp;
        });

        // Log-off of the account: the user's profile is gone; a later sign-in starts a new one.
        server.wup("zbuser", "logoff", call -> {
            LogoffReq req = call.req(new LogoffReq());
            long uid = req.tId != null ? req.tId.lUid : 0;
            JsonObject user = store.find("users", "uid", uid);
            if (user == null) {
                call.code = -1;
                return null;
            }
            store.remove("users", user);
            return new LogoffRsp();
        });

        // A page of a user's messages from one source: all (iOnlyUnread 0, below lNextId when > 0) or the unread ones;
        // lNextId is the last one's id, -1 at the end.
        server.wup("zbui", "getNotificationList", call -> {
            NotificationListReq req = call.req(new NotificationListReq());
            long me = req.tId != null ? req.tId.lUid : 0;
            List<JsonObject> items = new ArrayList<>(store.filter("notifications", o -> o.get("uid").getAsLong() == me
                    && o.get("iSrc").getAsInt() == req.iSrc
                    && (req.iOnlyUnread == 1 ? o.has("unread") && o.get("unread").getAsBoolean()
                    : req.lNextId <= 0 || o.get("lId").getAsLong() < req.lNextId)));
            items.sort((x, y) -> Long.compare(y.get("lId").getAsLong(), x.get("lId").getAsLong()));
            List<JsonObject> page = items.subList(0, Math.min(PAGE_SIZE, items.size()));
            NotificationListRsp rsp = new NotificationListRsp();
            rsp.vNotification = Store.as(page, Notification.class);
            rsp.lNextId = items.size() <= PAGE_SIZE ? -1 : page.get(page.size() - 1).get("lId").getAsLong();
            for (JsonObject o : page) {
                o.addProperty("unread", false);
            }
            return rsp;
        });

        // The materials a user (uId) has used, by page (from 1) of num (MaterialListRsp).
        server.proto("commom/apiMaterialDraft.php", "GetUsedMaterial", req -> {
            long uid = req.longParam("uId", 0);
            int num = Math.max(1, req.intParam("num", 10));
            List<JsonObject> used = store.filter("usedMaterials", o -> o.get("uid").getAsLong() == uid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.array(Store.page(used, req.intParam("page", 1), num, 1)));
            data.put("totalPageCount", (used.size() + num - 1) / num);
            data.put("totalCount", used.size());
            return StubServer.ok(data);
        });

        // A user's (uId) custom materials, by page (from 1) of num (MaterialListRsp); visit "other": the public ones.
        server.proto("commom/apiCustomMaterial.php", "getCustomMaterial", req -> {
            long uid = req.longParam("uId", 0);
            boolean self = "self".equals(req.param("visit", ""));
            int num = Math.max(1, req.intParam("num", 10));
            List<JsonObject> own = store.filter("customMaterials", o -> o.get("uid").getAsLong() == uid
                    && (self || "1".equals(Store.text(o, "is_public"))));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.array(Store.page(own, req.intParam("page", 1), num, 1)));
            data.put("totalPageCount", (own.size() + num - 1) / num);
            data.put("totalCount", own.size());
            return StubServer.ok(data);
        });

        // One custom material by its bi_id (MaterialItem), as the edit page opens it from the custom list.
        server.proto("commom/apiCustomMaterial.php", "getOwnCustomMaterial", req -> {
            JsonObject item = store.find("customMaterials", "bi_id", req.param("bi_id", ""));
            return item != null ? StubServer.ok(item) : StubServer.error(-1, "素材不存在");
        });

        // Deletes the caller's (uId) own custom material bi_id (Boolean); another's is refused.
        server.proto("commom/apiCustomMaterial.php", "delUserMaterial", req -> {
            JsonObject item = store.find("customMaterials", "bi_id", req.param("bi_id", ""));
            if (item == null || item.get("uid").getAsLong() != req.longParam("uId", 0)) {
                return StubServer.error(-1, "不能删除");
            }
            store.remove("customMaterials", item);
            return StubServer.ok(true);
        });

        // The export of the signed-in user's data: a small table of the profile kept in "users".
        server.proto("commom/apiPersonal.php", "ExportUserInfo", req -> {
            long uid = req.longParam("uId", 0);
            JsonObject user = store.find("users", "uid", uid);
            if (user == null) {
                return StubServer.error(-1, "no such user");
            }
            String table = "uid,nickname,remark\n" + uid + "," + Store.text(user, "sNickname") + ","
                    + Store.text(user, "sRemark") + "\n";
            String path = "/files/user-info-" + uid + ".csv";
            server.file(path, table.getBytes(StandardCharsets.UTF_8), "text/csv");
            return StubServer.ok(Collections.singletonMap("url", server.url(path)));
        });

        // The daily sign page's three cards (SignRsp), each with its entries: the "signCards" rows of that card.
        server.proto("commom/apiSignInRecommend.php", "GetSignInRecommend", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String card : new String[]{"sFortuneCard", "sMaterialCard", "sFriendCard"}) {
                data.put(card, Collections.singletonMap("sSignInList", Store.array(store.where("signCards", "card", card))));
            }
            return StubServer.ok(data);
        });

        // Where this device gets pushes (a channel or a vendor token); no answer struct.
        server.wup("zbuser", "registerPush", call -> {
            PushRegisterReq req = call.req(new PushRegisterReq());
            JsonObject item = new JsonObject();
            item.addProperty("uid", req.tId != null ? req.tId.lUid : 0);
            item.addProperty("iPushType", req.iPushType);
            item.addProperty("sChannelId", req.sChannelId);
            item.addProperty("sPushUserId", req.sPushUserId);
            item.addProperty("sToken", req.sToken);
            store.add("pushRegistrations", item);
            return null;
        });
    }
}
