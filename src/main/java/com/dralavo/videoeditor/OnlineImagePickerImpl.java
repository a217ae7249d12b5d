/*
 * Registers an online-image picker service that opens the material library screen with the
 * ext_image_crop mode string and the caller's request code.
 */
package com.dralavo.videoeditor;

import android.app.Activity;

import com.duowan.bi.materiallibrary.MaterialMainActivity;
import com.yy.bimodule.resourceselector.resource.IOnlineImageService;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = IOnlineImageService.class)
public class OnlineImagePickerImpl implements IOnlineImageService {
    @Override
    public void startOnLineImagePickerForResult(Activity activity, int requestCode) {
        // A null activity makes the call a silent no-op, so no result arrives for that request
        // code.
        if (activity == null) {
            return;
        }
        MaterialMainActivity.start(activity,"ext_image_crop",requestCode);
    }
}
