/*
 * Round image views that make up a face group's open strip, one per image in the group.
 * populateFaces clears the target layout and adds a view for each image, storing the image and
 * face URLs and binding the group with its list position. On a tap, highlightFace gives the tapped
 * view a coloured border and greys all of its siblings. It also saves that image's URL to
 * preferences and returns the bound position so the adapter can find the group.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.util.PrefUtil;

/**
 * Expandable user face to display image
 */
public class ExpanUserFaceSdv extends SimpleDraweeView {

    /**
     * faceGroup and faceIndex are set through bindFaceGroup. highlightFace reads faceGroup, so the
     * view must be bound before it is tapped.
     */
    private FaceGroupRsp faceGroup;
    private int faceIndex; // position of the face group in the list

    private String faceUrl;
    private String imgUrl;

    public ExpanUserFaceSdv(Context context) {
        super(context);
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Builds a circular view with a grey 1dp border and loads imgUrl into it. faceUrl is only
     * stored, for getFaceUrl.
     */
    private static ExpanUserFaceSdv createFaceView(Context context, String imgUrl, String faceUrl) {
        ExpanUserFaceSdv image = new ExpanUserFaceSdv(context);

        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setBorder(0xFFE0E0E0, ScreenUtil.dip2px(context, 1.0F));
        roundingParams.setRoundAsCircle(true);

        image.setImageUrls(imgUrl, faceUrl);
        image.getHierarchy().setRoundingParams(roundingParams);

        return image;
    }

    public static void populateFaces(Context context, int position,
                                     LinearLayout body, FaceGroupRsp faceGroup,
                                     View.OnClickListener clickListener) {
        // Clearing first means that opening another group replaces the strip rather than adding to
        // it.
        body.removeAllViews();

        int leftMargin = ScreenUtil.dip2px(context, 15.0F);
        int size = ScreenUtil.dip2px(context, 35.0F);
        // Faces are 35dp squares. The first has no left margin and each later one is spaced 15dp
        // from the previous.
        LinearLayout.LayoutParams firstParam = new LinearLayout.LayoutParams(size, size);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);

        param.leftMargin = leftMargin;

        for (int i = 0; i < faceGroup.faceGroupImgList.size(); i++) {
            ExpanUserFaceSdv image = createFaceView(context,faceGroup.faceGroupImgList.get(i).imgUrl,
                    faceGroup.faceGroupImgList.get(i).faceUrl);
            faceGroup.downloadAllFace();
            image.bindFaceGroup(faceGroup, position);
            if (i == 0) {
                body.addView(image, firstParam);
            } else {
                body.addView(image, param);
            }
            image.setOnClickListener(clickListener);
        }
    }

    public void bindFaceGroup(FaceGroupRsp faceGroup, int faceIndex) {
        this.faceGroup = faceGroup;
        this.faceIndex = faceIndex;
    }

    /**
     * Expects the parent to be a LinearLayout whose children are all SimpleDraweeView. It uses the
     * child index i as the index into faceGroupImgList, which matches because populateFaces adds
     * children in list order.
     */
    public int highlightFace(int faceType) {
        LinearLayout layout = (LinearLayout) getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            SimpleDraweeView child = (SimpleDraweeView) layout.getChildAt(i);
            RoundingParams roundingParams = child.getHierarchy().getRoundingParams();
            if (this == child) {
                // Face type 1 uses the attacker colour and every other type uses the victim
                // colour.
                int color = faceType == 1
                        ? R.color.face_role_attacker_color
                        : R.color.face_role_victim_color;
                roundingParams.setBorder(getResources().getColor(color), ScreenUtil.dip2px(getContext(), 1.0F));
                PrefUtil.putString(FaceGroupRsp.getFaceCacheKey(faceType, faceGroup.faceGroupId),  faceGroup.faceGroupImgList.get(i).imgUrl);
            } else {
                roundingParams.setBorder(0xFFE0E0E0, ScreenUtil.dip2px(getContext(), 1.0F));
            }
            child.getHierarchy().setRoundingParams(roundingParams);
        }
        return faceIndex;
    }

    private void setImageUrls(String imgUrl, String faceUrl) {
        this.imgUrl = imgUrl;
        this.faceUrl = faceUrl;
        ImageSelectorUtil.loadImage(this, imgUrl);
    }
}
