/*
 * Shows one edited-image thumbnail that, when tapped, either toggles a selection checkbox or opens
 * a full preview. bindImg supplies the image and its list. The selectMode flag set through
 * setState decides which of the two a tap does and whether the checkbox is visible. Checkbox
 * changes are written into the bound Img and then passed to an optional outside listener.
 */
package com.duowan.bi.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.me.LocalEditedImgPreviewActivity;
import com.duowan.bi.me.bean.Img;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LocalEditedImgLayout extends RelativeLayout implements View.OnClickListener {
    private SimpleDraweeView imgView;
    private CheckBox checkBox;
    private boolean selectMode = true;
    private Context context;
    private Img img;
    private ArrayList<Img> imgList;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Copies every checkbox change into the bound Img, so an image must be bound before the box
     * can change. It then forwards the change to the outside listener if one is set.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            img.setSelected(isChecked);
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    };

    public LocalEditedImgLayout(Context context) {
        this(context, null);
    }

    public LocalEditedImgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalEditedImgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.me_local_edited_img_layout, this);
        setOnClickListener(this);
        this.context = context;
        imgView = (SimpleDraweeView) this.findViewById(R.id.img_sdv);
        checkBox = (CheckBox) this.findViewById(R.id.img_checkbox);
        checkBox.setOnCheckedChangeListener(checkChangeListener);
    }

    @Override
    public void onClick(View v) {
        if (selectMode) {
            // Toggling the box fires checkChangeListener, which updates the Img's selected flag.
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            if (imgList != null && imgList.size() > 0) {
                // indexOf finds the position through equals on the copied list. An image that is
                // not in the list gives -1 and opens nothing.
                int position = imgList.indexOf(img);
                if (position >= 0) {
                    LocalEditedImgPreviewActivity.start(context, imgList, position);
                }
            }
        }
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;

    }

    /**
     * Tap handling reads the flag at once, but checkbox visibility only changes at the next
     * bindImg.
     */
    public void setState(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void bindImg(List<Img> imgList, Img img) {
        // The list is copied, so later changes to the caller's list don't reach the preview.
        this.imgList = new ArrayList<>(imgList);
        // img is assigned before setChecked below, because that call can fire the change listener,
        // which writes to img.
        this.img = img;
        if (selectMode) {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(img.isSelected());
        } else {
            checkBox.setVisibility(GONE);
        }
        ImageSelectorUtil.loadImage(imgView, img.getPath(), false);
    }
}
