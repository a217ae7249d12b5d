/*
 * Checks that the float-window setting switch drives FloatWindowService. Turning it on sends an
 * ACTION_START intent and stores the preference; the service, built from that intent, adds the
 * ball view to the window manager once QQ is the foreground app and drawing over apps is allowed;
 * turning it off sends ACTION_STOP, which takes the ball away. Foreground detection is fed through
 * ShadowUsageStatsManager events and the overlay permission through ShadowSettings. The second
 * test builds the main screen with the setting off and drains every recorded service start to be
 * sure none targets FloatWindowService.
 */
package com.duowan.bi.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.me.FloatWinSettingActivity;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float window follows its setting: on, the service starts and shows its ball over QQ; off, nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    @Test
    public void settingOnStartsTheServiceWhichShowsTheBallOverQq() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FloatWinSettingActivity settings = Robolectric.buildActivity(FloatWinSettingActivity.class).setup().get();
        CompoundButton enable = settings.findViewById(R.id.fw_enable_switch);
        // Forced off and the recorded starts cleared first, so the next started service can only
        // come from the off-to-on change.
        enable.setChecked(false);
        shadowOf(app).clearStartedServices();

        enable.setChecked(true);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.ACTION_START, started.getAction());
        // Read with a default of false, so true shows the switch wrote the preference.
        assertTrue(PrefUtil.getBoolean(R.string.pref_key_float_win_enable, false));

        // QQ comes to the front; the app may draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // A MOVE_TO_FOREGROUND event for QQ's package, stamped with the current time, so a lookup
        // of recent usage finds QQ in front.
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.tencent.mobileqq").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // The service is built from the very intent the switch sent, then given one start command
        // with startId 1.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View ball = null;
        // Polls up to 1000 times, 20 ms apart (about 20 seconds), idling the main looper each
        // round, because the ball is not there right after startCommand.
        for (int i = 0; i < 1000 && ball == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // The shadow window manager lists every view added to it, which is where the ball
            // appears.
            ball = findBall(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        }
        assertTrue(ball instanceof TextView);

        // Off again: the stop reaches the service, which takes the ball away.
        enable.setChecked(false);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.ACTION_STOP, stop.getAction());
        // The switch's stop intent is handed to the running service as a second start command with
        // startId 2, as the system would deliver it.
        service.withIntent(stop).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findBall(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()));
        service.destroy();
    }

    @Test
    public void withTheSettingOffTheMainScreenStartsNoService() {
        // Both flags are written true before the main screen is built, so it starts with them
        // already set.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        PrefUtil.putBoolean(R.string.pref_key_open_dt_float_win_tips_b, true);
        FloatWindowManager.instance.setEnable(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();

        // setup runs the main screen through create, start and resume, where any service start
        // would be recorded.
        Robolectric.buildActivity(BiMainActivity.class).setup();

        // Drains every recorded service start, not only the first.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Implicit intents pass; the intent's text is the failure message, naming the one that
            // targeted the service.
            assertTrue(i.toString(), i.getComponent() == null || !FloatWindowService.class.getName().equals(i.getComponent().getClassName()));
        }
        // Turns the setting back on for later tests.
        FloatWindowManager.instance.setEnable(true);
    }

    /**
     * Returns the first TextView whose text equals "斗图", or null; contentEquals compares
     * characters, so styled text still matches.
     */
    private static View findBall(List<View> views) {
        for (View v : views) {
            if (v instanceof TextView && "斗图".contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }
}
