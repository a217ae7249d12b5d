/*
 * A hidden white panel with a title row, a close button and two rows of paired pill options: face
 * count (single or duet) and face style (grey or colour). show reads the saved values from
 * FaceObjImg, paints the selection and makes the panel visible. A tap on an option changes only
 * its own row, saves both values, logs an event and then calls the listener with the old and new
 * pairs. hide undoes show: it restores the host fragment's candidates and tells a
 * NewFloatWindowActivity host. Call show before hide, because hide uses the host references that
 * show stores.
 */
package com.duowan.bi.floatwindow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.floatwindow.FloatWinFaceMixFragment;
import com.duowan.bi.floatwindow.NewFloatWindowActivity;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;

/**
 * The settings of face mixing: how many faces go in a picture (one, or two: an "attacker" and a
 * "victim") and which face is used (the black-and-white face, or the colour one). A choice is
 * saved (FaceObjImg) and told to the listener at once, with the old and new values, so the
 * templates can be reloaded. Shown over the face mixing page; the close button (or the host's
 * back key, through hide) closes it.
 */
public class FloatWinFaceSettingLayout extends LinearLayout implements View.OnClickListener {

    /**
     * The host's hook for reloading content after a real change; it is not called when the tapped
     * option was already selected.
     */
    public interface OnFloatWinFaceSettingChangeListener {
        /**
         * @param faceModeOld / faceModeNew 1 one face, 2 two faces
         * @param styleOld    / styleNew 0 black-and-white face, 1 colour face
         */
        void onFaceSettingChange(int faceModeOld, int faceModeNew, int styleOld, int styleNew);
    }

    /**
     * The mode values match what FaceObjImg.getFaceIssued/setFaceIssued store, and the style
     * values match getFaceStyle/setFaceStyle.
     */
    public static final int FACE_MODE_SINGLE = 1;
    public static final int FACE_MODE_DUET = 2;
    public static final int FACE_STYLE_GRAY = 0;
    public static final int FACE_STYLE_COLOR = 1;

    private final TextView singleOption;
    private final TextView duetOption;
    private final TextView grayOption;
    private final TextView colorOption;
    private final ImageView closeButton;
    private OnFloatWinFaceSettingChangeListener settingChangeListener;
    /**
     * Stored by show and read by hide, so hide reaches the same host that opened the panel.
     */
    private Activity hostActivity;
    private FloatWinFaceMixFragment hostFragment;
    /**
     * Always one of the two mode constants, since show maps any stored value onto one of them and
     * onClick only assigns constants.
     */
    private int faceMode = FACE_MODE_SINGLE;
    private int faceStyle = FACE_STYLE_GRAY;

    public FloatWinFaceSettingLayout(Context context) {
        this(context, null);
    }

