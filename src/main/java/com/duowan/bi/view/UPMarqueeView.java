/*
 * ViewFlipper that cycles a supplied list of views with marquee in and out animations every
 * flipInterval milliseconds, 5000 by default, and reports taps with the tapped item's position.
 * setup runs from the constructor, and that is the only place flipInterval is passed to
 * setFlipInterval, so changing the field later does not change the timing. Each start of the
 * in-animation calls the onFlipStart hook for subclasses.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.duowan.bi.R;

import java.util.List;

public class UPMarqueeView extends ViewFlipper {

    private final static int DEFAULT_FLIP_DURATION = 5000;
    private final static int DEFAULT_ANI_DURATION = 400;
    protected int flipInterval = DEFAULT_FLIP_DURATION;
    private boolean useCustomDuration = false;
    private int animationDuration = DEFAULT_ANI_DURATION;
    private Context context;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs, 0);
    }

    public void setViews(final List<? extends View> views) {
        // A null or empty list leaves the current children in place.
        if (views == null || views.size() == 0) {
            return;
        }
        // Old children are removed first, so repeated calls replace the items instead of appending
        // to them.
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            // Each listener captures its own index. It also captures the list, so the view it
            // reports is looked up in the list at tap time.
            final int index = i;
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index, views.get(index));
                    }
                }
            });
            addView(views.get(i));
        }
    }

    private void setup(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        this.setFlipInterval(flipInterval);

        Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_in);
        // Without a custom duration, the durations from the animation resources apply.
        if (useCustomDuration) {
            anim.setDuration(animationDuration);
        }
        this.setInAnimation(anim);

        Animation outAnim = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_out);
        if (useCustomDuration) {
            outAnim.setDuration(animationDuration);
        }
        this.setOutAnimation(outAnim);

        // Only the in-animation is listened to, so onFlipStart fires once per flip as the next
        // view starts entering.
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                onFlipStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    //current item begins scrolling
    protected void onFlipStart() {

    }

    /**
     * position is the item's index in the list last passed to setViews.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, View view);
    }
}
