/*
 * Keeps a mini floating ball in step with the foreground app by polling about once a second while
 * the service is started and the screen is on. On SDK levels above 18, a Timer thread posts
 * message 0 to the handler, which runs checkTopApp on the handler's thread. On older levels, a
 * repeating AlarmManager alarm restarts this service with ACTION_CHECK_TOP_APP instead. Start,
 * stop and switch actions arrive through onStartCommand, and the screen receiver pauses and
 * resumes polling. The three enable flags are persisted with PrefUtil and reloaded in onCreate.
 */
package com.duowan.bi.floatwindow;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.duowan.bi.BiApplication;
import com.duowan.bi.R;
import com.duowan.bi.utils.TopAppUtil;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    /**
     * These initializers are overwritten in onCreate, where the QQ and WX flags fall back to
     * false, not true, when no preference is stored.
     */
    private boolean qqEnabled = true;
    private boolean wxEnabled = true;
    private boolean allEnabled = true;
    private ScreenStateReceiver screenReceiver;
    private boolean timerRunning = false;
    private Timer timer;
    private TimerTask timerTask;
    private PendingIntent alarmIntent;
    /**
     * Built without a Looper argument, so it is tied to the thread that constructs the service.
     * Message 0 runs a check and message 1 stops the timer, so the Timer thread only hands work
     * over and never touches the fields itself.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                checkTopApp();
            } else if (msg.what == 1) {
                cancelTimer();
            }
        }

    };

    /**
     * Also clears timerRunning, so the next scheduleTimer builds a fresh Timer rather than only
     * triggering a single check.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerRunning = false;
    }

    /**
     * 屏幕点亮 & 熄灭的广播接收器
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on resumes polling by whichever mechanism the SDK level selects, and screen
            // off stops it. On the timer path the stop is sent as message 1, so it runs on the
            // handler thread.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (isSdkSupported()) {
                    scheduleTimer();
                } else {
                    scheduleAlarm(FloatWindowService.this, ONE_SECOND);
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (isSdkSupported()) {
                    handler.sendEmptyMessage(1);
                } else {
                    cancelAlarm(FloatWindowService.this);
                }
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
        // is registered here and unregistered in onDestroy.
        registerReceiver(screenReceiver, filter);

        allEnabled = PrefUtil.getBoolean(R.string.pref_key_fw_enable_all, true);
        qqEnabled = PrefUtil.getBoolean(R.string.pref_key_fw_enable_qq, false);
        wxEnabled = PrefUtil.getBoolean(R.string.pref_key_fw_enable_wx, false);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
        }
        // Both the timer and the alarm are cleared whatever the SDK level, and pending handler
        // messages are dropped so no check runs after destruction.
        cancelTimer();
        cancelAlarm(this);
        handler.removeCallbacksAndMessages(null);
        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY below lets the system recreate the service with a null intent; in that case
        // nothing is scheduled until another action arrives.
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_CHECK_TOP_APP.equals(action)) {
                checkTopApp();
            } else if (ACTION_START.equals(action)) {
                startMonitor();
            } else if (ACTION_STOP.equals(action)) {
                stopMonitor();
            } else {
                // Any action not matched above, unknown ones included, ends up here and so also
                // starts monitoring.
                handleSwitchAction(action);
            }
        }
        return Service.START_STICKY;
    }

    public static final String ACTION_CHECK_TOP_APP = "com.duowan.bi.fw.action_check_top_app";
    public static final String ACTION_START = "com.duowan.bi.fw.action_start";
    public static final String ACTION_STOP = "com.duowan.bi.fw.action_stop";
    public static final String ACTION_SWITCH_QQ_ON = "com.duowan.bi.fw.action_switch_qq_on";
    public static final String ACTION_SWITCH_QQ_OFF = "com.duowan.bi.fw.action_switch_qq_off";
    public static final String ACTION_SWITCH_WX_ON = "com.duowan.bi.fw.action_switch_wx_on";
    public static final String ACTION_SWITCH_WX_OFF = "com.duowan.bi.fw.action_switch_wx_off";
    public static final String ACTION_SWITCH_ALL_ON = "com.duowan.bi.fw.action_switch_all_on";
    public static final String ACTION_SWITCH_ALL_OFF = "com.duowan.bi.fw.action_switch_all_off";

    /**
     * 启动悬浮窗
     */
    public static void startFloatWindow(Context context) {
        final Intent startIntent = new Intent(context, FloatWindowService.class);
        startIntent.setAction(ACTION_START);
        context.startService(startIntent);
    }

    /**
     * Guards startMonitor so that repeated ACTION_START or switch intents do not schedule a second
     * timer or alarm; it is reset in stopMonitor and onDestroy.
     */
    private boolean started = false; // 用于标志已开启，避免重复开启

    private static final int ONE_SECOND = 1000;

    private void startMonitor() {
        final int sdk = Build.VERSION.SDK_INT;
        if (!started) {
            if (isSdkSupported()) {
                scheduleTimer();
            } else {
                scheduleAlarm(this, ONE_SECOND);
            }
            started = true;
        }
    }

    /**
     * 停止悬浮窗
     */
    public static void stopFloatWindow(Context context) {
        final Intent stopIntent = new Intent(context, FloatWindowService.class);
        stopIntent.setAction(FloatWindowService.ACTION_STOP);
        context.startService(stopIntent);
    }

    private void stopMonitor() {
        if (isSdkSupported()) {
            cancelTimer();
        } else {
            cancelAlarm(this);
        }
        // Ends foreground state and the service itself. The ball is hidden explicitly because
        // cancelling polling alone leaves it on screen.
        stopForeground(true);
        stopSelf();
        started = false;

        FloatWinMiniBallManager.instance.hideMiniBall(this);
    }

    private void handleSwitchAction(String action) {
        // 确保监听持续开启
        startMonitor();

        // 根据用户的选择更新开关状态
        if (ACTION_SWITCH_QQ_ON.equals(action)) {
            PrefUtil.putBoolean(R.string.pref_key_fw_enable_qq, true);
            qqEnabled = true;
        } else if (ACTION_SWITCH_QQ_OFF.equals(action)) {
            PrefUtil.putBoolean(R.string.pref_key_fw_enable_qq, false);
            qqEnabled = false;
        } else if (ACTION_SWITCH_WX_ON.equals(action)) {
            PrefUtil.putBoolean(R.string.pref_key_fw_enable_wx, true);
            wxEnabled = true;
        } else if (ACTION_SWITCH_WX_OFF.equals(action)) {
            PrefUtil.putBoolean(R.string.pref_key_fw_enable_wx, false);
            wxEnabled = false;
        } else if (ACTION_SWITCH_ALL_ON.equals(action)) {
            PrefUtil.putBoolean(R.string.pref_key_fw_enable_all, true);
            allEnabled = true;
        } else if (ACTION_SWITCH_ALL_OFF.equals(action)) {
            PrefUtil.putBoolean(R.string.pref_key_fw_enable_all, false);
            allEnabled = false;
        }
    }
    /**
     * Above 18 means API 19 and later use the Timer path, while 18 and below use AlarmManager.
     */
    private boolean isSdkSupported() {
        final int sdk = Build.VERSION.SDK_INT;
        return sdk > 18;
    }

    private void scheduleTimer() {
        // A second call while the timer runs only posts an immediate check, so ACTION_START or
        // screen-on never stacks timers.
        if (timerRunning) {
            handler.sendEmptyMessage(0);
            return;
        }
        if (null != timer && null != timerTask) {
            // TimerTask.cancel returns false when the task can no longer be stopped that way, so
            // the whole old Timer is cancelled instead to end its thread.
            if (!timerTask.cancel()) {
                timer.cancel(); // must do
            }
        }
        // A non-daemon timer thread. The task fires at once and then every 1000 ms, and it only
        // posts message 0, so checkTopApp itself runs on the handler thread.
        timer = new Timer(false);
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }

        };
        timerRunning = true;
        timer.schedule(timerTask, /* delay */0L, 1000L);
    }

    private void cancelAlarm(Context context) {
        if (alarmIntent != null) {
            final AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarm.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    private void scheduleAlarm(Context context, long delay) {
        final AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // The PendingIntent is built once and reused so that cancelAlarm cancels exactly this
        // alarm. ELAPSED_REALTIME does not wake the device; the first firing is now, repeating
        // every delay ms (1000 via ONE_SECOND).
        if (null == alarmIntent) {
            final Intent intent = new Intent(context, FloatWindowService.class);
            intent.setAction(ACTION_CHECK_TOP_APP);
            alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                delay,
                alarmIntent);
    }

    private void checkTopApp() {
        // Width greater than height is treated as landscape, where the ball is always hidden and
        // no other check is made.
        if(BiApplication.getInstance().getResources().getDisplayMetrics().widthPixels > BiApplication.getInstance().getResources().getDisplayMetrics().heightPixels){
            FloatWinMiniBallManager.instance.hideMiniBall(this);

            return;
        }

        int type = getTopAppType(this);
        // Only 0, 1 and 2 continue, and getTopAppType returns nothing else.
        if (type != 0 && type != 1 && type != 2 ) {
            return;
        }

        // 总开关要放在其他开关之前判断，确保能最高优先级(抢断)，并正确显示浮窗
        if (allEnabled) {
            // With the master switch on, the ball is shown for any of the three types, type 0
            // included.
            FloatWinMiniBallManager.instance.showMiniBall(this, type);
            return;
        }

        // With the master switch off, type 2 needs the QQ flag and type 1 needs the WX flag.
        // Everything else falls through to hiding the ball.
        if (qqEnabled && type == 2) {
            FloatWinMiniBallManager.instance.showMiniBall(this, type);
            return;
        }

        if (wxEnabled && type == 1) {
            FloatWinMiniBallManager.instance.showMiniBall(this, type);
            return;
        }

        FloatWinMiniBallManager.instance.hideMiniBall(this);
    }

    /**
     * 获取前台进程类型
     *
     * @param context {@link Context}
     * @return 0 表示不监听，1 表示微信，2 表示 QQ
     */
    private int getTopAppType(Context context) {
        // Matching checks whether the reported package name is contained in each constant string,
        // so the exact name or any substring of it qualifies. An empty or null name yields 0.
        String topApp = TopAppUtil.getTopPackageName(context);
        if (!TextUtils.isEmpty(topApp)) {
            if ("com.tencent.mobileqq".contains(topApp) || "com.tencent.qqlite".contains(topApp)) {
                return 2;
            } else if ("com.tencent.mm".contains(topApp)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 以空通知启动前台后立即停止自身
     */
    public static class FloatWinInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with a blank Notification under id -1001, then immediately
            // stops itself.
            startForeground(-1001, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

    }

}
