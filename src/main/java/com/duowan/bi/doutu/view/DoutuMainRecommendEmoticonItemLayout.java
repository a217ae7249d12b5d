/*
 * One recommended-package row with the creator's avatar and nickname, the package name, view and
 * collect counts, and up to four preview squares. setData fills the row from a bean, or hides the
 * row when the bean is null. A tap on the row opens the package detail, and a tap on the avatar or
 * nickname opens the creator's profile through this class's own onClick.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.entity.RecommendEmotionBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DoutuMainRecommendEmoticonItemLayout extends LinearLayout implements View.OnClickListener {
    private final int margin;
    private final int itemSize;
    private Context context;

    private SimpleDraweeView userIcon;
    private TextView scanNumView;
    private TextView collectNumView;
    private TextView userNameView;
    private TextView pkgNameView;

    private View divider;

    private EmoticonCornerImgLayout emoticonImg0, emoticonImg1, emoticonImg2, emoticonImg3;

    private RecommendEmotionBean data;

    public DoutuMainRecommendEmoticonItemLayout(Context context) {
        this(context, null);
    }

    public DoutuMainRecommendEmoticonItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LinearLayout.inflate(context, R.layout.recommend_user_emoticon_list_item, this);

        margin = ScreenUtil.dip2px(context, 10.0F);
        // Four squares and five 10 dp gaps span the display width: 1080 px with 30 px margins
        // gives (1080-150)/4 = 232 px per square.
        itemSize = (context.getResources().getDisplayMetrics().widthPixels - margin * 5) / 4;

        userIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
        scanNumView = (TextView) findViewById(R.id.emoticon_scan_num);
        divider = findViewById(R.id.top_divider);
        collectNumView = (TextView) findViewById(R.id.emoticon_collect_num);
        userNameView = (TextView) findViewById(R.id.user_name);
        pkgNameView = (TextView) findViewById(R.id.emo_pkg_name);

        emoticonImg0 = (EmoticonCornerImgLayout) findViewById(R.id.emoticon0);
        emoticonImg1 = (EmoticonCornerImgLayout) findViewById(R.id.emoticon1);
        emoticonImg2 = (EmoticonCornerImgLayout) findViewById(R.id.emoticon2);
        emoticonImg3 = (EmoticonCornerImgLayout) findViewById(R.id.emoticon3);

        // A single params instance is shared by the four slots, giving each the computed square
        // size and a left margin of one gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.leftMargin = margin;
        emoticonImg0.setLayoutParams(params);
        emoticonImg1.setLayoutParams(params);
        emoticonImg2.setLayoutParams(params);
        emoticonImg3.setLayoutParams(params);

        // Taps on the row itself open the package detail. With no data yet it still launches,
        // passing a null bean and a null id.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmoticonDetailBean detailBean = null;
                if (data != null) {
                    detailBean = new EmoticonDetailBean(data);
                }
                MobclickAgent.onEvent(getContext(), "RecomEmojiPackageItemClick");
                ImageViewerLauncher.startEmoticonDetail(getContext(), detailBean, data != null ? data.emoticonId : null, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles only the avatar and the nickname, which setData wires to this listener. It opens
        // the creator's profile and does nothing before data is set.
        if (v == userIcon || v == userNameView) {
            if (data != null) {
                ImageViewerLauncher.startUserProfile(context, data.uId,
                        -2, "Other");
            }
        }
    }

    public void setData(RecommendEmotionBean bean) {
        // A null bean hides the whole row; otherwise the row is made visible and its earlier
        // content is overwritten.
        if (bean != null) {
            setVisibility(View.VISIBLE);
            this.data = bean;
            ImageSelectorUtil.loadImage(userIcon, bean.sIcon);
            // The nickname gets a trailing label, and the package name is wrapped in corner
            // brackets.
            userNameView.setText(String.format("%s 创建", bean.sNickname));
            pkgNameView.setText(String.format("「%s」", bean.emoticonName));
            scanNumView.setText(String.valueOf(bean.emoticonAccessCount));
            collectNumView.setText(String.valueOf(bean.emoticonNoteCount));

            // Counts of zero or below are hidden rather than shown as 0.
            scanNumView.setVisibility(bean.emoticonAccessCount > 0 ? View.VISIBLE : View.GONE);
            collectNumView.setVisibility(bean.emoticonNoteCount > 0 ? View.VISIBLE : View.GONE);

            userIcon.setOnClickListener(this);
            userNameView.setOnClickListener(this);

            List<EmoticonImgBean> mAllImageBeanList = bean.emoticonList;
            // If emoticonList is null, the preview slots keep the images they showed before.
            if (mAllImageBeanList != null) {
                int size = mAllImageBeanList.size();
                // At most four previews fit, so a list of 6 becomes subList(0, 4).
                size = Math.min(size, 4);

                List<EmoticonImgBean> displayList = mAllImageBeanList.subList(0, size);
                // With an empty image list, all preview slots are cleared.
                if (displayList == null || displayList.size() == 0) {
                    emoticonImg0.setData(null);
                    emoticonImg1.setData(null);
                    emoticonImg2.setData(null);
                    emoticonImg3.setData(null);
                    return;
                }

                int count = displayList.size();

                EmoticonImgBean display0 = null, display1 = null, display2 = null, display3 = null;

                // count is between 1 and 4 here, so each case fills that many leading slots and
                // the rest stay null.
                switch (count) {
                    case 1:
                        display0 = displayList.get(0);
                        break;
                    case 2:
                        display0 = displayList.get(0);
                        display1 = displayList.get(1);
                        break;
                    case 3:
                        display0 = displayList.get(0);
                        display1 = displayList.get(1);
                        display2 = displayList.get(2);
                        break;
                    case 4:
                        display0 = displayList.get(0);
                        display1 = displayList.get(1);
                        display2 = displayList.get(2);
                        display3 = displayList.get(3);
                        break;
                    default:
                        ;
                }

                // A slot with no image is given null, so a reused row does not keep an older
                // picture.
                if (display0 == null) {
                    emoticonImg0.setData(null);
                } else {
                    emoticonImg0.setData(display0.imgUrl);
                }
                if (display1 == null) {
                    emoticonImg1.setData(null);
                } else {
                    emoticonImg1.setData(display1.imgUrl);
                }
                if (display2 == null) {
                    emoticonImg2.setData(null);
                } else {
                    emoticonImg2.setData(display2.imgUrl);
                }
                if (display3 == null) {
                    emoticonImg3.setData(null);
                } else {
                    // Only the fourth slot can carry the total-count badge. It appears when the
                    // package holds more than the four previewed images, for example emoticonNum
                    // 9.
                    int totalNum = bean.emoticonNum;
                    if (totalNum > 4) {
                        emoticonImg3.showTotalCount(totalNum);
                    }else {
                        emoticonImg3.hideTotalCount();
                    }
                    emoticonImg3.setData(display3.imgUrl);
                }
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setDividerVisibility(int visibility) {
        // Takes a View visibility constant for the divider at the top of the row.
        divider.setVisibility(visibility);
    }
}
