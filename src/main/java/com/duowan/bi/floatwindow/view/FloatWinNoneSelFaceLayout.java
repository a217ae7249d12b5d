/*
 * Shown in the float window when no face is selected, this view inflates a layout holding an "add
 * name" button, an "add face" button and two tip views, and sizes both buttons as equal squares. A
 * tap on either button goes to the one registered OnBtnClickListener as the key "addface" or
 * "addname". setTips chooses which tip is visible, or hides the whole view.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 *无选择脸的提示，点击item放生点击时间
 */

public class FloatWinNoneSelFaceLayout extends RelativeLayout implements View.OnClickListener{
    private SimpleDraweeView addFaceImage;
    private SimpleDraweeView addNameImage;
    private View addFaceButton;
    private View addNameButton;
    private View addFaceTips;
    private View selectFaceTips;
    private OnBtnClickListener btnClickListener;

    public FloatWinNoneSelFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.float_window_none_sel_face_layout, this);

        addNameButton = findViewById(R.id.btn_add_name);
        addFaceButton = findViewById(R.id.btn_add_face);
        addNameImage = findViewById(R.id.btn_add_name_sdv);
        addFaceImage = findViewById(R.id.btn_add_face_sdv);
        addFaceTips = findViewById(R.id.add_face_tips);
        selectFaceTips = findViewById(R.id.select_face_tips);
        // The 20dp and 15dp gaps are turned into pixels so the tile size follows screen density.
        int side_space = ScreenUtil.dip2px(context, 20.0F);
        int item_space = ScreenUtil.dip2px(context, 15.0F);
        // Screen width minus three 20dp side gaps and two 15dp item gaps, split over four columns.
        // If dip2px gives 60 and 45 on a 1080px-wide screen, the result is (1080 - 180 - 90) / 4 =
        // 202, since integer division drops the .5.
        int faceWidth = (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - side_space *3 - item_space*2)/4;


        // The cast holds only while the button's parent in the inflated layout is a
        // RelativeLayout. Setting width and height to the same value makes the tile square.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) addNameButton.getLayoutParams();
        lp1.width = faceWidth;
        lp1.height = faceWidth;
        addNameButton.setLayoutParams(lp1);
        ImageSelectorUtil.displayImage(addNameImage, R.drawable.fw_item_add_name);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) addFaceButton.getLayoutParams();
        lp2.width = faceWidth;
        lp2.height = faceWidth;
        addFaceButton.setLayoutParams(lp2);
        ImageSelectorUtil.displayImage(addFaceImage, R.drawable.fw_item_add_face);

        // Only these two buttons report clicks. The tip views and the layout itself get no
        // listener.
        addNameButton.setOnClickListener(this);
        addFaceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in the constructor. With no
        // listener registered, the tap is ignored.
        if(addFaceButton == v) {
            if(btnClickListener != null) {
                btnClickListener.btnClick("addface");
            }
        }else if(v == addNameButton) {
            if(btnClickListener != null) {
                btnClickListener.btnClick("addname");
            }
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    /**
     * Mode 0 shows the select-face tip and mode 1 shows the add-face tip. Both also make the
     * layout visible, and mode -1 hides all of it. Any other value changes nothing.
     */
    public void setTips(int mode){
        if (mode == 0) {//选脸提示
            selectFaceTips.setVisibility(VISIBLE);
            addFaceTips.setVisibility(GONE);
            setVisibility(VISIBLE);
        } else if (mode == 1) {//添加脸提示
            selectFaceTips.setVisibility(GONE);
            addFaceTips.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        } else if ( mode == -1) {
            setVisibility(GONE);
        }
    }

    /**
     * Receives "addface" or "addname" to tell which button was tapped.
     */
    public interface OnBtnClickListener{
        void btnClick(String faceButton);
    }
}
