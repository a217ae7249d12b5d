/*
 * Shows a status overlay made of an icon and a message inflated from one layout, and shows or
 * hides it by switching the whole layout between VISIBLE and GONE. showMsg and showMsgDelayed set
 * the text through setMsg and make the layout visible. showMsgDelayed can also post a call to
 * hide. An animated icon is started on show and stopped in hide, so it has to be set through
 * setIconResource or setIsAnimIcon before a message is shown.
 */
package com.duowan.bi.view.statuslayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.ScreenUtil;

/**
 * 通用的顶部只出现状态提示语的控件，不占空间，径直覆盖要呈现的内容
 */
public class BiCommStatusLayout extends RelativeLayout {
    private ImageView statusIcon;
    private TextView statusMsg;

    /**
     * Cast from the icon's current drawable; hide stops it whenever it is running, even after
     * animIcon has been turned off.
     */
    private AnimationDrawable animDrawable;
    private boolean animIcon = false;

    public BiCommStatusLayout(Context context) {
        this(context, null);
    }

    public BiCommStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.bi_comm_status_layout, this);
        statusIcon = findViewById(R.id.status_icon);
        statusMsg = findViewById(R.id.status_msg);
    }

    public void setLayoutClickable(boolean clickable){
        setClickable(clickable);
    }

    /**
     * 呈现状态消息,长期显示(需要手工隐藏)
     */
    public void showMsg(String msg) {
        // A delay of -1 posts nothing, because showMsgDelayed only schedules hide for delays above
        // zero.
        showMsgDelayed(msg, -1);
    }

    /**
     * 呈现状态消息，delayMills毫秒后 隐藏掉
     *
     * @param delayMills 毫秒
     */
    public void showMsgDelayed(String msg, int delayMills) {
        // The animation is started only when it is not already running, so repeated calls do not
        // restart it.
        if (animIcon && this.animDrawable != null && !this.animDrawable.isRunning()) {
            this.animDrawable.start();
        }
        setMsg(msg);
        setVisibility(VISIBLE);
        // Zero or negative delays leave the layout visible until hide is called.
        if (delayMills > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, delayMills);
        }
    }

    /**
     * 将禁止控件隐藏掉
     */
    public void hide() {
        if (this.animDrawable != null && this.animDrawable.isRunning()) {
            this.animDrawable.stop();
        }
        setVisibility(GONE);
    }

    /**
     * 设置图标资源
     */
    public void setIconResource(int RInt, boolean isAnim) {
        statusIcon.setImageResource(RInt);
        this.animIcon = isAnim;
        if (isAnim) {
            // The cast throws ClassCastException if the resource is not an AnimationDrawable.
            animDrawable = (AnimationDrawable) statusIcon.getDrawable();
        }
    }

    public void setStatusIcon(int RInt) {
        setIconResource(RInt, false);
    }

    public void setIsAnimIcon(boolean isAnim) {
        this.animIcon = isAnim;
        // The cast runs even when isAnim is false, so the icon's drawable must be an
        // AnimationDrawable or null.
        animDrawable = (AnimationDrawable) statusIcon.getDrawable();
    }

    /**
     * 设置状态消息
     */
    public void setMsg(String msg) {
        statusMsg.setText(msg);

        // A null or empty message clears the text but keeps the previous size, gravity and
        // padding.
        if (!TextUtils.isEmpty(msg)) {
            // A message with a line break is centred at 13sp with no padding, while a single line
            // is 15sp, centred horizontally and pushed down by 12dp.
            if (msg.contains("\n")) {
                statusMsg.setTextSize(13);
                statusMsg.setGravity(Gravity.CENTER);
                statusMsg.setPadding(0, 0, 0, 0);
            } else {
                statusMsg.setTextSize(15);
                statusMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                int paddingTop = ScreenUtil.dp2px(getContext(), 12F);
                statusMsg.setPadding(0, paddingTop, 0, 0);
            }
        }
    }
}
