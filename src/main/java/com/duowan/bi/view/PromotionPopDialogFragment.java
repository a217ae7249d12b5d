/*
 * Shows a promotion picture in a dialog fragment, with a close mark at the top end. The arguments
 * bundle supplies the image url and the link. onCreateDialog makes the window background
 * transparent, and onCreateView builds the views in code. A tap on the picture opens the link,
 * when there is one, and then dismisses; the close mark only dismisses.
 */
package com.duowan.bi.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A promotion over the main screen: its picture (argument "arg_promotion_img_url") opens its link
 * ("arg_action_url"); a close button dismisses it.
 */
public class PromotionPopDialogFragment extends DialogFragment {

    public void showDialog(FragmentActivity activity, String tag) {
        // A null activity, or one that is finishing, shows nothing.
        if (activity != null && !activity.isFinishing()) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window background, so only the picture and the close mark show, not
            // the dialog's own frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, so both urls read as null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String imageUrl = args.getString("arg_promotion_img_url");
        final String actionUrl = args.getString("arg_action_url");
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A 300dp square, e.g. 900px at density 3.
        int size = (int) (300 * getResources().getDisplayMetrics().density);
        SimpleDraweeView image = new SimpleDraweeView(inflater.getContext());
        root.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        ImageSelectorUtil.loadImage(image, imageUrl);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty link the tap only dismisses.
                if (!TextUtils.isEmpty(actionUrl)) {
                    ImageViewerLauncher.openUrl(v.getContext(), actionUrl);
                }
                // Allows the dismiss even after the activity has saved its state, where a plain
                // dismiss would throw IllegalStateException.
                dismissAllowingStateLoss();
            }
        });
        TextView close = new TextView(inflater.getContext());
        close.setText("✕");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        // Added after the picture, so it is drawn above it.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return root;
    }
}
