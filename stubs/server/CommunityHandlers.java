// Stand-in for the app's servers (not the product's code): the community's WUP functions (servant "zbui"): the moment
// feeds (recommended, following, a user's, a topic's), banners, recommended users, topics, posting a moment, moment
// detail with comments, comments and likes (and who liked a moment), deleting one's own moment or comment
// (removeMoment, removeCommentEx); a user's profile (zbuser getUserInfo), following
// a user and the relation to one (zbuser modRelation, getRelation); from the
// "moments", "momentComments", "bars", "momentBanners", "momentFavors", "relations" and "users" tables (seed:
// data/community.json).
package server;

import com.duowan.bi.wup.ZB.Banner;
import com.duowan.bi.wup.ZB.BannerRsp;
import com.duowan.bi.wup.ZB.BarInfo;
import com.duowan.bi.wup.ZB.BarListRsp;
import com.duowan.bi.wup.ZB.BarMomentListReq;
import com.duowan.bi.wup.ZB.BarMomentListRsp;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.CommentExDetailReq;
import com.duowan.bi.wup.ZB.CommentExDetailRsp;
import com.duowan.bi.wup.ZB.Favor;
import com.duowan.bi.wup.ZB.FavorDetailReq;
import com.duowan.bi.wup.ZB.FavorDetailRsp;
import com.duowan.bi.wup.ZB.MomComment;
import com.duowan.bi.wup.ZB.ModRelationReq;
import com.duowan.bi.wup.ZB.ModRelationRsp;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.MomentDetailReq;
import com.duowan.bi.wup.ZB.MomentDetailRsp;
import com.duowan.bi.wup.ZB.MomentListReq;
import com.duowan.bi.wup.ZB.MomentListRsp;
import com.duowan.bi.wup.ZB.MomentMenuRsp;
import com.duowan.bi.wup.ZB.PostCommentExReq;
import com.duowan.bi.wup.ZB.PostCommentExRsp;
import com.duowan.bi.wup.ZB.PostFavorReq;
import com.duowan.bi.wup.ZB.PostFavorRsp;
import com.duowan.bi.wup.ZB.PostMomentReq;
import com.duowan.bi.wup.ZB.PostMomentRsp;
import com.duowan.bi.wup.ZB.RecomUserReq;
import com.duowan.bi.wup.ZB.RecomUserRsp;
import com.duowan.bi.wup.ZB.RelationReq;
import com.duowan.bi.wup.ZB.RelationRsp;
import com.duowan.bi.wup.ZB.RemoveCommentExReq;
import com.duowan.bi.wup.ZB.RemoveCommentExRsp;
import com.duowan.bi.wup.ZB.RemoveMomentRsp;
import com.duowan.bi.wup.ZB.TotalBarItem;
import com.duowan.bi.wup.ZB.TotalBarRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserInfoReq;
import com.duowan.bi.wup.ZB.UserInfoRsp;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.bi.wup.ZB.UserSort;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class CommunityHandlers {
    /** Moments a page. */
    private static final int PAGE = 10;
    /** Comments a page of a moment's detail. */
    private static final int COMMENT_PAGE = 20;
    /** Users a page of a moment's likes. */
    private static final int FAVOR_PAGE = 20;

    private CommunityHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // The post menu: the struct carries no fields, so the list is empty (the app keeps its defaults).
        server.wup("zbui", "getMomentMenu", call -> {
            MomentMenuRsp rsp = new MomentMenuRsp();
            rsp.vPostMenu = new ArrayList<>();
            return rsp;
        });

        // Feeds: with lUid the moments of that user; type 99990000 the moments the caller liked ("momentFavors");
        // type 5 the moments of the users the caller follows; else all
        // (recommended). Newest first, paged by lBeginId (moments below that id); lNextBeginId -1 at the end.
        server.wup("zbui", "getMomentList", call -> {
            MomentListReq req = call.req(new MomentListReq());
            long self = uid(req.tId);
            Predicate<JsonObject> test;
            if (req.lUid > 0) {
                test = o -> Store.text(o, "lUid").equals(String.valueOf(req.lUid));
            } else if (req.iType == 99990000) {
                List<String> liked = new ArrayList<>();
                for (JsonObject f : store.where("momentFavors", "uid", self)) {
                    liked.add(Store.text(f, "lMomId"));
                }
                test = o -> liked.contains(Store.text(o, "lMomId"));
            } else if (req.iType == 5) {
                List<String> followed = new ArrayList<>();
                for (JsonObject r : store.where("relations", "uid", self)) {
                    followed.add(Store.text(r, "followUid"));
                }
                test = o -> followed.contains(Store.text(o, "lUid"));
            } else {
                test = o -> true;
            }
            MomentListRsp rsp = new MomentListRsp();
            List<JsonObject> page = new ArrayList<>();
            rsp.lNextBeginId = page(store, test, req.lBeginId, page);
            rsp.vMomCom = momComments(store, page);
            return rsp;
        });

        // A topic's moments, with the topic.
        server.wup("zbui", "getBarMomentList", call -> {
            BarMomentListReq req = call.req(new BarMomentListReq());
            JsonObject bar = store.find("bars", "iBarId", req.iBarId);
            if (bar == null) {
                call.code = -1;
                return null;
            }
            BarMomentListRsp rsp = new BarMomentListRsp();
            rsp.tInfo = Store.as(bar, BarInfo.class);
            List<JsonObject> page = new ArrayList<>();
            rsp.lNextBeginId = page(store, o -> Store.text(o, "iBarId").equals(String.valueOf(req.iBarId)), req.lBeginId, page);
            rsp.vMomCom = momComments(store, page);
            return rsp;
        });

        // Banners by the tab (feed type) they belong to.
        server.wup("zbui", "getBanner", call -> {
            BannerRsp rsp = new BannerRsp();
            rsp.mBanners = new LinkedHashMap<>();
            for (JsonObject o : store.list("momentBanners")) {
                Banner b = Store.as(o, Banner.class);
                rsp.mBanners.computeIfAbsent(b.iTabId, k -> new ArrayList<>()).add(b);
            }
            return rsp;
        });

        // Recommended users (of a topic when iBarId is set: the users who posted in it), ranked by their moments.
        server.wup("zbui", "getRecomUser", call -> {
            RecomUserReq req = call.req(new RecomUserReq());
            RecomUserRsp rsp = new RecomUserRsp();
            rsp.sName = "推荐达人";
            rsp.vUser = new ArrayList<>();
            rsp.vUserSort = new ArrayList<>();
            List<JsonObject> users = new ArrayList<>(store.list("users"));
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject m : store.list("moments")) {
                if (req.iBarId <= 0 || Store.text(m, "iBarId").equals(String.valueOf(req.iBarId))) {
                    counts.merge(Store.text(m, "lUid"), 1, Integer::sum);
                }
            }
            users.removeIf(u -> !counts.containsKey(Store.text(u, "uid")));
            users.sort(Comparator.comparing((JsonObject u) -> counts.get(Store.text(u, "uid"))).reversed());
            for (JsonObject u : users) {
                UserProfile p = new UserProfile();
                p.tId = new UserId();
                p.tId.lUid = Long.parseLong(Store.text(u, "uid"));
                p.tBase = Store.as(u, UserBase.class);
                rsp.vUser.add(p);
                UserSort s = new UserSort();
                s.lUid = p.tId.lUid;
                s.sNickname = p.tBase.sNickname;
                s.sIcon = p.tBase.sIcon;
                s.vPic = p.tBase.vPic;
                s.sSortMsg = counts.get(Store.text(u, "uid")) + "条动态";
                rsp.vUserSort.add(s);
            }
            return rsp;
        });

        // All topics, in groups (the "group" field of each bar).
        server.wup("zbui", "getTotalBar", call -> {
            Map<String, TotalBarItem> groups = new LinkedHashMap<>();
            for (JsonObject o : store.list("bars")) {
                TotalBarItem item = groups.computeIfAbsent(Store.text(o, "group"), k -> {
                    TotalBarItem t = new TotalBarItem();
                    t.vBarInfo = new ArrayList<>();
                    return t;
                });
                item.vBarInfo.add(bar(store, o));
            }
            TotalBarRsp rsp = new TotalBarRsp();
            rsp.vItem = new ArrayList<>(groups.values());
            return rsp;
        });

        // The topics a moment can be posted to.
        server.wup("zbui", "getBarList", call -> {
            BarListRsp rsp = new BarListRsp();
            rsp.vBarInfo = new ArrayList<>();
            for (JsonObject o : store.list("bars")) {
                rsp.vBarInfo.add(bar(store, o));
            }
            return rsp;
        });

        // Posting a moment: kept, newest first in the next list.
        server.wup("zbui", "postMoment", call -> {
            PostMomentReq req = call.req(new PostMomentReq());
            long self = uid(req.tId);
            if (self <= 0) {
                call.code = -1;
                PostMomentRsp rsp = new PostMomentRsp();
                rsp.sMsg = "请先登录";
                return rsp;
            }
            Moment m = new Moment();
            m.lUid = self;
            m.iType = req.iType;
            m.sContent = req.sContent;
            m.vItem = req.vItem;
            m.iBarId = req.iBarId;
            m.iNum = req.iNum;
            m.sUrl = req.sUrl;
            JsonObject bar = store.find("bars", "iBarId", req.iBarId);
            m.sBarName = bar != null ? Store.text(bar, "sName") : "";
            JsonObject kept = StubServer.GSON.toJsonTree(m).getAsJsonObject();
            kept.remove("lMomId");
            synchronized (store) {
                store.add("moments", kept);
                kept.addProperty("lMomId", kept.get("id").getAsLong());
            }
            PostMomentRsp rsp = new PostMomentRsp();
            rsp.sMsg = "发布成功";
            rsp.tMoment = moment(store, kept);
            return rsp;
        });

        // A moment with its comments (paged by lBeginId: comments below that id, newest first).
        StubServer.WupHandler detail = call -> {
            MomentDetailReq req = call.req(new MomentDetailReq());
            JsonObject m = store.find("moments", "lMomId", req.lMomId);
            if (req.lMomId <= 0 && req.sItemId != null && !req.sItemId.isEmpty()) {
                // A material or emoticon package (sItemId) has its comments on a moment of its own, made on first ask;
                // such moments stay out of the feeds.
                synchronized (store) {
                    m = store.find("moments", "sItemId", req.sItemId);
                    if (m == null) {
                        m = new JsonObject();
                        m.addProperty("sItemId", req.sItemId);
                        m.addProperty("iCommentNum", 0);
                        m.addProperty("iFavorNum", 0);
                        store.add("moments", m);
                        m.addProperty("lMomId", m.get("id").getAsLong());
                    }
                }
            }
            if (m == null) {
                call.code = -1;
                MomentDetailRsp rsp = new MomentDetailRsp();
                rsp.sMsg = "动态不存在";
                return rsp;
            }
            MomentDetailRsp rsp = new MomentDetailRsp();
            rsp.tMoment = moment(store, m);
            String momId = Store.text(m, "lMomId");
            List<JsonObject> all = new ArrayList<>(store.filter("momentComments",
                    o -> Store.text(o, "lMomId").equals(momId) && Store.text(o, "lParentComId").matches("0?")));
            all.sort(Comparator.comparing((JsonObject o) -> o.get("lComId").getAsLong()).reversed());
            if (req.lBeginId > 0) {
                all.removeIf(o -> o.get("lComId").getAsLong() >= req.lBeginId);
            }
            rsp.vComment = new ArrayList<>();
            rsp.vHotComment = new ArrayList<>();
            for (JsonObject o : Store.page(all, 0, COMMENT_PAGE, 0)) {
                rsp.vComment.add(comment(store, o));
            }
            rsp.lNextBeginId = all.size() > COMMENT_PAGE ? rsp.vComment.get(rsp.vComment.size() - 1).lComId : -1;
            return rsp;
        };
        server.wup("zbui", "getMomentDetail", detail);
        server.wup("zbui", "getMomentDetail4Bi", detail);

        // A comment on a moment (or a reply): kept, counted on the moment.
        StubServer.WupHandler postComment = call -> {
            PostCommentExReq req = call.req(new PostCommentExReq());
            long self = uid(req.tId);
            JsonObject m = store.find("moments", "lMomId", req.lMomId);
            PostCommentExRsp rsp = new PostCommentExRsp();
            if (self <= 0 || m == null) {
                call.code = -1;
                rsp.sMsg = self <= 0 ? "请先登录" : "动态不存在";
                return rsp;
            }
            CommentEx c = new CommentEx();
            c.lMomId = req.lMomId;
            c.lUid = self;
            c.sContent = req.sContent;
            c.vItem = req.vItem;
            c.lParentComId = req.lParentComId;
            c.lReplyToComId = req.lReplyToComId;
            c.lReplyToUid = req.lReplyToUid;
            c.iPostTime = (int) (System.currentTimeMillis() / 1000);
            JsonObject kept = StubServer.GSON.toJsonTree(c).getAsJsonObject();
            synchronized (store) {
                store.add("momentComments", kept);
                kept.addProperty("lComId", kept.get("id").getAsLong());
            }
            m.addProperty("iCommentNum", m.get("iCommentNum") == null ? 1 : m.get("iCommentNum").getAsInt() + 1);
            rsp.sMsg = "评论成功";
            rsp.tComment = comment(store, kept);
            return rsp;
        };
        server.wup("zbui", "postCommentEx", postComment);
        server.wup("zbui", "postCommentEx4Bi", postComment);

        // Deleting one's own moment, with its comments; another's (or a missing one) answers -1.
        server.wup("zbui", "removeMoment", call -> {
            com.duowan.bi.wup.ZB.RemoveMomentReq req = call.req(new com.duowan.bi.wup.ZB.RemoveMomentReq());
            JsonObject m = store.find("moments", "lMomId", req.lMomId);
            RemoveMomentRsp rsp = new RemoveMomentRsp();
            if (m == null || uid(req.tId) <= 0 || !Store.text(m, "lUid").equals(String.valueOf(uid(req.tId)))) {
                call.code = -1;
                rsp.sMsg = "只能删除自己的动态";
                return rsp;
            }
            store.remove("moments", m);
            store.list("momentComments").removeIf(c -> Store.text(c, "lMomId").equals(String.valueOf(req.lMomId)));
            rsp.sMsg = "删除成功";
            return rsp;
        });

        // Deleting one's own comment, with its replies (uncounted on the moment); another's answers -1.
        server.wup("zbui", "removeCommentEx", call -> {
            RemoveCommentExReq req = call.req(new RemoveCommentExReq());
            JsonObject c = store.find("momentComments", "lComId", req.lComId);
            RemoveCommentExRsp rsp = new RemoveCommentExRsp();
            if (c == null || uid(req.tId) <= 0 || !Store.text(c, "lUid").equals(String.valueOf(uid(req.tId)))) {
                call.code = -1;
                rsp.sMsg = "只能删除自己的评论";
                return rsp;
            }
            List<JsonObject> gone = store.where("momentComments", "lParentComId", req.lComId);
            gone.add(c);
            store.list("momentComments").removeAll(gone);
            JsonObject m = store.find("moments", "lMomId", Store.text(c, "lMomId"));
            if (m != null && m.get("iCommentNum") != null) {
                m.addProperty("iCommentNum", Math.max(0, m.get("iCommentNum").getAsInt() - gone.size()));
            }
            rsp.sMsg = "删除成功";
            return rsp;
        });

        // A comment with its replies (CommentDetailActivity), oldest first, paged by lBeginId (replies above that id);
        // lNextBeginId -1 at the end. A comment that isn't there answers E_ERROR_CODE_COMMENT_DELETE (-3).
        StubServer.WupHandler commentDetail = call -> {
            CommentExDetailReq req = call.req(new CommentExDetailReq());
            JsonObject c = store.find("momentComments", "lComId", req.lComId);
            CommentExDetailRsp rsp = new CommentExDetailRsp();
            if (c == null) {
                call.code = -3;
                rsp.sMsg = "评论被删除";
                return rsp;
            }
            rsp.tComment = comment(store, c);
            List<JsonObject> all = new ArrayList<>(store.where("momentComments", "lParentComId", req.lComId));
            all.sort(Comparator.comparing((JsonObject o) -> o.get("lComId").getAsLong()));
            if (req.lBeginId > 0) {
                all.removeIf(o -> o.get("lComId").getAsLong() <= req.lBeginId);
            }
            rsp.vComment = new ArrayList<>();
            for (JsonObject o : Store.page(all, 0, COMMENT_PAGE, 0)) {
                rsp.vComment.add(comment(store, o));
            }
            rsp.lNextBeginId = all.size() > COMMENT_PAGE ? rsp.vComment.get(rsp.vComment.size() - 1).lComId : -1;
            return rsp;
        };
        server.wup("zbui", "getCommentExDetail", commentDetail);
        server.wup("zbui", "getCommentExDetail4Bi", commentDetail);

        // A like of a moment (iOp 1: like, else take it back), kept in "momentFavors" for the liked moments' list.
        server.wup("zbui", "postFavor", call -> {
            PostFavorReq req = call.req(new PostFavorReq());
            JsonObject m = store.find("moments", "lMomId", req.lMomId);
            if (m == null || uid(req.tId) <= 0) {
                call.code = -1;
                return null;
            }
            int n = m.get("iFavorNum") == null ? 0 : m.get("iFavorNum").getAsInt();
            m.addProperty("iFavorNum", Math.max(0, n + (req.iOp == 1 ? 1 : -1)));
            store.list("momentFavors").removeIf(f -> Store.text(f, "uid").equals(String.valueOf(uid(req.tId)))
                    && Store.text(f, "lMomId").equals(String.valueOf(req.lMomId)));
            if (req.iOp == 1) {
                JsonObject favor = new JsonObject();
                favor.addProperty("uid", uid(req.tId));
                favor.addProperty("lMomId", req.lMomId);
                store.add("momentFavors", favor);
            }
            // The app reads any sMsg as a refusal: a kept like answers none.
            return new PostFavorRsp();
        });

        // Who liked a moment ("momentFavors", latest first), a page of FAVOR_PAGE from the position lBeginId;
        // lNextBeginId is the next position, -1 at the end.
        server.wup("zbui", "getFavorDetail", call -> {
            FavorDetailReq req = call.req(new FavorDetailReq());
            List<JsonObject> favors = new ArrayList<>(store.where("momentFavors", "lMomId", req.lMomId));
            Collections.reverse(favors);
            int from = (int) Math.max(0, req.lBeginId);
            FavorDetailRsp rsp = new FavorDetailRsp();
            rsp.vFavor = new ArrayList<>();
            for (JsonObject f : favors.subList(Math.min(from, favors.size()), Math.min(from + FAVOR_PAGE, favors.size()))) {
                Favor favor = new Favor();
                favor.lUid = f.get("uid").getAsLong();
                JsonObject user = store.find("users", "uid", favor.lUid);
                if (user != null) {
                    favor.sNickname = Store.text(user, "sNickname");
                    favor.sIcon = Store.text(user, "sIcon");
                }
                rsp.vFavor.add(favor);
            }
            rsp.lNextBeginId = from + FAVOR_PAGE < favors.size() ? from + FAVOR_PAGE : -1;
            return rsp;
        });

        // A user's profile page (zbuser getUserInfo): the "users" item of lUid; an unknown user answers -1.
        server.wup("zbuser", "getUserInfo", call -> {
            UserInfoReq req = call.req(new UserInfoReq());
            JsonObject user = store.find("users", "uid", req.lUid);
            if (user == null) {
                call.code = -1;
                return null;
            }
            UserInfoRsp rsp = new UserInfoRsp();
            rsp.tProfile = new UserProfile();
            rsp.tProfile.tId = new UserId();
            rsp.tProfile.tId.lUid = req.lUid;
            rsp.tProfile.tBase = Store.as(user, UserBase.class);
            return rsp;
        });

        // Following (iOpType 1) or unfollowing (2) lUid, kept in "relations"; both answer the relation to lUid as the
        // profile reads it (getRelation): 1 following, 2 followed by, 3 both, 0 none.
        server.wup("zbuser", "modRelation", call -> {
            ModRelationReq req = call.req(new ModRelationReq());
            store.list("relations").removeIf(follow(uid(req.tId), req.lUid));
            if (req.iOpType == 1) {
                JsonObject r = new JsonObject();
                r.addProperty("uid", uid(req.tId));
                r.addProperty("followUid", req.lUid);
                store.add("relations", r);
            }
            ModRelationRsp rsp = new ModRelationRsp();
            rsp.iRelation = relation(store, uid(req.tId), req.lUid);
            return rsp;
        });
        server.wup("zbuser", "getRelation", call -> {
            RelationReq req = call.req(new RelationReq());
            RelationRsp rsp = new RelationRsp();
            rsp.iRelation = relation(store, uid(req.tId), req.lUid);
            return rsp;
        });
    }

    private static Predicate<JsonObject> follow(long uid, long followUid) {
        return r -> Store.text(r, "uid").equals(String.valueOf(uid)) && Store.text(r, "followUid").equals(String.valueOf(followUid));
    }

    private static int relation(Store store, long self, long other) {
        return (store.filter("relations", follow(self, other)).isEmpty() ? 0 : 1)
                | (store.filter("relations", follow(other, self)).isEmpty() ? 0 : 2);
    }

    private static long uid(UserId id) {
        return id == null ? 0 : id.lUid;
    }

    /** Fills out with the page of moments (newest first) below beginId that pass the test; the next begin id or -1. */
    private static long page(Store store, Predicate<JsonObject> test, long beginId, List<JsonObject> out) {
        List<JsonObject> all = new ArrayList<>(store.filter("moments", test.and(o -> Store.text(o, "sItemId").isEmpty())));
        all.sort(Comparator.comparing((JsonObject o) -> o.get("lMomId").getAsLong()).reversed());
        if (beginId > 0) {
            all.removeIf(o -> o.get("lMomId").getAsLong() >= beginId);
        }
        out.addAll(Store.page(all, 0, PAGE, 0));
        return all.size() > PAGE ? out.get(out.size() - 1).get("lMomId").getAsLong() : -1;
    }

    private static ArrayList<MomComment> momComments(Store store, List<JsonObject> moments) {
        ArrayList<MomComment> out = new ArrayList<>();
        for (JsonObject o : moments) {
            MomComment mc = new MomComment();
            mc.tMoment = moment(store, o);
            mc.vHotComment = new ArrayList<>();
            out.add(mc);
        }
        return out;
    }

    /** The stored moment with its author's profile. */
    private static Moment moment(Store store, JsonObject o) {
        Moment m = Store.as(o, Moment.class);
        JsonObject user = store.find("users", "uid", m.lUid);
        m.tUserInfo = user != null ? Store.as(user, UserBase.class) : new UserBase();
        return m;
    }

    private static CommentEx comment(Store store, JsonObject o) {
        CommentEx c = Store.as(o, CommentEx.class);
        JsonObject user = store.find("users", "uid", c.lUid);
        if (user != null) {
            UserBase base = Store.as(user, UserBase.class);
            c.sNickname = base.sNickname;
            c.sIconUrl = base.sIcon;
            c.iUserType = base.iUserType;
        }
        c.iChildComNum = store.where("momentComments", "lParentComId", c.lComId).size();
        return c;
    }

    private static BarInfo bar(Store store, JsonObject o) {
        BarInfo b = Store.as(o, BarInfo.class);
        b.iMomNum = store.where("moments", "iBarId", b.iBarId).size();
        return b;
    }
}
