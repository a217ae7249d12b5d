/*
 * Connects the speed selector bar to recording. Each selection updates recordModel, passes the
 * speed values to recordApi and forwards the game index to RecordGameComponent. When the view is
 * created, the bar is shown or hidden from a stored preference that defaults to off, and it is set
 * to recordModel.mSpeedMode. The bar is hidden before recording starts when a game expression is
 * in use. It is reset to mode 2 when the record home screen is shown.
 */
package com.bi.minivideo.main.camera.record.component.speedbar;

import android.view.View;

import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent;
import com.bi.minivideo.main.camera.record.speedbar.SpeedSelectorBar;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.pref.CommonPref;

import java.util.ArrayList;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.KLog;

public class SpeedBarComponent extends RecordComponent {

    private SpeedSelectorBar speedBar;
    private SpeedSelectorBar.OnSpeedChange speedChangeListener = new SpeedSelectorBar.OnSpeedChange() {
        @Override
        public void onSpeedChange(int speedMode, boolean showTip, String label, float speed, float vesdkSpeedLevel, int gameIndex) {
            // The callback can arrive when recordApi is already null, and the log message links
            // that to destroy. It returns before touching recordModel.
            if (recordApi == null) {
                KLog.e("SpeedBar", "may invoke after destroy");
                return;
            }

            if (showTip) {
                // The toast appears only when a tip is requested, the mode really changes and a
                // label exists. The comparison must run before mSpeedMode is overwritten below.
                if (recordModel.mSpeedMode != speedMode && label != null) {
                    ToastUtil.show(String.format(activity.getString(R.string.speed_change_tip), label));
                }
            }

            recordModel.mSpeedMode = speedMode;
            // Two separate values are sent: vesdkSpeedLevel sets the record speed and speed sets
            // the playback speed value, which is also kept in recordModel.
            recordApi.setRecordSpeed(vesdkSpeedLevel);
            recordApi.updateSpeed(speed);
            //更新record model的信息
            recordModel.mSpeed = speed;

            // The game component is looked up by name each time and may be absent, in which case
            // the game index is dropped.
            if (getGameComponent() != null) {
                getGameComponent().onExpressionSelected(gameIndex);
            }
        }
    };

    @Override
    public String getComponentName() {
        return "SpeedBarComponent";
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        speedBar = rootView.findViewById(R.id.speedBar);
        // The listener is attached before initSpeedBar, so any callback that setSpeedMode raises
        // during init already reaches recordModel.
        speedBar.setOnSpeedChange(speedChangeListener);
        initSpeedBar();
    }

    private RecordGameComponent getGameComponent() {
        return (RecordGameComponent) componentManager.getComponent("RecordGameComponent");
    }

    private void initSpeedBar() {
        recordModel.isSpeedOn = CommonPref.instance().getBoolean("pref_camera_speed_state", false);

        if (recordModel.isSpeedOn) {
            showSpeedBar();
        } else {
            hideSpeedBar();
        }

        setSpeedMode(recordModel.mSpeedMode);
    }

    public void enableSpeedBar() {
        speedBar.enable();
    }

    public void disableSpeedBar() {
        speedBar.disable();
    }

    public void resetSpeedBar() {
        speedBar.reset();
    }

    public void hideSpeedBar() {
        speedBar.setVisibility(View.INVISIBLE);
    }

    public void showSpeedBar() {
        speedBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreStartRecord() {
        super.onPreStartRecord();
        if (Axis.INSTANCE.getService(IExpressionCore.class).isUsingGameExpression()) {
            hideSpeedBar();
        }
    }

    @Override
    public void onRestore() {
        setSpeedMode(recordModel.mSpeedMode);
    }

    @Override
    public void showRecordHomeFragment() {
        setSpeedMode(2);
    }

    public void setSpeedMode(int mode) {
        speedBar.setSpeedMode(mode);
    }

    public void setSpeedOptions(ArrayList<Integer> speedOptions) {
        speedBar.setSpeedOptions(speedOptions);
    }

}
