/*
 * One page of a pager that shows a single picture, fitted to the screen, taken from the ImageBean
 * stored under "ext_img_bean" in the fragment's arguments. Tapping the picture closes the hosting
 * activity.
 */
package com.duowan.bi.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One picture of a pager (argument "ext_img_bean"); a tap closes the screen.
 */
public class ImgDialogFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SimpleDraweeView image = new SimpleDraweeView(inflater.getContext());
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Without arguments or a bean, the view stays empty but still closes the screen when
        // tapped.
        ImageBean bean = getArguments() != null ? (ImageBean) getArguments().getSerializable("ext_img_bean") : null;
        if (bean != null) {
            ImageSelectorUtil.loadImage(image, bean.getPath());
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may be detached by the time of the tap, leaving no activity to
                // finish.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return image;
    }
}
