/*
 * Routes app scheme URIs to screens: an Android UriMatcher is built on first match and maps each
 * URI's authority and path to a UriType code, and dispatchUri then picks a handler by that code.
 * The isHandle checks only compare match codes. handleUri and handleUriString parse, match,
 * dispatch and return the code, with -1 meaning no match, a null URI or empty input. Handlers read
 * path segments and query parameters and pass them to SchemeLauncher or ARouter. The home and
 * segment-index handlers also call handleSplash, which consumes a stored SPLASH_SKIP flag and
 * schedules a delayed statistics event.
 */
package com.bi.basesdk.schemelaunch;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bi.basesdk.SingletonHolder;
import com.bi.basesdk.app.AppContextHolder;
import com.bi.basesdk.pref.PreferenceStore;
import com.bi.basesdk.hiido.IHiidoStatisticCore;
import com.bi.basesdk.util.StringUtils2;
import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SodaUriServiceImpl implements ISodaUriService {
    /**
     * Supplies the instance returned by getInstance through the holder's create callback; the
     * private constructor leaves this as the only place an instance is made.
     */
    private static SingletonHolder<SodaUriServiceImpl> instanceHolder = new SingletonHolder<SodaUriServiceImpl>() {
        @Override
        protected SodaUriServiceImpl create() {
            return new SodaUriServiceImpl();
        }
    };

    /**
     * Returns at once and sends the event from the main looper 5000 ms later, with skip under
     * key1, action under key2 and the current uid.
     */
    public static void reportDelayedStatistic(final int skip, final String action) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("key1", String.valueOf(skip));
                params.put("key2", action);
                tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20609", "0003", params);
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Guards initUriMatcher: compareAndSet lets only the first caller build the table, even when
     * several threads reach matchCode together.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private UriMatcher uriMatcher;

    private void initUriMatcher() {
        if (initialized.compareAndSet(false, true)) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // UriMatcher ignores the scheme, so only authority and path decide the code. '#'
            // accepts only a numeric segment and '*' any single segment, so
            // Web/Features/12/Url/<encoded url> matches, and handleWebUrl takes segment 3 as the
            // target.
            uriMatcher.addURI("Web", "Features/#/Url/*", UriType.WEB);
            uriMatcher.addURI("ShortVideo", "Detail", UriType.SHORT_VIDEO_DETAIL);
            // A null path matches the bare authority, with no path segments at all.
            uriMatcher.addURI("Recommendation", null, UriType.RECOMMENDATION);
            uriMatcher.addURI("TinyVideo", "Record/", UriType.RECORD);
            uriMatcher.addURI("TinyVideo", "Record/*", UriType.RECORD);
            uriMatcher.addURI("TinyVideo", "Music", UriType.MUSIC);
            uriMatcher.addURI("TinyVideo", "Music/*", UriType.MUSIC);
            uriMatcher.addURI("ShortVideo", "DetailList", UriType.DETAIL_LIST);
            uriMatcher.addURI("TinyVideo", "PersonalCenter", UriType.PERSONAL_CENTER);
            uriMatcher.addURI("TinyVideo", "MessageCenter/*", UriType.MESSAGE_CENTER);
            uriMatcher.addURI("PersonalCenter", "*/*", UriType.PERSONAL_CENTER_SEGMENTS);
            // Three lengths share one code, so two, three or four trailing segments are accepted.
            // handleShenQuTinyVideo reads only segments 2 and 3, which every one of these patterns
            // provides: TinyVideo/Detail/a/b gives [TinyVideo, Detail, a, b], so uid is "a" and
            // topic is "b".
            uriMatcher.addURI("Shenqu", "TinyVideo/Detail/*/*/*/*", UriType.SHENQU_TINY_VIDEO);
            uriMatcher.addURI("Shenqu", "TinyVideo/Detail/*/*/*", UriType.SHENQU_TINY_VIDEO);
            uriMatcher.addURI("Shenqu", "TinyVideo/Detail/*/*", UriType.SHENQU_TINY_VIDEO);
            uriMatcher.addURI("Shenqu", "", UriType.SHENQU_HOME);
            uriMatcher.addURI("TinyVideo", "segmentIndex/*", UriType.SEGMENT_INDEX);
            uriMatcher.addURI("Certify", null, UriType.CERTIFY);
            uriMatcher.addURI("pushBindPhoneView", null, UriType.PUSH_BIND_PHONE);
        }
    }

    //region 单例
    public static SodaUriServiceImpl getInstance() {
        return instanceHolder.get();
    }

    private SodaUriServiceImpl() {
    }
    //endregion

    @Override
    public boolean isHandleH5Uri(Uri uri) {
        return matchCode(uri) == UriType.WEB;
    }

    @Override
    public boolean isHandleShenQuTinyVideoPlayUri(Uri uri) {
        // A code of -1 (no match or null URI) returns false before the comparisons.
        // SHENQU_TINY_VIDEO, SHENQU_TINY_VIDEO_PLAY and SHORT_VIDEO_DETAIL return true.
        int matchCode = matchCode(uri);
        MLog.info(TAG, "isHandleShenQuTinyVideoPlayUri match code " + matchCode);
        if (-1 == matchCode) {
            return false;
        }
        if (matchCode == UriType.SHENQU_TINY_VIDEO) {
            return true;
        } else if (UriType.SHENQU_TINY_VIDEO_PLAY == matchCode) {
            return true;
        } else if (UriType.SHORT_VIDEO_DETAIL == matchCode) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isHandleRecordUri(Uri uri) {
        return matchCode(uri) == UriType.RECORD;
    }

    @Override
    public boolean isHandleVideoUri(Uri uri) {
        return matchCode(uri) == UriType.SHORT_VIDEO_DETAIL;
    }

    @Override
    public boolean isHandleShenQuTinyVideoPlayUriString(String uriString) {
        // Null or empty input returns false without parsing.
        if (StringUtils2.isEmpty(uriString)) {
            MLog.info(TAG, "handleUriString is Empty");
            return false;
        }
        Uri uri = Uri.parse(uriString);
        return isHandleShenQuTinyVideoPlayUri(uri);
    }

    @Override
    public boolean isHandlePersonalUri(Uri uri) {
        return matchCode(uri) == UriType.PERSONAL_CENTER;
    }

    /**
     * Copies every query parameter into the launch map, then adds the last path segment as "topic"
     * unless the URI is the bare TinyVideo/Record. For example, TinyVideo/Record/dance?x=1 yields
     * {x=1, topic=dance}. From the caller's extras only jump_command_from is used, and only when
     * it is a String.
     */
    private void handleRecord(Context context, Uri uri, HashMap<String, Object> params) {
        MLog.info(TAG, "handleRecord uri=" + uri);
        Map<String, String> map = new HashMap<>();
        Set<String> names = uri.getQueryParameterNames();
        for (String queryName : names) {
            String param = uri.getQueryParameter(queryName);
            map.put(queryName, param);
        }
        String lastPath = uri.getLastPathSegment();
        if (!"Record".equals(lastPath)) {
            map.put("topic", lastPath);
        }
        String from = null;
        if (params != null) {
            Object fromObj = params.get("jump_command_from");
            if (fromObj instanceof String) {
                from = (String) fromObj;
            }
        }
        SchemeLauncher.launchRecord(context, map, true, from);
    }

    @Override
    public int handleUri(Context context, Uri uri) {
        return handleUri(context, uri, null);
    }

    @Override
    public int handleUriString(Context context, String uriString) {
        MLog.info(TAG, "handleUriString " + uriString);
        return handleUriString(context, uriString, null);
    }

    /**
     * The match code is returned whether or not dispatch succeeds. -1 skips dispatch. Any
     * Throwable from a handler is logged and swallowed, such as a ClassCastException from extras
     * in handleDetail or an index error from a short path, so callers never see it.
     */
    @Override
    public int handleUri(Context context, Uri uri, HashMap<String, Object> params) {
        int matchCode = matchCode(uri);
        MLog.info(TAG, "handleUri match code " + matchCode + "uri" + uri);
        if (-1 == matchCode) {
            return matchCode;
        }
        try {
            dispatchUri(context, matchCode, uri, params);
        } catch (Throwable e) {
            MLog.error(TAG, "handlerUri error:%s", e.getMessage() + " uri " + uri.toString());
            e.printStackTrace();
        }
        return matchCode;
    }

    private void ensureInitialized() {
        initUriMatcher();
    }

    @Override
    public int handleUriString(Context context, String uriString, HashMap<String, Object> params) {
        // Null or empty input returns -1, the same value as no match, so callers cannot tell the
        // two cases apart.
        if (StringUtils2.isEmpty(uriString)) {
            MLog.info(TAG, "handleUriString is Empty");
            return -1;
        } else {
            Uri uri = Uri.parse(uriString);
            return handleUri(context, uri, params);
        }
    }

    @Override
    public int matchCode(Uri uri) {
        // A null URI returns -1 before the table is built; every other call builds the table first
        // if needed.
        if (uri == null) {
            return -1;
        }
        ensureInitialized();
        return uriMatcher.match(uri);
    }

    @Override
    public int matchCode(String uriString) {
        if (StringUtils2.isEmpty(uriString)) {
            return -1;
        }
        return matchCode(Uri.parse(uriString));
    }

    /**
     * Each code selects at most one handler; a code with no branch here does nothing.
     */
    private void dispatchUri(Context context, final int matchCode, Uri uri, HashMap<String, Object> params) {
        if (uri == null) {
            MLog.error(TAG, "handleYYUri uri=null");
            return;
        }
        if (matchCode == UriType.WEB) {
            handleWebUrl(matchCode, uri, params);
        } else if (matchCode == UriType.PERSONAL_CENTER) {
            handleGotoUserInfo(context, matchCode, uri);
        } else if (matchCode == UriType.SHENQU_TINY_VIDEO) {
            handleShenQuTinyVideo(context, uri, params);
        } else if (matchCode == UriType.SEGMENT_INDEX) {
            handleMainSegmentIndex(uri);
        } else if (matchCode == UriType.SHENQU_HOME) {
            handleDetail(uri, params);
        } else if (matchCode == UriType.RECORD) {
            handleRecord(context, uri, params);
        } else if (matchCode == UriType.MESSAGE_CENTER) {
            handleMessageCenter(uri);
        } else if (matchCode == UriType.SHORT_VIDEO_DETAIL) {
            handleNewTinyVideo(context, uri, params);
        } else if (matchCode == UriType.CERTIFY) {
            SchemeLauncher.launchCertify();
        } else if (matchCode == UriType.PUSH_BIND_PHONE) {
            SchemeLauncher.launchBindPhone();
        } else if (matchCode == UriType.RECOMMENDATION) {
            // recommendation needs no handling
        } else if (matchCode == UriType.MUSIC) {
            handleMusicStoreNavigation(context, uri, params);
        } else if (matchCode == UriType.DETAIL_LIST) {
            handleTinyVideoList(context, uri, params);
        }
    }

    private void handleTinyVideoList(Context context, Uri uri, HashMap<String, Object> params) {
        String queryList = uri.getQueryParameter("list");
        String queryPos = uri.getQueryParameter("playPos");
        // A playPos that fails integer parsing leaves pos at 0, and only the stack trace is
        // printed.
        if (queryPos != null) {
            int pos = 0;
            try {
                pos = Integer.valueOf(queryPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes the one-shot SPLASH_SKIP preference. When it is set, a delayed event is reported
     * with skip 0 and the URI text, then the flag is cleared, so later URIs do not report again
     * until it is set again.
     */
    private void handleSplash(Uri uri) {
        boolean skip = PreferenceStore.getInstance().getBoolean("SPLASH_SKIP", false);
        if (skip) {
            reportDelayedStatistic(0, uri.toString());
            PreferenceStore.getInstance().putBoolean("SPLASH_SKIP", false);
        }
    }

    private void handleNewTinyVideo(Context context, Uri uri, HashMap<String, Object> params) {
        MLog.info(TAG, "handleNewTinyVideo uri=" + uri);
        String resId = uri.getQueryParameter("resid");
        String videoUrl = uri.getQueryParameter("videoUrl");
        String snapshotUrl = uri.getQueryParameter("snapshotUrl");
        String videoUrlH265 = uri.getQueryParameter("videoUrlH265");
        String videoDPIStr = uri.getQueryParameter("videoDPI");
        String display = uri.getQueryParameter("display");
    }

    @Override
    public void handleShenQuTinyVideo(Context context, Uri uri, HashMap<String, Object> params) {
        MLog.info(TAG, "handleShenQuTinyVideo uri=" + uri.toString());
        List<String> segments = uri.getPathSegments();
        String uid = segments.get(2);
        String topic = segments.get(3);
        String display = uri.getQueryParameter("display");
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
            }
        }, 0l);
    }

    private void handleMessageCenter(Uri uri) {
        MLog.info(TAG, "handleMessageCenter " + uri.toString());
        List<String> segments = uri.getPathSegments();
        String businessTypeStr = "";
        try {
            int index = 1;
            businessTypeStr = segments.get(index);
        } catch (Exception e) {
            MLog.error(TAG, " handleMessageCenter get businessTypeStr error ", e.getMessage());
            e.printStackTrace();
        }
        int businessType = StringUtils2.safeParseInt(businessTypeStr);
        if (businessType == 0) {
            businessType = 1;
        }
        SchemeLauncher.launchMessageCenter(businessType);
    }

    private void handleMusicStoreNavigation(Context context, Uri uri, HashMap<String, Object> params) {
        MLog.info(TAG, "handleMusicStoreNavigation uri=" + uri);
        String idStr = uri.getQueryParameter("");
        // id stays -1 when the parameter is missing or not an integer, because Integer.valueOf
        // throws and the catch keeps the default.
        int id = -1;
        try {
            id = Integer.valueOf(idStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SchemeLauncher.launchMusicStore(context, id);
    }

    private void handleGotoUserInfo(Context context, int matchCode, Uri uri) {
        MLog.info(TAG, "handleGotoUserInfo uri=" + uri);
        List<String> segments = uri.getPathSegments();
        if (matchCode == UriType.PERSONAL_CENTER) {
            String uid = uri.getQueryParameter("uid");
        }
    }

    private void handleWebUrl(int matchCode, Uri uri, Object param) {
        List<String> segments = uri.getPathSegments();
        MLog.info(TAG, "handleWebUrl " + uri.toString());
        String webUrl = null;
        if (matchCode == UriType.WEB) {
            int index = 3;
            webUrl = segments.get(index);
        }
        if (!StringUtils2.isEmpty(webUrl)) {
            webUrl = Uri.decode(webUrl);
            webUrl = HttpsParser.convertToHttps(webUrl);
            try {
                ARouter.getInstance().build("/Web/Features/").withString("", webUrl).navigation();
            } catch (Exception e) {
                MLog.info(TAG, "error " + e.getMessage());
            }
        }
    }

    /**
     * In the non-music branch, the source value passed to launchDetail is 4 when the
     * Source_From_Push_Key extra is true, otherwise the topic_from extra, otherwise -1. For
     * example, {topic_from=2} gives 2, and {Source_From_Push_Key=true, topic_from=2} gives 4. The
     * casts expect those extras to hold a Boolean and an Integer.
     */
    private void handleDetail(Uri uri, HashMap<String, Object> extras) {
        List<String> segments = uri.getPathSegments();
        String uriStr = uri.toString() + "segments" + segments;
        MLog.info(TAG, uriStr);
        // A URI with fewer than three path segments throws here; the exception reaches the catch
        // in handleUri.
        String topic = segments.get(2);
        boolean isMusic = "1".equals(uri.getQueryParameter("isMusic"));
        if (isMusic) {
            String musicName = uri.getQueryParameter("singer");
            String musicId = uri.getQueryParameter("musicId");
            handleSplash(uri);

        } else {
            handleSplash(uri);
            boolean fromNotification = false;
            int topicFrom = -1;
            if (!FP.empty(extras)) {
                if (extras.get("Source_From_Push_Key") != null) {
                    fromNotification = (boolean) extras.get("Source_From_Push_Key");
                }
                if (extras.get("topic_from") != null) {
                    topicFrom = (int) extras.get("topic_from");
                }
            }
            SchemeLauncher.launchDetail(topic, fromNotification ? 4 : topicFrom);
        }
    }

    private void handleMainSegmentIndex(Uri uri) {
        MLog.info(TAG, "handleMainSegmentIndex uri=" + uri);
        List<String> segments = uri.getPathSegments();
        String index = segments.get(1);
        if ("0".equals(index)) {
            handleSplash(uri);
            SchemeLauncher.launchMainSegment(index);
        }
        if ("1".equals(index)) {
            handleSplash(uri);
            SchemeLauncher.launchMainSegment(index);

        }
        if ("2".equals(index)) {
            handleSplash(uri);
            SchemeLauncher.launchMainSegment(index);
        }
    }

    private final static String TAG = "SodaUriServiceImpl";
}
