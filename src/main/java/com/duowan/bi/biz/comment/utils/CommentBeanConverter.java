/*
 * Converts comment media items to and from the picker's ImageBean and LocalResource shapes and the
 * DouTuHotImg image entries. Every method builds a new list and maps each element with no shared
 * state. The numeric codes are mapped by hand: a comment item's source type 1 marks a video and 0
 * an image, while LocalResource uses type 2 for video and 1 for image. Extras attached to items,
 * such as "tab_id", "enable_collect" and an object keyed by its class name, carry context for
 * whichever code consumes the items.
 */
package com.duowan.bi.biz.comment.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.common.bean.VideoBean;
import com.duowan.bi.entity.DouTuHotImg;
import com.facebook.common.util.UriUtil;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Comment的相关bean之间的转换
 *
 */

public class CommentBeanConverter {

    /**
     * 把通用的选择媒体的结构（包含了图片/视频/表情）转换为ImageBean列表
     */
    public static ArrayList<ImageBean> toImageBeans(List<CommentMediaItem> list) {
        // A null input gives null here, while the from* methods below return an empty list
        // instead.
        if (list == null){
            return null;
        }
        ArrayList<ImageBean> imageBeans = new ArrayList<>();

        for (CommentMediaItem item : list) {
            ImageBean bean = new ImageBean();
            bean.setName("");

            // Each item must have a non-null local URI, since toString is called on it without a
            // check.
            Uri uri = item.getLocalUri();
            String localPath = uri.toString();
            // A file URI is reduced to its plain filesystem path. Any other URI, such as a remote
            // one, is kept as its full string.
            if (UriUtil.isLocalFileUri(uri)) {
                localPath = uri.getPath();
            }

            if (item.getSourceType() == 1) {
                // The same path is passed as both VideoBean arguments, because no separate cover
                // image is known here.
                bean.setVideo(new VideoBean(localPath, localPath));
            } else {
                bean.setPath(localPath);
            }

            imageBeans.add(bean);
        }

        return imageBeans;
    }

    public static ArrayList<LocalResource> toLocalResources(List<CommentMediaItem> list) {
        if (list == null){
            return null;
        }
        ArrayList<LocalResource> mediaResList = new ArrayList<>();

        for (CommentMediaItem item : list) {
            // Only file URIs can become LocalResources, so remote items are dropped and the result
            // can be shorter than the input.
            if (!UriUtil.isLocalFileUri(item.getLocalUri())) {
                continue;
            }
            LocalResource localRes = new LocalResource();
            localRes.path = item.getLocalUri().getPath();
            // Source type 1 becomes resource type 2, and every other value becomes 1.
            // fromLocalResources applies the reverse mapping.
            localRes.type = item.getSourceType() == 1 ? 2 : 1; //video-2/1-image
            mediaResList.add(localRes);
        }
        return mediaResList;
    }

    public static List<CommentMediaItem> fromDoutuImages(List<DouTuHotImg> desc, Object extra, boolean isCollect, String tabId) {
        List<CommentMediaItem> commentMediaItems = new ArrayList<>();

        if (desc == null) {
            return commentMediaItems;
        }

        for (DouTuHotImg bean: desc) {
            CommentMediaItem item = new CommentMediaItem();
            item.setTitle(bean.listid);
            item.setSourceType(0);
            item.setCount(0);
            item.setIndex(1);

            // The image source is chosen in order: an explicit local path, then fpic if it names
            // an existing file, then remote thumbnail URLs.
            if (bean.isLocal && !TextUtils.isEmpty(bean.localPath)) {
                item.setOriginUri(Uri.fromFile(new File(bean.localPath)));
                item.setLocalUri(item.getOriginUri());
            } else if (new File("" + bean.fpic).exists()) {
                // 到这里就是本地图了
                item.setOriginUri(Uri.fromFile(new File(bean.fpic)));
                item.setLocalUri(item.getOriginUri());
            } else {
                // A remote entry is kept only when its pic_type has a matching non-empty
                // thumbnail. Any other combination leaves both URIs null, and the item is dropped
                // at the null check below.
                if (bean.pic_type == 2 && !TextUtils.isEmpty(bean.fgif_thumb)) {
                    item.setOriginUri(Uri.parse(bean.fgif_thumb));
                    item.setLocalUri(Uri.parse(bean.fpic));
                } else if (bean.pic_type == 1 && !TextUtils.isEmpty(bean.fthumb)) {
                    item.setOriginUri(Uri.parse(bean.fthumb));
                    item.setLocalUri(Uri.parse(bean.fpic));
                }
            }

            if (extra != null) {
                // The extra is keyed by its runtime class name, so a consumer can look it up by
                // that class.
                item.putExtra(extra.getClass().getName(), extra);
            }
            item.putExtra("enable_collect", isCollect);
            item.putExtra("tab_id", tabId);

            // An item missing either URI is logged and skipped, so the result may be shorter than
            // the input.
            if (item.getOriginUri() == null || item.getLocalUri() == null) {
                LogUtil.error("comments", "convertDoutuImgToResourceInfo one of the uri is null, " + bean.text);
            } else {
                commentMediaItems.add(item);
            }
        }
        return commentMediaItems;

    }

    /**
     * 1key成图的结构转为通用结构
     */
    public static List<CommentMediaItem> fromDoutuImagesForTask(List<DouTuHotImg> list, String text, boolean isCollect, String tabId) {
        List<CommentMediaItem> commentMediaItems = new ArrayList<>();

        if (list == null) {
            return commentMediaItems;
        }

        for (DouTuHotImg bean: list) {
            CommentMediaItem item = new CommentMediaItem();
            // The title is id and createtime concatenated as strings. For example, id "7" with
            // createtime "169" gives "7169".
            item.setTitle(bean.id + bean.createtime);
            item.setSourceType(0);
            item.setCount(0);
            item.setIndex(1);

            // No URIs are set on these items. The KeyMakingItem extra carries the source image
            // URL, caption and positions that OneKeyMakingTask needs to render the final image
            // later.
            OneKeyMakingTask.KeyMakingItem keyMakingItem = new OneKeyMakingTask.KeyMakingItem();
            keyMakingItem.listId = bean.listid;
            keyMakingItem.url = bean.fpic;
            keyMakingItem.text = text;
            keyMakingItem.positions = bean.position;
            item.putExtra(keyMakingItem.getClass().getName(), keyMakingItem);
            item.putExtra("tab_id", tabId);
            item.putExtra("enable_collect", isCollect);

            commentMediaItems.add(item);
        }
        return commentMediaItems;
    }

    public static List<CommentMediaItem> fromLocalResources(List<LocalResource> list, String tabId) {
        List<CommentMediaItem> commentMediaItems = new ArrayList<>();

        if (list == null) {
            return commentMediaItems;
        }

        for (LocalResource bean: list) {

            CommentMediaItem item = new CommentMediaItem();
            item.setTitle(bean.path);
            // This inverts toLocalResources: resource type 2 maps back to source type 1, and
            // anything else maps to 0.
            item.setSourceType(bean.type == 2 ? 1 : 0);
            item.setOriginUri(Uri.fromFile(new File(bean.path)));
            item.setLocalUri(item.getOriginUri());
            item.setCount(0);
            item.setIndex(1);
            item.putExtra("tab_id", tabId);

            commentMediaItems.add(item);
        }
        return commentMediaItems;
    }
}
