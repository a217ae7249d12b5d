// Stand-in for the app's servers (not the product's code): the home tab's handlers (banner and categories, the
// material feed with paging, a material by id, search and hot words, hot materials, materials by category, the
// sensitive-word check and the making of a material: pictures, videos and H5 pages), from the seed file stubs/server/data/home.json.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
        registerPay(server);
        // The face blend material's package: the picture the face goes on, its face's landmarks (x,y pixel pairs)
        // and its effect.
        Map<String, byte[]> face = new LinkedHashMap<String, byte[]>();
        face.put("mark.png", Placeholders.image("png", 300, 300, 0xE0C0A0));
        face.put("landmark0.txt", "100 120\n200 120\n150 170\n110 220\n190 220\n".getBytes(StandardCharsets.UTF_8));
        face.put("effect0.ofeffect", "{\"blend\":\"face\"}".getBytes(StandardCharsets.UTF_8));
        server.file("/files/m-face-1.zip", Placeholders.zip(face), "application/zip");
        // The video of the dubbing material (its folder's demo.mp4).
        server.file("/files/m-dub-1/demo.mp4", mp4("m-dub-1 demo"), "video/mp4");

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
            String name = "/files/made/" + item.get("bi_id").getAsString() + "-" + n;
            int rgb = values.toString().hashCode() & 0xffffff;
            // A video material makes a video (with its first frame as the screenshot and a page to share).
            boolean video = "video".equals(Store.text(item, "bi_cate_type"));
            String path = name + (video ? ".mp4" : ".png");
            server.file(name + ".png", Placeholders.image("png", 300, 300, rgb), "image/png");
            if (video) {
                server.file(path, mp4(values.toString()), "video/mp4");
                rsp.put("screenshot", server.url(name + ".png"));
                rsp.put("shareurl", "http://share.example/app/index.php?r=material/video&id=" + n);
            }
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
            if (item.has("display")) {
                // How the result is shown ("full": the whole picture on its own page).
                rsp.put("display", Store.text(item, "display"));
            }
            return StubServer.ok(rsp);
        });

        // VersionCheckRequest of the video wallpaper app ("Bi视频桌面", which a video result is set as wallpaper
        // with): its newest version and where to download it (ServerVersionInfo).
        server.file("/files/bi-vwp-1.2.0.apk", Placeholders.zip(Collections.singletonMap("AndroidManifest.xml",
                "<manifest package=\"com.yy.bivideowallpaper\"/>".getBytes(StandardCharsets.UTF_8))),
                "application/vnd.android.package-archive");
        server.proto("upgrade/version_bi_vwp.php", req -> {
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("newVersion", "120");
            info.put("versionName", "bi-vwp-1.2.0");
            info.put("info", "Bi视频桌面：把视频设为桌面");
            info.put("downLoadUrl", server.url("/files/bi-vwp-1.2.0.apk"));
            info.put("forceUpgrade", 0);
            return StubServer.ok(info);
        });

        // ContributeRequest: a contribution (picture, contact, words), kept in "contributions"; the contact is needed.
        server.proto("apiSubmission.php", req -> {
            if (req.param("contactInfo", "").isEmpty() || req.param("picUrl", "").isEmpty()) {
                return StubServer.error(-1, "缺少联系方式或图片");
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("picUrl", req.param("picUrl", ""));
            kept.addProperty("contactInfo", req.param("contactInfo", ""));
            kept.addProperty("suggestion", req.param("suggestion", ""));
            store.add("contributions", kept);
            return StubServer.ok(null);
        });

        // MaterialEditRequest: makes an H5 material from the forms of its pages (MaterialEditH5Rsp): a web page
        // that shows the values, with its share data; kept in "made".
        server.proto("commom/apiMaterialMake.php", "makeH5Material", req -> {
            JsonObject item = store.find("materials", "bi_id", req.param("bi_id", ""));
            Map<String, Object> rsp = new LinkedHashMap<String, Object>();
            if (item == null || !"html5".equals(Store.text(item, "bi_cate_type"))) {
                rsp.put("code", -1);
                rsp.put("msg", "素材不存在");
                return StubServer.ok(rsp);
            }
            JsonObject form = new JsonObject();
            StringBuilder page = new StringBuilder("<html><body>");
            for (JsonElement e : item.getAsJsonArray("bi_form")) {
                String id = Store.text(e.getAsJsonObject(), "id");
                String value = req.param(id, "");
                form.addProperty(id, value);
                page.append("<p>").append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
            }
            page.append("</body></html>");
            String path = "/files/made/" + item.get("bi_id").getAsString() + "-" + made.incrementAndGet() + ".html";
            server.file(path, page.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            JsonObject kept = new JsonObject();
            kept.addProperty("bi_id", item.get("bi_id").getAsString());
            kept.add("form", form);
            kept.addProperty("url", server.url(path));
            store.add("made", kept);
            Map<String, Object> share = new LinkedHashMap<String, Object>();
            share.put("title", Store.text(item, "bi_name"));
            share.put("content", "我用Biu神器做了一张" + Store.text(item, "bi_name"));
            share.put("img", item.get("bi_preview_img").getAsString().split("\\|")[0]);
            rsp.put("code", 0);
            rsp.put("msg", "ok");
            rsp.put("url", server.url(path));
            rsp.put("data", share);
            return StubServer.ok(rsp);
        });
    }

    /**
     * The pay side of locked materials: membership offers, coupons, WeChat orders and their state. Nothing is ever
     * paid here: an order is made, but its state stays unpaid (buy_state 0), and no coupon or unlock is granted.
     */
    private static void registerPay(StubServer server) {
        Store store = server.store();

        // MemberBuyInfoRequest: the membership offers (MemberBuyInfoRsp).
        server.proto("commom/apiMember.php", "getMemberBuyInfo", req ->
                StubServer.ok(Collections.singletonMap("list", Store.array(store.list("memberOffers")))));

        // CouponListRequest: the user's coupons (none) and the coupon on sale (GetCouponListRsp); success is code >= 1.
        server.proto("commom/apiMaterial.php", "getUserCouponList", req -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("coupon_list", new ArrayList<Object>());
            data.put("goods_info", store.find("couponGoods", "bi_id", "MATERIAL_COUPON_FIVE"));
            return StubServer.answer(1, "ok", data);
        });

        // UnlockMaterialRequest (with a coupon) and GiveMaterialReq: no coupon and no gift is held, so neither is
        // granted (success would be code >= 1).
        server.proto("commom/apiMaterial.php", "unlockMaterial", req -> StubServer.answer(0, "没有可用的优惠券", null));
        server.proto("commom/apiMaterial.php", "giveMaterial", req -> StubServer.answer(0, "没有可赠送的素材", null));

        // WechatPayOrderRequest, OrderResultRequest, OrderResultForAppRequest: app/index.php?r=wechatpay/... The
        // proto routes by path and funcName, and these carry no funcName, so this one route answers by their r=;
        // another r= gets the unknown request's answer.
        server.proto("app/index.php", req -> {
            String r = req.param("r", "").toLowerCase(Locale.ROOT);
            if ("wechatpay/unifiedorder".equals(r)) {
                // An order for WeChat to pay (GetPayOrderRsp); kept in "payOrders".
                JsonObject order = new JsonObject();
                order.addProperty("bi_id", req.param("bi_id", ""));
                order.addProperty("uid", req.param("uid", ""));
                order.addProperty("appId", "wx-stub-app");
                order.addProperty("partnerId", "stub-partner");
                order.addProperty("prepayId", "prepay-" + made.incrementAndGet());
                order.addProperty("packageValue", "Sign=WXPay");
                order.addProperty("nonceStr", Long.toHexString(System.nanoTime()));
                order.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                order.addProperty("signType", "MD5");
                order.addProperty("paySign", "unsigned");
                store.add("payOrders", order);
                return StubServer.ok(order);
            }
            if ("wechatpay/getorderresult".equals(r) || "wechatpay/getorderresultforapp".equals(r)) {
                // The state of the user's order for a product (GetPayResult): never paid.
                Map<String, Object> state = new LinkedHashMap<String, Object>();
                state.put("buy_state", 0);
                state.put("goodsKey", req.param("bi_id", ""));
                state.put("coupons_num", 0);
                state.put("iUserType", 0);
                return StubServer.ok(state);
            }
            return null;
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

    /** A small MP4 file (its type box, then the values it was made from as free data). */
    private static byte[] mp4(String values) {
        byte[] data = values.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + data.length);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + data.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(data);
        return b.array();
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
