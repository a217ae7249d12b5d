/*
 * Gives callers the back icon, title, right text and right icon of any title bar layout.
 */
package com.duowan.bi.view.titlebar;

import android.widget.ImageView;
import android.widget.TextView;

public interface ITitleBar {

    ImageView backImageView();

    TextView titleView();

    TextView rightTextView();

    ImageView rightImageView();
}
