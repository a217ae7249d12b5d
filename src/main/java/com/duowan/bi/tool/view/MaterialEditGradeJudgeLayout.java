/*
 * Covers its parent with a dimmed layer holding a centred white card. The card says the level is
 * too low, names the needed level and offers an upgrade button. The needed level is filled in by
 * setGradeUpgradeDesc. Any handled tap closes the layer: the upgrade button first opens the
 * current user's level page, while a tap on the dim area only hides it.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageViewerLauncher;

/**
 * Lies over a material whose level the user has not reached: it names the level needed ("装B达人-5",
 * say) and leads to how levels are earned. A tap outside the card closes it.
 */
public class MaterialEditGradeJudgeLayout extends FrameLayout implements View.OnClickListener {
    private final TextView descView;
    private final TextView upgradeButton;

    public MaterialEditGradeJudgeLayout(Context context) {
        this(context, null);
    }

    public MaterialEditGradeJudgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        // Clickable so the dim layer takes every touch and nothing beneath the overlay reacts
        // while it shows.
        setClickable(true);
        setOnClickListener(this);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackgroundColor(0xffffffff);
        // The card is clickable but has no listener, so a tap on its body is consumed there. It
        // reaches neither the layer's close handler nor anything below.
        card.setClickable(true);
        int pad = (int) (16 * density);
        card.setPadding(pad, pad, pad, pad);
        // 280 dp wide, centred in the overlay.
        addView(card, new LayoutParams((int) (280 * density), LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView title = new TextView(context);
        title.setText("等级不够哦");
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        card.addView(title);

        descView = new TextView(context);
        descView.setTextColor(0xff666666);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = (int) (8 * density);
        card.addView(descView, descParams);

        upgradeButton = new TextView(context);
        upgradeButton.setText("去升级");
        upgradeButton.setGravity(Gravity.CENTER);
        upgradeButton.setTextColor(0xff333333);
        upgradeButton.setBackgroundColor(0xffffd24d);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density));
        buttonParams.topMargin = (int) (12 * density);
        card.addView(upgradeButton, buttonParams);
        upgradeButton.setOnClickListener(this);
    }

    /**
     * @param levelDesc the level the material asks for
     */
    public void setGradeUpgradeDesc(String levelDesc) {
        // For "装B达人-5" this reads "达到「装B达人-5」才能使用这个素材". Being string concatenation, a null
        // argument shows "null" between the brackets.
        descView.setText("达到「" + levelDesc + "」才能使用这个素材");
    }

    @Override
    public void onClick(View v) {
        // The layer and the upgrade button share this listener. Only the button opens the level
        // page, and both paths go on to hide the layer.
        if (v == upgradeButton) {
            ImageViewerLauncher.gotoUserLevel(getContext(), CommonUtils.getUserId());
        }
        setVisibility(GONE);
    }
}
