/*
 * Header of the emoticon package detail list: cover, name, author, view count, picture count and
 * collector count. The constructor sizes the cover square to one third of the screen width after
 * spacing. bindData stores the activity and detail and fills every view. isOwner, which reads the
 * stored detail, decides whether the name carries a clickable rename icon. setVisibility is
 * overridden to change the header's height, because the header's layout params must be AbsListView
 * params. updatePicCount rewrites the picture count after items are removed, based on the bound
 * list size.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuUtils;
import com.duowan.bi.doutu.EmoticonCollectorListActivity;
import com.duowan.bi.doutu.EmoticonDetailActivity;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.SpanUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.util.Method;

public class EmoticonDetailHeaderLayout extends LinearLayout implements View.OnClickListener {
    private TextView scanNumText;
    private View scanLayout;
    private TextView collectNumText;
    private TextView picNumText;
    private TextView emoticonNameText;
    private SimpleDraweeView coverImage;
    private TextView authorNameText;
    private SimpleDraweeView authorAvatar;
    private EmoticonDetailBean detail;
    private EmoticonDetailActivity activity;

    /**
     * The rename icon's span reads this field when tapped, so the callback may be set before or
     * after bindData.
     */
    private Method.Func<Void> modifyNameCallback;

    public EmoticonDetailHeaderLayout(Context context) {
        super(context);
        inflate(context, R.layout.emoticon_detail_header_layout, this);

        findViewById(R.id.emo_pkg_content_layout);
        scanNumText = (TextView) findViewById(R.id.scan_num);
        scanLayout = findViewById(R.id.scan_layout);
        collectNumText = (TextView) findViewById(R.id.collect_num);
        picNumText = (TextView) findViewById(R.id.pic_num);
        emoticonNameText = (TextView) findViewById(R.id.emoticon_name);
        coverImage = (SimpleDraweeView) findViewById(R.id.emoticon_cover);
        collectNumText.setOnClickListener(this);

        // Three covers with four 10dp gaps across the screen width. For example, with a width of
        // 1080px and 10dp converting to 30px, (1080 - 120) / 3 = 320px per side.
        int coverSide = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dpToPx(context, 10.0F) * 4) / 3;
        View cover_layout = findViewById(R.id.emo_pkg_cover_layout);
        // The cast requires the cover layout to sit directly in a LinearLayout.
        LayoutParams p = (LayoutParams) cover_layout.getLayoutParams();
        p.height = coverSide;
        p.width = coverSide;
        cover_layout.setLayoutParams(p);

        authorNameText = (TextView) findViewById(R.id.author_tv);
        authorAvatar = (SimpleDraweeView) findViewById(R.id.author_sdv);
        authorNameText.setOnClickListener(this);
        authorAvatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.author_sdv:
            case R.id.author_tv:
                // The profile opens only when an activity is bound, the avatar url is non-null and
                // the nickname is non-empty.
                if (activity != null && detail != null && detail.sIcon != null && !TextUtils.isEmpty(detail.sNickname)) {
                    ImageViewerLauncher.openProfile(activity, detail.uId, "Other");
                }
                break;
            case R.id.collect_num: {
                // The collector list opens only when someone has collected the package, but the
                // statistics event is reported on every tap.
                if (detail != null && detail.emoticonNoteCount > 0) {
                    EmoticonCollectorListActivity.start(getContext(), detail.emoticonId);
                }
                StatisticsUtil2.reportEvent(getContext(), "EmojiPackageDetailFavorEntryBtnClick");
                break;
            }
        }
    }

    /**
     * Only ownership is checked here, unlike bindData, which also withholds the rename icon for
     * the DIY and favourites packages.
     */
    public void setEmoticonName(String emoticonName) {
        if (isOwner()) {
            emoticonNameText.setText(SpanUtils.withIcon(emoticonName, R.drawable.emoticon_detail_modify_name_icon, new Method.Func<Void>() {
                @Override
                public Void invoke() {
                    if (modifyNameCallback != null) {
                        modifyNameCallback.invoke();
                    }
                    return null;
                }
            }));
        } else {
            emoticonNameText.setText(emoticonName);
        }
    }

    public void setOnModifyNameClickListener(Method.Func<Void> callback) {
        modifyNameCallback = callback;
    }

    /**
     * The header must already have AbsListView.LayoutParams, as it does when added to a list view.
     * GONE shrinks it to 1px and VISIBLE restores 160dp; INVISIBLE keeps the current height.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) getLayoutParams();
        if (visibility == GONE) {
            params.height = 1;
        } else if (visibility == VISIBLE) {
            params.height = ScreenUtil.dpToPx(getContext(), 160.0F);
        }
        setLayoutParams(params);
    }

    public void bindData(EmoticonDetailActivity activity, EmoticonDetailBean emoticonDetail) {
        this.activity = activity;
        if (emoticonDetail != null) {
            //绑定作者信息
            detail = emoticonDetail;
            authorNameText.setText(detail.sNickname);
            ImageSelectorUtil.loadImage(authorAvatar, detail.sIcon);

            // "DIY" marks the DIY package; enabledStore marks the user's own favourites package,
            // e.g. uId 42 with id "42_mystoreloveemoticon".
            boolean DIYStore = "DIY".equals(detail.emoticonId);
            boolean enabledStore = (detail.uId + "_mystoreloveemoticon").equals(detail.emoticonId);
            //设置名字
            if (isOwner() && !enabledStore && !DIYStore) {//自己的表情包(创建的)显示可以修改名称的按钮
                // The span calls modifyNameCallback only if one has been set when the icon is
                // tapped.
                emoticonNameText.setText(SpanUtils.withIcon(emoticonDetail.emoticonName, R.drawable.emoticon_detail_modify_name_icon, new Method.Func<Void>() {
                    @Override
                    public Void invoke() {
                        if (modifyNameCallback != null) {
                            modifyNameCallback.invoke();
                        }
                        return null;
                    }
                }));
            } else {
                //只显示名称，不包含按钮
                emoticonNameText.setText(emoticonDetail.emoticonName);
            }

            //设置点击量，表情包图片数，收藏人数
            if (DIYStore) {//diy表情包不显示下面的信息
                // For the DIY package the view icon is removed from layout, while the three counts
                // stay INVISIBLE and keep their space.
                scanLayout.setVisibility(GONE);//浏览图标
                scanNumText.setVisibility(INVISIBLE);//浏览量
                picNumText.setVisibility(INVISIBLE);//图片数
                collectNumText.setVisibility(INVISIBLE);//收藏人数
            } else {
                scanNumText.setText(String.valueOf(emoticonDetail.emoticonAccessCount));
                // For example, 12 pictures gives "12张"; a null or empty list gives an empty label.
                picNumText.setText(emoticonDetail.emoticonList != null && emoticonDetail.emoticonList.size() > 0 ? emoticonDetail.emoticonList.size() + "张" : "");
                // For example, 3 collectors gives "3人收藏>"; zero gives an empty label, which is
                // also when the collect_num click opens nothing.
                collectNumText.setText(emoticonDetail.emoticonNoteCount > 0 ? emoticonDetail.emoticonNoteCount + "人收藏>" : "");
            }
            // Required for the clickable span in the name to receive taps.
            emoticonNameText.setMovementMethod(LinkMovementMethod.getInstance());
            int emotionCount = emoticonDetail.emoticonList != null ? emoticonDetail.emoticonList.size() : 0;

            //封面
            if (emoticonDetail.emoticonId != null && emoticonDetail.emoticonId.contains("_mystoreloveemoticon")) {
                coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
                ImageSelectorUtil.loadImageRes(coverImage, R.drawable.favour_emoticon_cover);
            } else {
                DouTuUtils.loadFirstPic(coverImage, emoticonDetail.emoticonList);
            }
        }
    }

    private boolean isOwner() {
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            return (detail != null) && (detail.uId == UserModel.getUserProfile().tId.lUid);
        }
        return false;
    }

    /**
     * removeCount is counted against the list size from the last bindData, not against the label
     * shown now. For example, 10 pictures with removeCount 3 gives "7张"; a removeCount of 10 or
     * more, a null list or no bound detail gives an empty label.
     */
    public void updatePicCount(int removeCount) {
        if (detail != null) {
            if (detail.emoticonList != null && detail.emoticonList.size() - removeCount > 0) {
                picNumText.setText(detail.emoticonList.size() - removeCount + "张");
                return;
            }
        }
        picNumText.setText("");
    }
}