    public FloatWinFaceSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = ScreenUtil.dip2px(context, 15);
        setPadding(padding, ScreenUtil.dip2px(context, 8), padding, padding);
        // A clickable view consumes its touches, so taps on the panel's empty areas do not reach
        // the views underneath.
        setClickable(true);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("表情设置");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.parseColor("#333333"));
        // Weight 1 with zero width lets the title take all spare width, which pushes the close
        // button to the right edge.
        titleRow.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.fw_close_icon_selector);
        int closeSize = ScreenUtil.dip2px(context, 32);
        int closePadding = ScreenUtil.dip2px(context, 8);
        closeButton.setPadding(closePadding, closePadding, closePadding, closePadding);
        closeButton.setOnClickListener(this);
        titleRow.addView(closeButton, new LayoutParams(closeSize, closeSize));
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        singleOption = createOption(context, "单人表情");
        duetOption = createOption(context, "双人表情");
        addOptionRow(context, "人数", singleOption, duetOption);

        grayOption = createOption(context, "黑白头像");
        colorOption = createOption(context, "彩色头像");
        addOptionRow(context, "头像样式", grayOption, colorOption);

        // Starts hidden; nothing is painted as selected until show calls showSelection.
        setVisibility(GONE);
    }

    private TextView createOption(Context context, String text) {
        TextView option = new TextView(context);
        option.setText(text);
        option.setGravity(Gravity.CENTER);
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        option.setOnClickListener(this);
        return option;
    }

    /**
     * Adds two children to the panel: a grey label, then a row in which both options share the
     * width equally (weight 1 each), with a 10dp gap after the first.
     */
    private void addOptionRow(Context context, String label, TextView first, TextView second) {
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setTextColor(Color.parseColor("#999999"));
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = ScreenUtil.dip2px(context, 10);
        addView(labelView, labelParams);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        int height = ScreenUtil.dip2px(context, 34);
        LayoutParams firstParams = new LayoutParams(0, height, 1);
        firstParams.rightMargin = ScreenUtil.dip2px(context, 10);
        row.addView(first, firstParams);
        row.addView(second, new LayoutParams(0, height, 1));
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = ScreenUtil.dip2px(context, 6);
        addView(row, rowParams);
    }

    /**
     * A new drawable is built on every call. A 17dp corner radius on a 34dp-high option gives
     * fully round pill ends.
     */
    private void markOption(TextView option, boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ScreenUtil.dip2px(getContext(), 17));
        if (selected) {
            background.setColor(Color.parseColor("#FFD24D"));
            option.setTextColor(Color.parseColor("#333333"));
        } else {
            background.setColor(Color.parseColor("#F2F2F2"));
            option.setTextColor(Color.parseColor("#999999"));
        }
        option.setBackground(background);
    }

    /**
     * Exactly one option per row is marked, because each field holds one of its two constants.
     */
    private void showSelection() {
        markOption(singleOption, faceMode == FACE_MODE_SINGLE);
        markOption(duetOption, faceMode == FACE_MODE_DUET);
        markOption(grayOption, faceStyle == FACE_STYLE_GRAY);
        markOption(colorOption, faceStyle == FACE_STYLE_COLOR);
    }

    public void setSettingChangeListener(OnFloatWinFaceSettingChangeListener listener) {
        this.settingChangeListener = listener;
    }

    /**
     * The float window's own close button is hidden where the host has its own.
     */
    public void setCloseBtnVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    /**
     * Shows the saved settings.
     *
     * @param fragment the face mixing page of the float window, whose face candidates are hidden
     *                 while the settings are open; null elsewhere
     */
    public void show(Activity activity, FloatWinFaceMixFragment fragment) {
        this.hostActivity = activity;
        this.hostFragment = fragment;
        // Any stored value other than duet counts as single; for example, a stored 0 or 3 shows
        // "单人表情". Likewise, only a stored colour value shows "彩色头像".
        faceMode = FaceObjImg.getFaceIssued() == FACE_MODE_DUET ? FACE_MODE_DUET : FACE_MODE_SINGLE;
        faceStyle = FaceObjImg.getFaceStyle() == FACE_STYLE_COLOR ? FACE_STYLE_COLOR : FACE_STYLE_GRAY;
        showSelection();
        setVisibility(VISIBLE);
        if (activity instanceof NewFloatWindowActivity) {
            // No previews of the pictures behind while the settings cover them.
            ((NewFloatWindowActivity) activity).onFaceSelectLayoutShow();
        }
    }

    public void hide() {
        // A second hide, or a hide before any show, does nothing, so the host is never told twice.
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        // Null when the panel was shown outside the face mixing page; in that case there are no
        // candidates to restore.
        if (hostFragment != null) {
            hostFragment.setCandidateVisible(true);
        }
        if (hostActivity instanceof NewFloatWindowActivity) {
            ((NewFloatWindowActivity) hostActivity).onFaceSelectLayoutHide();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // The close button only hides the panel; it saves nothing and fires no event.
        if (v == closeButton) {
            hide();
            return;
        }
        // Starts from the current pair, so a tap changes only the row it belongs to; a view not
        // matched below keeps both values.
        int newMode = faceMode;
        int newStyle = faceStyle;
        if (v == singleOption) {
            newMode = FACE_MODE_SINGLE;
        } else if (v == duetOption) {
            newMode = FACE_MODE_DUET;
        } else if (v == grayOption) {
            newStyle = FACE_STYLE_GRAY;
        } else if (v == colorOption) {
            newStyle = FACE_STYLE_COLOR;
        }
        // Re-tapping the selected option returns here, with no save, no event and no callback.
        if (newMode == faceMode && newStyle == faceStyle) {
            return;
        }
        int oldMode = faceMode;
        int oldStyle = faceStyle;
        faceMode = newMode;
        faceStyle = newStyle;
        // Both values are saved before the listener runs, so a listener that reads FaceObjImg sees
        // the new choice.
        FaceObjImg.setFaceIssued(newMode);
        FaceObjImg.setFaceStyle(newStyle);
        showSelection();
        // The event label joins the count and the style; for example, choosing duet while colour
        // is set logs "双人彩色".
        StatisticsUtil2.onEvent("FWFaceSettingChange", (newMode == FACE_MODE_DUET ? "双人" : "单人") + (newStyle == FACE_STYLE_COLOR ? "彩色" : "黑白"));
        if (settingChangeListener != null) {
            // For example, switching single to duet with grey kept gives (1, 2, 0, 0).
            settingChangeListener.onFaceSettingChange(oldMode, newMode, oldStyle, newStyle);
        }
    }
}
