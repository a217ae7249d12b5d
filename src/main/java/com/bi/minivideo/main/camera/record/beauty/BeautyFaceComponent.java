/*
 * Bottom popup panel with four sliders for beauty, face, body and leg, each ranging from 0 to 100.
 * onCreateDialog sizes the window to full width and 273dp high, pinned to the bottom without
 * dimming. onCreateView inflates the layout and binds the sliders. A GuideShowEvent with isShow
 * set dismisses the panel while it is showing, and each dismissal posts BeautyPanelEvent(false)
 * before the normal dismiss handling runs.
 */
package com.bi.minivideo.main.camera.record.beauty;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bi.baseui.component.PopupComponent;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;
import com.bi.minivideo.main.event.BeautyPanelEvent;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * @Description: 美颜Component
 */
@Deprecated
public class BeautyFaceComponent extends PopupComponent {

    private SeekBar beautyProgress;
    private SeekBar faceProgress;
    private SeekBar bodyProgress;
    private SeekBar legProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate so that the dialog built later uses the
        // black no-title theme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the panel cancels it, which also ends in onDismiss and its
        // BeautyPanelEvent.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Clearing the dim flag leaves the content behind the panel undimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The height converts 273dp to pixels for the screen density; for example, 273dp is 819px
        // at density 3.0.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                (int) ResolutionUtils.convertDpToPixel(273, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params in the XML are not applied; the
        // window size comes from onCreateDialog instead.
        View view = inflater.inflate(R.layout.fragment_beauty_layout, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (getDialog() == null) {
            onGetLayoutInflater(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener fires after the next layout pass and then removes itself, so onLayoutReady
        // runs once per resume rather than on every layout.
        beautyProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutReady();
                beautyProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void bindViews(View view) {
        beautyProgress = (SeekBar) view.findViewById(R.id.video_beautyface_progress);
        faceProgress = (SeekBar) view.findViewById(R.id.video_face_progress);
        bodyProgress = (SeekBar) view.findViewById(R.id.video_body_progress);
        legProgress = (SeekBar) view.findViewById(R.id.video_leg_progress);
        TextView beautyProgressText = (TextView) view.findViewById(R.id.tv_beauty_progress_text);
        TextView faceProgressText = (TextView) view.findViewById(R.id.tv_face_progress_text);
        TextView bodyProgressText = (TextView) view.findViewById(R.id.tv_body_progress_text);
        TextView legProgressText = (TextView) view.findViewById(R.id.tv_leg_progress_text);


        // All four sliders share the same 0 to 100 range.
        beautyProgress.setMax(100);
        faceProgress.setMax(100);
        bodyProgress.setMax(100);
        legProgress.setMax(100);

        // onLayoutReady runs here right after binding and again from the one-shot layout listener
        // in onResume; its body is empty.
        onLayoutReady();
    }

    @MessageBinding
    public void onGuideShow(GuideShowEvent show) {
        MLog.debug("BeautyFaceComponent","onGuideShow:" + (show == null ? "null event":"isShow：" + show.isShow));
        // Dismisses only when the event is non-null, isShow is set and the panel is showing.
        // dismissAllowingStateLoss does not throw when instance state has already been saved.
        if (show != null && show.isShow && isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    public void onLayoutReady() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posted before super.onDismiss, so receivers learn of the close whether it came from an
        // outside touch or a guide event.
        Sly.Companion.postMessage(new BeautyPanelEvent(false));
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        // Drops the slider references so that the destroyed view tree is not held by this
        // component.
        beautyProgress = null;
        faceProgress = null;
        bodyProgress = null;
        legProgress = null;
        super.onDestroy();
    }
}
