/*
 * Lays out three recommendation item views in a row as equal squares, sized so that three columns
 * fill the screen width with 10dp gaps and margins. bindItems fills the slots in order from the
 * first three entries of a list, passing each entry's position 0 to 2 with the shared user info
 * and type. Slots that have no entry are made INVISIBLE, so the filled ones keep their places.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.duowan.bi.R;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.ManageMyFaceObjListRsp;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class NewCreateFaceObjDetailSetLayout extends LinearLayout {

    private FaceObjRecommendItemView firstItem;
    private FaceObjRecommendItemView secondItem;
    private FaceObjRecommendItemView thirdItem;

    public NewCreateFaceObjDetailSetLayout(Context context) {
        this(context,null);
    }

    public NewCreateFaceObjDetailSetLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.new_create_face_obj_detail_set_layout, this);
        firstItem = findViewById(R.id.set_item1);
        secondItem = findViewById(R.id.set_item2);
        thirdItem = findViewById(R.id.set_item3);

        LinearLayout.LayoutParams firstItmLayoutParams = (LayoutParams) firstItem.getLayoutParams();
        LinearLayout.LayoutParams secondItemLayoutParams = (LayoutParams) secondItem.getLayoutParams();
        LinearLayout.LayoutParams thirdItemLayoutParams = (LayoutParams) thirdItem.getLayoutParams();

        // For three items this is (screen width - 2 x 10dp - 2 x 10dp) / 3. At 1080px, with 10dp
        // as 30px, that is (1080 - 60 - 60) / 3 = 320.
        int itemWidth = calcItemSize(3);

        // Chained assignment makes each item square. The casts assume the items sit directly in a
        // LinearLayout in the inflated layout.
        thirdItemLayoutParams.width = thirdItemLayoutParams.height = itemWidth;
        secondItemLayoutParams.width = secondItemLayoutParams.height = itemWidth;
        firstItmLayoutParams.height = firstItmLayoutParams.width = itemWidth;

        firstItem.setLayoutParams(firstItmLayoutParams);
        secondItem.setLayoutParams(secondItemLayoutParams);
        thirdItem.setLayoutParams(thirdItemLayoutParams);
    }


    public void bindItems(List<FaceCategoryListDataBean> itemList, ManageMyFaceObjListRsp userInfo, int type){
        // A null list returns without touching the items. An empty list matches no branch below,
        // so the items also keep their previous visibility and data.
        if (itemList==null){
            return;
        }
        else if (itemList.size() >= 3){
            firstItem.setVisibility(VISIBLE);
            secondItem.setVisibility(VISIBLE);
            thirdItem.setVisibility(VISIBLE);

            firstItem.bindData(0,itemList.get(0),userInfo,type);
            secondItem.bindData(1,itemList.get(1),userInfo,type);
            thirdItem.bindData(2,itemList.get(2),userInfo,type);
        }
        else if (itemList.size() == 2){
            firstItem.setVisibility(VISIBLE);
            secondItem.setVisibility(VISIBLE);
            // INVISIBLE, not GONE, keeps the empty slot's width, so the first two items stay in
            // their columns.
            thirdItem.setVisibility(INVISIBLE);

            firstItem.bindData(0,itemList.get(0),userInfo,type);
            secondItem.bindData(1,itemList.get(1),userInfo,type);
        }
        else if (itemList.size() == 1){
            firstItem.setVisibility(VISIBLE);
            secondItem.setVisibility(INVISIBLE);
            thirdItem.setVisibility(INVISIBLE);

            firstItem.bindData(0,itemList.get(0),userInfo,type);
        }
    }


    /**
     * Subtracts count - 1 gaps and two side margins of 10dp each, then divides by count. A count
     * of 0 or less returns 0.
     */
    private int calcItemSize(int count) {
        int width = 0;
        if (count > 0) {
            int space = DensityUtil2.dip2px(10.0F,AppContextHolder.getContext().getResources().getDisplayMetrics()) * (count - 1);
            int margin = DensityUtil2.dip2px(10.0F,AppContextHolder.getContext().getResources().getDisplayMetrics()) * 2;
            width = (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - space - margin) / count;
        }
        return width;
    }
}
