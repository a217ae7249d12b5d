// Replacement for PhotoDraweeView (bi.photo.draweeview, not served), written from its callers: told of a tap on the photo.
package bi.photo.draweeview;

import android.view.View;

public interface OnPhotoTapListener {
    /** x and y are where the photo was tapped, as fractions (0..1) of its width and height. */
    void onPhotoTap(View view, float x, float y);

    /** A tap on the view outside the photo. */
    void onOutsidePhotoTap();
}
