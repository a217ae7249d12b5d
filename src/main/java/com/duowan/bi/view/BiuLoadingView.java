/*
 * A transparent, clickable FrameLayout with a centred spinner and an optional caption that starts
 * hidden. attachTo adds it full-size to the activity's content view, show() makes it visible and
 * raises it above its siblings, and hide() returns it to GONE. While visible it consumes taps
 * meant for the content beneath.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading overlay laid over a screen's content (it takes the touches while shown).
 */
public class BiuLoadingView extends FrameLayout {
    private final TextView textView;

    public BiuLoadingView(Context context) {
        super(context);
        // Being clickable, the overlay takes the touches instead of letting them reach the views
        // below.
        setClickable(true);
        setBackgroundColor(Color.TRANSPARENT);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        textView = new TextView(context);
        box.addView(textView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden, so attaching alone shows nothing until show() is called.
        setVisibility(View.GONE);
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
        // A null or empty text hides the caption, leaving only the spinner.
        textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Lays the overlay over the activity's content (once).
     */
    public void attachTo(Activity activity) {
        // The parent check makes repeated calls add the view once; a view already attached
        // elsewhere stays where it is.
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Raising it keeps the overlay on top of content views added after it was attached.
        bringToFront();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
