package com.duowan.bi.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.duowan.bi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The close tips a long press on the ball opens: confirming turns the float window off and stops its service. */
@RunWith(RobolectricTestRunner.class)
public class FloatWinCloseTipsActivityTest {

    @After
    public void turnBackOn() {
        FloatWindowManager.instance.setEnable(true);
    }

    @Test
    public void confirmingTurnsTheFloatWindowOff() {
        Application app = RuntimeEnvironment.getApplication();
        FloatWindowManager.instance.setEnable(true);
        // The ball's long press starts it from the service's context.
        FloatWinCloseTipsActivity.start(app);
        FloatWinCloseTipsActivity tips = Robolectric.buildActivity(FloatWinCloseTipsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).clearStartedServices();

        tips.findViewById(R.id.btn_close_fw).performClick();

        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.ACTION_STOP, stop.getAction());
        assertTrue(!FloatWindowManager.instance.isEnable());
        assertTrue(tips.isFinishing());
    }
}
