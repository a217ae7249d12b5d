/*
 * Builds its page in code. newInstance stores the image resource and the text in the arguments,
 * and onCreateView reads them back to stack an optional image over a centred text inside a
 * vertical, centred LinearLayout.
 */
package com.bi.baseui.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A status page: a picture over a line of text (no data, no network ...).
 */
public class NoDataFragment extends Fragment {
    private static final String KEY_IMAGE = "no_data_image";
    private static final String KEY_TEXT = "no_data_text";

    /**
     * The arguments survive the fragment being recreated, so the page keeps its image and text.
     */
    public static NoDataFragment newInstance(int image, CharSequence text) {
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE, image);
        args.putCharSequence(KEY_TEXT, text);
        NoDataFragment fragment = new NoDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        Bundle args = getArguments();
        // An image resource of 0 adds no image, which leaves only the text.
        if (args != null && args.getInt(KEY_IMAGE) != 0) {
            ImageView image = new ImageView(inflater.getContext());
            image.setImageResource(args.getInt(KEY_IMAGE));
            layout.addView(image);
        }
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        // With no arguments the text view is still added, but it is empty.
        text.setText(args != null ? args.getCharSequence(KEY_TEXT) : null);
        layout.addView(text);
        return layout;
    }
}
