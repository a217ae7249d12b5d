/*
 * One material, or ad slot, in a list, deserialized into public fields and passed around as a
 * Serializable. It supplies a card cell's image, caption and category type, and through
 * getItemType picks which list cell layout shows it. From bi_video_resource it derives a local
 * file path under the material's cache folder, and it checks whether that file is present. The
 * selected and progress fields are per-list view state and are not serialized.
 */
package com.duowan.bi.entity;

import android.text.TextUtils;

import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import com.bi.basesdk.pojo.MaterialItemExt;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class MaterialItem implements MaterialCardCellLayout.CardCellItem, MultiItemEntity, Serializable {
    /**
     * Has the same value as MEMBER_GIFTS, so both match the same bi_id.
     */
    public static final String FESTIVAL_BI_ID = "MEMBER";
    public static final String MEMBER_GIFTS = "MEMBER";
    public static final String MEMBER_ONE_YEAR = "MEMBER_ONE_YEAR";  //年会员专享
    public static final String MEMBER_THREE_MONTHS = "MEMBER_THREE_MONTHS"; //季会员专享
    public static final String MEMBER_ONE_MONTHS = "MEMBER_ONE_MONTHS"; //月会员

    public static final String PREFIX_WATCH_AD_LOCK = "watch_ad_lock_";  //观看视频广告

    /**
     * 广告跳转方式
     */
    public static final int AD_JUMP = 1;        // 跳转
    public static final int AD_DOWNLOAD = 2;    // 下载

    /**
     * 外部广告类型：1-简单跳转广告 2-支持下载的广告 4-头条广告
     */
    public static final int EXTERNAL_AD_JUMP = 1;
    public static final int EXTERNAL_AD_DOWNLOAD = 2;
    /**
     * Same value as EXTERNAL_AD_DOWNLOAD, so getItemType treats any type-2 item as a GDT cell.
     */
    public static final int EXTERNAL_AD_GDT = 2;
    public static final int EXTERNAL_AD_TT = 4;

    public int id;
    public int show_toast;
    public int is_set_desktop;
    public int bi_video_is_client;
    public String bi_id;
    public String action_url;
    public String bi_name;
    public String bi_cate_type;
    public String bi_preview_img;
    public String bi_img;
    @Deprecated
    public String bi_video_libraryFont;
    public String bi_preview_video;
    public String bi_voice_template;
    public String bi_check_condition;
    public String bi_submit_name;
    public String bi_background;
    public String bi_preview_h5url;
    @Deprecated
    public String bi_video_resource;
    @Deprecated
    public String bi_video_resource_size;
    public String class_name;
    public String bi_level;
    public String server;
    public List<FormItem> bi_form;
    public String uid;
    public int bi_required;
    public String type;
    public int action;
    public String extern_id;
    public int watermark;
    public List<ToastItem> toast;
    public String price;
    public String display_price;
    public BiShare bi_share = null;
    public BiShare social_share;

    public String backup_extern_id;
    public String app_name;
    public int external_ad_type;
    public int backup_external_ad_type;
    public MaterialAppConditionInfo app_condition;             //详见 MaterialAppConditionInfo
    public String app_package;
    public String draftid = null;
    public MaterialBarInfo barinfo;
    public String video_source;
    public VideoInputBean video_input;
    public VideoOutputBean video_output;
    public List<InputBean> input_list;
    public MaterialItemExt bi_ext;
    public String dispatchId;
    public String strategy;
    public float score;
    public int coupon;
    // where the material was opened from (a page's number), for the statistics reports
    public int sourceFrom;
    // a material list's state of the item: chosen, and its resource's download progress (0-100)
    public transient boolean selected;
    /**
     * Being transient, these are skipped by Java serialization, so a deserialized copy starts
     * unselected with progress 0.
     */
    public transient int progress;

    /** The material's resource package (bi_video_resource). */
    public String resourceURL() {
        return bi_video_resource;
    }

    /** Where the resource package is kept: the material's cache folder, under the url's file name. */
    public String resourcePath() {
        // A null url is handled as empty. Example: "x/y/pack.zip?v=3" loses the query, keeps what
        // follows the last '/', and gives "pack.zip". A url with no '/' is kept whole. An empty
        // name, such as from a url ending in '/', becomes "resource".
        String url = bi_video_resource == null ? "" : bi_video_resource;
        int query = url.indexOf('?');
        String name = (query >= 0 ? url.substring(0, query) : url);
        name = name.substring(name.lastIndexOf('/') + 1);
        return com.duowan.bi.utils.MaterialCachePathUtils.getMaterialCacheDir(this) + java.io.File.separator
                + (TextUtils.isEmpty(name) ? "resource" : name);
    }

    /** Whether the resource package is downloaded (kept at resourcePath). */
    public boolean isDownloaded() {
        java.io.File file = new java.io.File(resourcePath());
        // A missing file, a folder or a zero-length file counts as not downloaded; any non-empty
        // file counts as downloaded.
        return file.isFile() && file.length() > 0;
    }

    @Override
    public String imgUrl() {
        return bi_img;
    }

    @Override
    public String imgDesc() {
        return bi_name;
    }

    @Override
    public String cateType() {
        return bi_cate_type;
    }

    public MaterialBarInfo barInfo() {
        return barinfo;
    }

    public String getPreviewImgUrl() {
        // Returns the first preview url, or "" when there is none.
        String[] previewImgs = getPreViewImgUrls();
        if (previewImgs != null && previewImgs.length != 0) {
            return previewImgs[0];
        }
        return "";
    }

    public String[] getPreViewImgUrls() {
        if (TextUtils.isEmpty(bi_preview_img)) {
            return null;
        }
        // The pipe is escaped because split takes a regex. Example: "a.jpg|b.jpg" gives two urls,
        // and trailing empty parts are dropped.
        return bi_preview_img.split("\\|");
    }

    public String actionUrl() {
        return action_url;
    }

    public String getPreviewVideo() {
        return bi_preview_video;
    }

    public String getWaterPayBiId() {
        // Appends a fixed suffix, e.g. bi_id "abc" gives "abc_WATERMASK"; getWaterPayName does the
        // same with bi_name.
        return bi_id + "_WATERMASK";
    }

    public String getWaterPayName() {
        return bi_name + "_WATERMASK";
    }

    public String getSourceFromStatistic() {
        return String.valueOf(sourceFrom);
    }

    /** True when one of the inputs opens the camera (input type "open_camera"). */
    public boolean containCameraType() {
        if (input_list != null) {
            for (InputBean input : input_list) {
                // Null entries are skipped, and the type is compared ignoring case.
                if (input != null && "open_camera".equalsIgnoreCase(input.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public VideoInputBean getVideo_input() {
        return video_input;
    }

    public void setVideo_input(VideoInputBean video_input) {
        this.video_input = video_input;
    }

    public VideoOutputBean getVideo_output() {
        return video_output;
    }

    public void setVideo_output(VideoOutputBean video_output) {
        this.video_output = video_output;
    }

    public List<InputBean> getInput_list() {
        return input_list;
    }

    public void setInput_list(List<InputBean> input_list) {
        this.input_list = input_list;
    }

    /**
     * The kind of list cell: 1 a GDT native ad slot, 2 an ad of the app's ad server, 0 a material
     * (or another ad).
     */
    @Override
    public int getItemType() {
        // Value 5 gives 2. Values 1 and 4 and any other value give 0.
        if (external_ad_type == EXTERNAL_AD_GDT) {
            return 1;
        }
        if (external_ad_type == 5) {
            return 2;
        }
        return 0;
    }

    public String getVideoSource() {
        return video_source;
    }

    /**
     * bi_id, or the numeric id when there is none.
     */
    public String getBiIdOrMateriaId() {
        // An empty bi_id also falls back, e.g. id 12 gives "12".
        return bi_id != null && !bi_id.isEmpty() ? bi_id : String.valueOf(id);
    }
}
