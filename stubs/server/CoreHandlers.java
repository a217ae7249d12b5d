// Stand-in for the app's servers (not the product's code): the core's handlers: uploads (multipart upload.php, PUT,
// the STS credentials of the Aliyun OSS uploader), sign-in by user id, the use counter of the proto API, and the app's
// version check (upgrade/version_bi_new.php: the last of "appVersions", seed data/core.json, its apk a download).
package server;

import com.dralavo.common.ZCOMM.STSReq;
import com.dralavo.common.ZCOMM.STSRsp;
import com.duowan.bi.wup.ZB.LoginReq;
import com.duowan.bi.wup.ZB.LoginRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class CoreHandlers {
    private static final AtomicInteger uploads = new AtomicInteger();

    private CoreHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store();

        // Multipart upload (FileLoader.uploadFile: part "file"): kept in "uploads", served at the url answered,
        // which CommonUtils.parseUploadResult reads from "url" (or data.url) and a picture's result (PictureUploadResult) from "pic".
        server.json("POST", "/upload.php", req -> {
            StubServer.Part part = req.files.get("file");
            if (part == null && !req.files.isEmpty()) {
                part = req.files.values().iterator().next();
            }
            if (part == null) {
                return StubServer.error(-1, "no file");
            }
            String url = server.keepFile("/files/up/" + uploads.incrementAndGet() + "-" + part.filename, part);
            JsonObject kept = new JsonObject();
            kept.addProperty("url", url);
            kept.addProperty("type", req.param("type", ""));
            kept.addProperty("uid", req.param("uid", ""));
            store.add("uploads", kept);
            Map<String, Object> answer = StubServer.answer(0, "ok", java.util.Collections.singletonMap("url", url));
            answer.put("url", url);
            answer.put("pic", url);
            return answer;
        });

        // VersionCheckRequest of the app (About's 检查更新, the main screen's start): its newest version
        // (ServerVersionInfo, newVersion a version code) and the apk served at its downLoadUrl.
        for (JsonObject version : store.list("appVersions")) {
            server.file(URI.create(Store.text(version, "downLoadUrl")).getPath(), Placeholders.zip(Collections.singletonMap(
                    "AndroidManifest.xml", "<manifest package=\"com.duowan.bi\"/>".getBytes(StandardCharsets.UTF_8))),
                    "application/vnd.android.package-archive");
        }
        server.proto("upgrade/version_bi_new.php", req -> {
            List<JsonObject> versions = store.list("appVersions");
            return StubServer.ok(versions.get(versions.size() - 1));
        });

        // The OSS uploader first asks commui for credentials; its PUT then goes to bucket.endpoint host (through the
        // proxy setting) and is kept at its path, which the domain + object name url serves back.
        server.wup("commui", "getSTS", call -> {
            STSReq req = call.req(new STSReq());
            STSRsp rsp = new STSRsp();
            rsp.sAccessKeyId = "stub";
            rsp.sAccessKeySecret = "stub";
            rsp.sSecurityToken = "stub";
            rsp.sEndpoint = "http://oss.stub.example";
            rsp.sBucketName = "bucket";
            rsp.sDomain = "http://bucket.oss.stub.example";
            rsp.sFilename = "up/" + (req.tId != null ? req.tId.lUid : 0) + "-" + uploads.incrementAndGet();
            return rsp;
        });

        // Sign-in by user id: the profile of the "users" item with that "uid" (UserBase fields), else a new one,
        // answered with iState 2 (a new account: its profile is to be filled in). A profile without a phone gets
        // the account's, which the sign-in stand-in knows (as a real server asks the account system).
        server.wup("zbuser", "login", call -> {
            LoginReq req = call.req(new LoginReq());
            long uid = req.tId != null ? req.tId.lUid : 0;
            JsonObject user = store.find("users", "uid", uid);
            LoginRsp rsp = new LoginRsp();
            if (user == null) {
                user = new JsonObject();
                user.addProperty("uid", uid);
                user.addProperty("sNickname", "user" + uid);
                store.add("users", user);
                rsp.iState = 2;
                rsp.sMsg = "请完善资料";
            }
            String phone = com.yy.platform.loginlite.AuthCore.phoneOf(uid);
            if (Store.text(user, "sPhone").isEmpty() && phone != null) {
                user.addProperty("sPhone", phone);
            }
            rsp.tProfile = new UserProfile();
            rsp.tProfile.tId = req.tId;
            rsp.tProfile.tBase = Store.as(user, UserBase.class);
            return rsp;
        });

        // Use counts of emoticons/materials: each call counts one use of (id, type); count is the total so far.
        server.proto("commom/apiCustom.php", "logUsedTimes", req -> {
            JsonObject use = new JsonObject();
            use.addProperty("itemId", req.param("id", ""));
            use.addProperty("type", req.param("type", ""));
            store.list("usedTimes").add(use);
            int count = store.filter("usedTimes", o -> Store.text(o, "itemId").equals(req.param("id", ""))
                    && Store.text(o, "type").equals(req.param("type", ""))).size();
            Map<String, Object> answer = StubServer.answer(0, "logged", null);
            answer.put("count", count);
            return answer;
        });

        // The picture library's categories (HttpMaster, {code: 1 is success, msg, data}).
        server.json("GET", "/materiallib/cateList", req -> {
            List<String> names = new ArrayList<String>();
            for (JsonObject o : store.list("materiallibCates")) {
                names.add(Store.text(o, "name"));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", names);
            return StubServer.answer(1, "ok", data);
        });
    }
}
