package com.bi.basesdk.pojo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * How a face is blended into a material: the landmark files of the material's faces (one per
 * face), the effect to render and the picture the faces are marked on; names of files in the
 * material's package.
 */
public class FaceBlendInfo implements Serializable {
    public List<String> landmark;
    public String effect;
    public String mark_pic;

    // true when it names landmarks, an effect and a marked picture
    public boolean dataAvailable() {
        return landmark != null && !landmark.isEmpty() && !TextUtils.isEmpty(effect) && !TextUtils.isEmpty(mark_pic);
    }
}
