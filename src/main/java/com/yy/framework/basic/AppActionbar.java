/*
 * Custom top bar that inflates its own layout into itself and exposes a left slot, two right
 * slots, a title area and a bottom divider. Every constructor ends in initViews, so all fields are
 * set once construction returns. Callers fill the right slots through the getters and show or hide
 * them with the visibility setters. The left slot is filled only by the icon setters, each of
 * which replaces whatever the slot held. BaseActivity finds this bar in its base layout and
 * configures it from its window flags.
 */
package com.yy.framework.basic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.yy.framework.R;

public class AppActionbar extends RelativeLayout {

    private RelativeLayout leftLayout;

    private RelativeLayout right1Layout;

    private RelativeLayout right2Layout;

    private TextView titleTv;

    private LinearLayout titleLayout;

    private View bottomLine;

    public AppActionbar(Context context) {
        this(context, null);
    }

    public AppActionbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to the bar, which is
        // why the findViewById calls below can reach them.
        inflate(getContext(), R.layout.widget_app_action_bar_layout, this);
        titleTv = findViewById(R.id.action_bar_title_tv);
        ImageView titleIv = findViewById(R.id.action_bar_title_iv);

        leftLayout = findViewById(R.id.action_bar_left_layout);
        right1Layout = findViewById(R.id.action_bar_right1_layout);
        right2Layout = findViewById(R.id.action_bar_right2_layout);

        titleLayout = findViewById(R.id.action_bar_title_layout);

        bottomLine = findViewById(R.id.action_bar_bottom_line);
    }

    public RelativeLayout getLeftLayout() {
        return leftLayout;
    }

    public RelativeLayout getRight1Layout() {
        return right1Layout;
    }

    public RelativeLayout getRight2Layout() {
        return right2Layout;
    }

    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public void setTitle(String title) {
        // A null title is turned into "" before it reaches setText.
        titleTv.setText(!TextUtils.isEmpty(title) ? title : "");
    }

    public void setTitle(@StringRes int res) {
        titleTv.setText(res);
    }

    /**
     * 设置左边按钮
     *
     * @param resId 图标
     */
    public void setLeftIcon(@DrawableRes int resId) {
        // Calling this again swaps the earlier icon for the new one instead of adding a second.
        leftLayout.removeAllViews();//只能有一个btn
        ImageView iv = createIconView(resId);
        leftLayout.addView(iv);
        // The click target is the whole slot, not only the icon. A BaseActivity host is closed
        // through closeActivity, so a subclass override of that method applies. Any other Activity
        // is simply finished, and a non-Activity context makes the click do nothing.
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).closeActivity();
                } else if (getContext() instanceof Activity) {
                    Activity activity = (Activity) AppActionbar.this.getContext();
                    activity.finish();
                }
            }
        });
    }

    public void setLeftIconWithListener(@DrawableRes int resId, OnClickListener listener) {
        leftLayout.removeAllViews();//只能有一个btn
        ImageView iv = createIconView(resId);
        leftLayout.addView(iv);
        // Replaces any earlier handler, including the closing one installed by setLeftIcon.
        leftLayout.setOnClickListener(listener);
    }

    /**
     * 设置右边第一个按钮是否显示.
     */
    public void setRight1Visibility(int visibility) {
        right1Layout.setVisibility(visibility);
    }

    /**
     * 设置右边第二个按钮是否显示.
     */
    public void setRight2Visibility(int visibility) {
        right2Layout.setVisibility(visibility);
    }

    public void setBottomLineVisible(boolean visibile) {
        bottomLine.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    public void setSubActionBar(boolean isSubActionBar) {
        // Only true changes anything: it installs the return icon with the same closing behaviour
        // as setLeftIcon, while false leaves the left slot as it is.
        if (isSubActionBar) {
            setLeftIconWithListener(R.drawable.actionbar_return_ic_selector, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).closeActivity();
                    } else if (getContext() instanceof Activity) {
                        Activity activity = (Activity) AppActionbar.this.getContext();
                        activity.finish();
                    }
                }
            });
        }
    }

    private ImageView createIconView(@DrawableRes int resId) {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(resId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centring keeps the icon in the middle of the slot's bounds, whatever size the layout
        // gives the slot.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iv.setLayoutParams(lp);
        return iv;
    }
}
