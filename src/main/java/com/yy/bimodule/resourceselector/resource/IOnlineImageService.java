package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;

/**
 * Opens the host app's picker of pictures from its online material library.
 */
public interface IOnlineImageService {
    void startOnLineImagePickerForResult(Activity activity, int requestCode);
}
