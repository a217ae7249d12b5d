package com.duowan.bi.tool;

import android.content.Context;
import android.widget.ImageView;

import com.yancy.imageselector.ImageLoader;

class ContributeImageLoader implements ImageLoader{
    final ContributeActivity activity;
    ContributeImageLoader(ContributeActivity _activity){
        activity = _activity;
    }

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://"+path, imageView);
    }

}
