package com.duowan.bi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duowan.bi.BiWebViewActivity;
import com.duowan.bi.account.login.LoginActivity;
import com.duowan.bi.biz.discovery.CommunityTopicActivity;
import com.duowan.bi.biz.discovery.MomentDetailActivity;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.biz.user.UserProfileActivity;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.doutu.DouTuEditActivity;
import com.duowan.bi.doutu.EmoticonDetailActivity;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.materiallibrary.MaterialMainActivity;
import com.duowan.bi.news.NewsCommentActivity;
import com.duowan.bi.square.RecommendUserEmoticonListActivity;
import com.duowan.bi.tool.MaterialEditActivity;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.UserId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's navigator: each method opens the screen its name and arguments tell, with the extras
 * that screen reads. The screens call it under many names; methods of one group do the same.
 */
public class ImageViewerLauncher {
    /** Request code of the online picture library picked for cropping (ImageUploadView). */
    public static final int REQUEST_ONLINE_IMAGE = 0;

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- sign-in ----

    /**
     * Opens the sign-in screen; fromFloatWindow tells it the float window asked.
     */
    public static void toLogin(Context context, boolean fromFloatWindow) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("ext_from_fw", fromFloatWindow);
        start(context, intent);
    }

    public static void toLogin(Context context) {
        toLogin(context, false);
    }

    public static void openLogin(Context context) {
        toLogin(context, false);
    }

    public static void startLogin(Context context) {
        toLogin(context, false);
    }

    public static void gotoLogin(Context context) {
        toLogin(context, false);
    }

    public static void launchLogin(Context context) {
        toLogin(context, false);
    }

    public static void launch(Context context) {
        toLogin(context, false);
    }

    public static void launch(Context context, boolean fromFloatWindow) {
        toLogin(context, fromFloatWindow);
    }

    // ---- web pages and links ----

    public static void openWebPage(Context context, String url, String title) {
        BiWebViewActivity.startWebView(context, title, url);
    }

    public static void openWeb(Context context, String url) {
        openWebPage(context, url, "");
    }

    public static void launch(Context context, String url, String title) {
        openWebPage(context, url, title);
    }

    public static void open(Context context, String url, String title) {
        openWebPage(context, url, title);
    }

    /**
     * Opens a link: an app link (another scheme) with the app that takes it, a web link in the web
     * page.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!tryLaunch(context, url, 0)) {
            openWebPage(context, url, "");
        }
    }

    /**
     * from tells where the link was clicked (for statistics).
     */
    public static void openUrl(Context context, String url, int from) {
        openUrl(context, url);
    }

    public static void open(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * Opens "ext_image_crop" (the online picture library, to pick a picture to crop), else a link.
     */
    public static void launch(Context context, String urlOrTarget) {
        if ("ext_image_crop".equals(urlOrTarget) && context instanceof Activity) {
            MaterialMainActivity.start((Activity) context, urlOrTarget, REQUEST_ONLINE_IMAGE);
        } else {
            openUrl(context, urlOrTarget);
        }
    }

    /**
     * Opens a link that is no web link with the app that takes it. False when it is a web link or
     * nothing takes it.
     */
    public static boolean tryLaunch(Context context, String url, int from) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            start(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ---- user pages ----

    /**
     * A user's page; from tells where it was opened from (for statistics).
     */
    public static void openUserProfile(Context context, long uid, String from) {
        UserProfileActivity.launch(context, uid, null, -2, from, null);
    }

    public static void startUserProfile(Context context, long uid, int momentListType, String from) {
        UserProfileActivity.launch(context, uid, null, momentListType, from, null);
    }

    public static void openUserHome(Context context, long uid, String from) {
        openUserProfile(context, uid, from);
    }

    public static void openUserPage(Context context, long uid, String from) {
        openUserProfile(context, uid, from);
    }

    public static void openProfile(Context context, long uid, String from) {
        openUserProfile(context, uid, from);
    }

    public static void openProfile(Context context, UserId userId) {
        if (userId != null) {
            openUserProfile(context, userId.lUid, "Other");
        }
    }

    public static void launch(Context context, long uid, String from) {
        openUserProfile(context, uid, from);
    }

    /**
     * The name of the screen on top, told to a user page as where it was opened from.
     */
    public static String getPageName() {
        Activity top = AppContextHolder.getTopActivity();
        return top != null ? top.getClass().getSimpleName() : "Other";
    }

    public static String getCurrentSource() {
        return getPageName();
    }

    public static String newTag() {
        return getPageName();
    }

    public static String createSessionId() {
        return getPageName();
    }

    /**
     * The list of the people a user follows (type 1) or of their fans (type 2). The tree has no
     * such screen, so nothing opens.
     */
    public static void gotoRelationList(Activity activity, long uid, String nickname, int type, int from) {
    }

    /**
     * The level page of a user. The tree has no such screen, so nothing opens.
     */
    public static void gotoUserLevel(Context context, UserId userId) {
    }

    // ---- emoticon packages ----

    /**
     * An emoticon package; needComment opens it at the comment input.
     */
    public static void openEmoticonDetail(Context context, EmoticonDetailBean bean, String emoticonId, boolean needComment) {
        Intent intent = new Intent(context, EmoticonDetailActivity.class);
        intent.putExtra("emoticon", bean);
        intent.putExtra("emoticon_id", emoticonId);
        intent.putExtra("ext_need_comment", needComment);
        start(context, intent);
    }

    public static void launch(Context context, EmoticonDetailBean bean, String emoticonId, boolean needComment) {
        openEmoticonDetail(context, bean, emoticonId, needComment);
    }

    public static void launchEmoticonDetail(Context context, EmoticonDetailBean bean, String emoticonId, boolean needComment) {
        openEmoticonDetail(context, bean, emoticonId, needComment);
    }

    public static void openEmoticon(Context context, EmoticonDetailBean bean, String emoticonId, boolean needComment) {
        openEmoticonDetail(context, bean, emoticonId, needComment);
    }

    public static void startEmoticonDetail(Context context, EmoticonDetailBean bean, String emoticonId, boolean needComment) {
        openEmoticonDetail(context, bean, emoticonId, needComment);
    }

    public static void toEmoticonDetail(Context context, EmoticonDetailBean bean, String emoticonId, boolean needComment) {
        openEmoticonDetail(context, bean, emoticonId, needComment);
    }

    /**
     * A list of emoticon packages (recommended ones, or a user's).
     */
    public static void launchRecommendEmoticonList(Context context, List<?> emoticons) {
        Intent intent = new Intent(context, RecommendUserEmoticonListActivity.class);
        intent.putExtra("emoticon_list", emoticons instanceof Serializable ? (Serializable) emoticons : new ArrayList<>(emoticons));
        start(context, intent);
    }

    public static void launchUserEmoticons(Context context, ArrayList<?> emoticons, long uid, String nickname, String icon) {
        launchRecommendEmoticonList(context, emoticons);
    }

    /**
     * Edits a sticker: the picture, or the one with listId when img is null.
     */
    public static void toImageEdit(Context context, DouTuHotImg img, String listId) {
        Intent intent = new Intent(context, DouTuEditActivity.class);
        intent.putExtra("extra_doutu_img", img);
        intent.putExtra("extra_doutu_list_id", listId);
        start(context, intent);
    }

    public static void startImgViewer(Context context, DouTuHotImg img, String listId) {
        toImageEdit(context, img, listId);
    }

    // ---- materials ----

    /**
     * A material: the item itself, or the one with biId when item is null. fromAction and
     * fromFlag tell where it was opened from.
     */
    public static void openMaterial(Context context, MaterialItem item, String biId, int fromAction, int fromFlag) {
        openMaterial(context, item, biId, fromAction, fromFlag, false);
    }

    private static void openMaterial(Context context, MaterialItem item, String biId, int fromAction, int fromFlag, boolean custom) {
        Intent intent = new Intent(context, MaterialEditActivity.class);
        if (item != null) {
            intent.putExtra("bi_item_detail", item);
        } else {
            intent.putExtra("bi_item_id", biId);
        }
        intent.putExtra("bi_item_from_action", fromAction);
        intent.putExtra("bi_item_from_flag", fromFlag);
        intent.putExtra("is_custom_material", custom);
        start(context, intent);
    }

    public static void openMaterialDetail(Context context, MaterialItem item, String biId, int fromAction, int fromFlag) {
        openMaterial(context, item, biId, fromAction, fromFlag);
    }

    public static void launch(Context context, MaterialItem item, String biId, int fromAction, int fromFlag) {
        openMaterial(context, item, biId, fromAction, fromFlag);
    }

    /**
     * A material by its id; direct: it is one of the user's custom materials (the custom list opens its items so).
     */
    public static void openMaterialById(Context context, String biId, int fromAction, int fromFlag, boolean direct) {
        openMaterial(context, null, biId, fromAction, fromFlag, direct);
    }

    public static void launchById(Context context, String biId, int fromAction, int fromFlag, boolean direct) {
        openMaterial(context, null, biId, fromAction, fromFlag);
    }

    /**
     * A material link of a moment (an app link or a web link).
     */
    public static void openMaterial(Context context, String url) {
        openUrl(context, url);
    }

    // ---- moments, topics, comments ----

    /**
     * A moment; commentId scrolls to that comment, needComment opens the comment input.
     */
    public static void openMomentDetail(Context context, int listType, Moment moment, long momId, long commentId, boolean needComment) {
        Intent intent = new Intent(context, MomentDetailActivity.class);
        intent.putExtra("extra_moment_list_type", listType);
        intent.putExtra("extra_moment", moment);
        intent.putExtra("extra_moment_id", momId);
        intent.putExtra("extra_comment_id", commentId);
        intent.putExtra("extra_need_comment", needComment);
        start(context, intent);
    }

    public static void openMomentPage(Context context, int listType, Moment moment) {
        openMomentDetail(context, listType, moment, moment != null ? moment.lMomId : -1, 0, false);
    }

    public static void launch(Context context, int listType, long momId) {
        openMomentDetail(context, listType, null, momId, 0, false);
    }

    public static void openTopic(Context context, int barId, String barName, FromType fromType) {
        CommunityTopicActivity.start(context, barId, barName, fromType);
    }

    /**
     * The comments of a news item; with showInput the comment input opens (there are none yet).
     */
    public static void openComments(Context context, long newsId, boolean showInput) {
        Intent intent = new Intent(context, NewsCommentActivity.class);
        intent.putExtra("ext_news_id", newsId);
        intent.putExtra("comment", showInput);
        start(context, intent);
    }

    // ---- picture viewer ----

    public static void launchImageViewer(Context context, List<ImageBean> images, int index, int pageId,
                                         ImageViewerActivity.LaunchOption option) {
        ImageViewerActivity.launch(context, images, index, pageId, option);
    }

    public static void launch(Context context, List<ImageBean> images, int index, int pageId,
                              ImageViewerActivity.LaunchOption option) {
        ImageViewerActivity.launch(context, images, index, pageId, option);
    }

    public static void launchImageViewer(Context context, List<ImageBean> images, int index, int pageId) {
        ImageViewerActivity.launch(context, images, index, pageId, null);
    }

    public static void viewImages(Context context, List<ImageBean> images, int index, int pageId) {
        ImageViewerActivity.launch(context, images, index, pageId, null);
    }

    private static List<ImageBean> toBeans(List<String> paths) {
        ArrayList<ImageBean> beans = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                ImageBean bean = new ImageBean();
                bean.setPath(path);
                beans.add(bean);
            }
        }
        return beans;
    }

    public static void launchWithOption(Context context, List<String> paths, int index, int pageId,
                                        ImageViewerActivity.LaunchOption option) {
        ImageViewerActivity.launch(context, toBeans(paths), index, pageId, option);
    }

    public static void openImageViewer(Context context, List<String> paths, int index, int pageId) {
        ImageViewerActivity.launch(context, toBeans(paths), index, pageId, null);
    }

    public static void startImageViewer(Context context, List<String> paths, int index, int pageId) {
        ImageViewerActivity.launch(context, toBeans(paths), index, pageId, null);
    }
}
