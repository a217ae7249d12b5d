/*
 * Shows one photo at a time from a list of URLs and, while started, moves to the next every four
 * seconds. turnTask re-posts itself on the view's message queue for as long as running is set,
 * destroyed is not set and there are at least two photos. start, stop, setDestroy and detaching
 * from the window switch that loop on and off. A tap either goes to an intercepting listener or
 * opens the picture viewer at the photo on screen.
 */
package com.duowan.bi.biz.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photo wall: the photos take turns every few seconds while the page shows (start/stop).
 * A tap opens the photos in the picture viewer, unless the page takes the tap itself.
 */
public class UserProfilePhotoWallLayout extends FrameLayout implements View.OnClickListener {
    private static final long TURN_DELAY = 4000;

    private final SimpleDraweeView photoView;
    private final List<String> photos = new ArrayList<>();
    private int current;
    private boolean running;
    private boolean destroyed;
    private int pageId;
    private View.OnClickListener interceptClickListener;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Returning without re-posting ends the loop; setPhotos or a later start posts it
            // again.
            if (!running || destroyed || photos.size() < 2) {
                return;
            }
            // Wraps round, e.g. with 3 photos, index 2 turns to 0.
            current = (current + 1) % photos.size();
            showCurrent();
            postDelayed(this, TURN_DELAY);
        }
    };

    public UserProfilePhotoWallLayout(Context context) {
        this(context, null);
    }

    public UserProfilePhotoWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        photoView = new SimpleDraweeView(context);
        photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // Each new photo fades in over 600 ms.
        photoView.getHierarchy().setFadeDuration(600);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    /**
     * @param isOwner whether the wall is the viewer's own; both show the same
     */
    public void setPhotos(List<String> urls, boolean isOwner) {
        photos.clear();
        if (urls != null) {
            photos.addAll(urls);
        }
        // A new list always starts at its first photo; if turning is on, the pending turn is
        // replaced so that photo gets a full four seconds.
        current = 0;
        showCurrent();
        if (running) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, TURN_DELAY);
        }
    }

    private void showCurrent() {
        // A null URI clears the view when the list is empty.
        photoView.setImageURI(photos.isEmpty() ? null : photos.get(current));
    }

    /**
     * 1 on a user's own page, 2 in the community, where the wall is a backdrop and is dimmed.
     */
    public void setStyle(int style) {
        // A colour filter of 0 removes the dimming for any style other than 2.
        photoView.setColorFilter(style == 2 ? 0x33000000 : 0);
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPhotoInterceptClickListener(View.OnClickListener listener) {
        this.interceptClickListener = listener;
    }

    public void start() {
        // The running check keeps a second start from posting a second copy of turnTask, which
        // would make the photos turn twice as often.
        if (destroyed || running) {
            return;
        }
        running = true;
        postDelayed(turnTask, TURN_DELAY);
    }

    public void stop() {
        running = false;
        removeCallbacks(turnTask);
    }

    /**
     * A destroyed wall never turns again.
     */
    public void setDestroy(boolean destroy) {
        destroyed = destroy;
        if (destroy) {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps turnTask from running against a view that has left the window; after
        // re-attaching, start has to be called again.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (interceptClickListener != null) {
            interceptClickListener.onClick(v);
        } else if (!photos.isEmpty()) {
            ArrayList<ImageBean> images = ImageBean.createImageBeans(photos, null, 2);
            // The viewer opens on the photo currently shown.
            ImageViewerLauncher.launchImageViewer(getContext(), images, current, pageId);
        }
    }
}
