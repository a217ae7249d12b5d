package com.duowan.bi.biz.discovery.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.MomComment;
import com.duowan.bi.wup.ZB.Moment;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a mixed moment list. The type picks the row layout and tells what the value holds:
 * 0 a SectionTitleBean, 1 and 9 a MomComment (a moment, an ad moment), 2 and 8 material lists,
 * 3 an emoticon list, 4 a MaterialItem[], 6 and 7 nothing (empty list, end of list).
 */
public class FeedItem implements MultiItemEntity {
    private final int type;
    private final Object value;

    public FeedItem(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * The value, when the row is of the given type; null otherwise.
     */
    public Object getValue(int type) {
        return this.type == type ? value : null;
    }

    /**
     * The moment of a moment row (plain or ad), null for other rows.
     */
    public MomComment getComment() {
        return value instanceof MomComment ? (MomComment) value : null;
    }

    public boolean isDividerVisible() {
        return true;
    }

    /**
     * Moment rows for the moments of a list response, ad slots as ad rows; a null list gives an
     * empty one.
     */
    public static ArrayList<FeedItem> fromMomComments(List<MomComment> comments) {
        ArrayList<FeedItem> items = new ArrayList<>();
        if (comments != null) {
            for (MomComment comment : comments) {
                if (comment != null) {
                    boolean ad = comment.tMoment != null && comment.tMoment.iType == AdUtils.MOMENT_AD_TYPE;
                    items.add(new FeedItem(ad ? 9 : 1, comment));
                }
            }
        }
        return items;
    }

    /**
     * The emoticon package a type-4 moment announces: its owner and pictures. The id comes from
     * the moment's link (extractEmoticonId). Null for a null moment.
     */
    public static EmoticonDetailBean toEmoticonDetail(Moment moment) {
        if (moment == null) {
            return null;
        }
        EmoticonDetailBean bean = new EmoticonDetailBean();
        bean.emoticonId = extractEmoticonId(moment.sUrl);
        bean.emoticonName = moment.sContent;
        bean.uId = moment.lUid;
        if (moment.tUserInfo != null) {
            bean.sNickname = moment.tUserInfo.sNickname;
            bean.sIcon = moment.tUserInfo.sIcon;
        }
        bean.totalCount = moment.iNum;
        bean.emoticonList = new ArrayList<>();
        if (moment.vItem != null) {
            for (ContentItem item : moment.vItem) {
                if (item != null && !TextUtils.isEmpty(item.sPicUrl)) {
                    EmoticonImgBean img = new EmoticonImgBean();
                    img.imgUrl = item.sPicUrl;
                    bean.emoticonList.add(img);
                }
            }
        }
        return bean;
    }

    /**
     * The emoticonId parameter of a package link (...?action=emoticonDetail&emoticonId=12), or
     * null when the link has none.
     */
    public static String extractEmoticonId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String id = Uri.parse(url).getQueryParameter("emoticonId");
            return TextUtils.isEmpty(id) ? null : id;
        } catch (Exception e) {
            return null;
        }
    }
}
