/*
 * Compound view that inflates the share layout into itself and turns taps on its three controls
 * into callbacks. The close icon calls the close listener. qqZoneView and wxCircleView call the
 * share listener with the code 1 or 2.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.dralavo.commonutil.util.Method;

public class ShareLayout extends RelativeLayout implements View.OnClickListener {

    private ImageView closeView;
    private TextView qqZoneView;
    private TextView wxCircleView;
    private View rootView;
    private Context context;
    private Method.Func1<Integer, Void> shareListener;
    private Method.Func<Void> closeListener;

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Views must be looked up before listeners are attached, or bindListeners would
        // dereference null fields.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        wxCircleView.setOnClickListener(this);
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so rootView is the ShareLayout itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_share, this);
        closeView = (ImageView) rootView.findViewById(R.id.iv_cancel);
        qqZoneView = (TextView) rootView.findViewById(R.id.tv_qq_zone);
        wxCircleView = (TextView) rootView.findViewById(R.id.tv_wx_circle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // A tap with no listener set is ignored.
                if (closeListener != null) {
                    closeListener.invoke();
                }

                break;
            case R.id.tv_qq_zone:
                if (shareListener != null) {
                    // Share code 1 stands for qqZoneView and code 2 for wxCircleView.
                    shareListener.invoke(1);
                }
                break;
            case R.id.tv_wx_circle:
                if (shareListener != null) {
                    shareListener.invoke(2);
                }
                break;
        }
    }

    /**
     * The callback receives 1 or 2 for the share view that was tapped, and its return value is
     * ignored.
     */
    public void setOnShareClickListener(Method.Func1<Integer, Void> onShareClickListener) {
        this.shareListener = onShareClickListener;
    }

    /**
     * Replaces any earlier close listener; passing null turns close taps into no-ops.
     */
    public void setonCloseListener(Method.Func<Void> oncloseListener) {
        this.closeListener = oncloseListener;
    }
}
