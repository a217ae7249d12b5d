/*
 * Drives a row of record-screen entries (shootText, magicVideoText, mvText with a red dot, and an
 * arrow) plus a guide label that can shake on a timer. setEntriesVisible sets visibility from its
 * two flags and two stored preferences: KEY_HIDE_MV_RED_DOT for the dot and HIDE_TIPS_KEY for the
 * guide. The shake runs on an RxJava interval held in disposables, which taps, hideGuide and
 * onDestroy clear. Taps report events and close the guide, and tapping mvText inside
 * RecordActivity opens local video and hides the red dot for good. Other components call
 * hideGuideIfForced, which closes the guide only when sEnableFlag is set.
 */
package com.bi.minivideo.main.camera.record.component.material;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.basesdk.app.AppContextHolder;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.pref.CommonPref;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import tv.athena.klog.api.KLog;

public class NewMaterialMvEntryComponent extends RecordComponent {
    private TextView shootText;
    private TextView magicVideoText;
    private TextView guideText;
    private TextView mvText;
    private ImageView redDot;
    private ImageView triangleArrow;

    //断然闪动的引导
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Bound to magicVideoText in initView. Taps within 1000 ms of the previous one are ignored;
     * otherwise the guide is closed and the timer stopped before the event is reported.
     */
    private void onShootTextClicked() {
        if (CommonUtils.isFastClick(1000)) {
            return;
        }
        KLog.info("NewMaterialMvEntryComponent", "jumpMaterialPage");
        hideGuide(false);
        disposables.clear();
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0032");
    }

    /**
     * Bound to mvText and only acts inside RecordActivity. The stored KEY_HIDE_MV_RED_DOT keeps
     * the dot hidden on every later setEntriesVisible call.
     */
    private void onMagicVideoTextClicked() {
        if (activity != null && activity instanceof RecordActivity) {
            if (CommonUtils.isFastClick(800)) {
                return;
            }
            redDot.setVisibility(View.INVISIBLE);
            ((RecordActivity) activity).openLocalVideo(true);
            CommonPref.instance().putBoolean("KEY_HIDE_MV_RED_DOT", true);
            HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0033");
            hideGuide(false);
            disposables.clear();
        }
    }

    /**
     * Has no debounce. Closing the guide stores HIDE_TIPS_KEY, so the guide stays hidden
     * afterwards.
     */
    private void onGuideTextClicked() {
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0035");
        hideGuide(false);
    }


    @Override
    public void initView(View view) {
        super.initView(view);
        shootText = view.findViewById(R.id.shoot_tv);
        magicVideoText = view.findViewById(R.id.magicvideo_txt);
        triangleArrow = view.findViewById(R.id.shape_triange);
        guideText = view.findViewById(R.id.txt_guide_magic);
        mvText = view.findViewById(R.id.mv_txt);
        redDot = view.findViewById(R.id.mv_red_dot);
        magicVideoText.setOnClickListener(v -> onShootTextClicked());
        guideText.setOnClickListener(v -> onGuideTextClicked());
        mvText.setOnClickListener(v -> onMagicVideoTextClicked());
        updateEntries();
    }

    public void hideEntries() {
        setEntriesVisible(false, false);
    }

    /**
     * Both branches pass false for usePreviousState, so magicVideoText becomes GONE and guideText
     * INVISIBLE whatever the stored tips flag says.
     */
    public void updateEntries() {
        if (recordModel.mBreakPoints > 0) {
            hideEntries();
        } else {
            setEntriesVisible(true, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消 循环动画任务
        disposables.clear();
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
    }

    @Override
    public void onResetCaptureUI() {
        updateEntries();
    }


    /**
     * visible chooses VISIBLE or INVISIBLE for the shared views. usePreviousState decides whether
     * magicVideoText follows that choice or becomes GONE, and, together with visible, whether the
     * guide may appear.
     */
    private void setEntriesVisible(boolean visible, boolean usePreviousState) {
        int endVisible = visible ? View.VISIBLE : View.INVISIBLE;
        shootText.setVisibility(endVisible);
        if (usePreviousState) {
            magicVideoText.setVisibility(endVisible);
        } else {
            magicVideoText.setVisibility(View.GONE);
        }
        triangleArrow.setVisibility(endVisible);
        mvText.setVisibility(endVisible);
        if (visible) {
            // Once the dot has been dismissed by tapping mvText, it is never shown again, even
            // when the entries are.
            boolean hideDotDone = CommonPref.instance().getBoolean("KEY_HIDE_MV_RED_DOT", false);
            if (hideDotDone) {
                redDot.setVisibility(View.INVISIBLE);
            } else {
                redDot.setVisibility(View.VISIBLE);
            }

        } else {
            redDot.setVisibility(View.INVISIBLE);
        }

        // Example: visible true, usePreviousState true and no stored HIDE_TIPS_KEY shows the guide
        // and starts its shake timer; any other combination hides the guide without touching the
        // timer.
        if (visible && usePreviousState) {
            boolean hideDone = CommonPref.instance().getBoolean(HIDE_TIPS_KEY, false);
            if (!hideDone) {
                guideText.setVisibility(View.VISIBLE);
                startRepeatAnimation(guideText);
            } else {
                guideText.setVisibility(View.INVISIBLE);
            }
        } else {
            guideText.setVisibility(View.INVISIBLE);
        }
    }

    private void playShakeAnimation(View v) {
        KLog.info("NewMaterialMvEntryComponent", "startAnimation== " + v);
        // The shake is skipped while the view is not visible, so timer ticks after the guide is
        // hidden play nothing.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            // Moves the view down by 7% of its own height and back again. Five repeats in reverse
            // mode make 6 runs of 350 ms, 2100 ms in all, and the view ends where it started.
            TranslateAnimation shake = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, .07f);
            shake.setRepeatCount(5);
            shake.setRepeatMode(Animation.REVERSE);
            shake.setDuration(350);
            v.startAnimation(shake);
        }
    }

    private void startRepeatAnimation(View toShake) {
        KLog.info("NewMaterialMvEntryComponent", "repeatAnimation " + toShake);
        // The first tick comes after 1000 ms and then every 6000 ms on the main thread, so shakes
        // start at 1 s, 7 s, 13 s and so on until disposables is cleared. Errors are only logged.
        disposables.add(Observable.interval(1000, 6000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    KLog.debug("NewMaterialMvEntryComponent", "repeatAnimation interval " + l);
                    playShakeAnimation(toShake);
                }, e -> {
                    KLog.error("NewMaterialMvEntryComponent", "repeatAnimation ", e);
                }));
    }

    /**
     * Without sEnableFlag this does nothing, so LocalVideoComponent's call closes the guide only
     * in that mode.
     */
    public void hideGuideIfForced() {
        if (VideoRecordConstants.sEnableFlag) {
            KLog.info("NewMaterialMvEntryComponent", "forceCloseGuide");
            hideGuide(true);
        }
    }
    private void hideGuide(boolean force) {
        // Acts only inside RecordActivity and only while the guide is visible. It stores
        // HIDE_TIPS_KEY so setEntriesVisible keeps the guide hidden later, and it stops the timer
        // before clearing the running animation so that no new shake starts.
        if (activity instanceof RecordActivity && guideText.getVisibility() == View.VISIBLE) {
            KLog.info("NewMaterialMvEntryComponent", "forceCloseGuide====");
            CommonPref.instance().putBoolean(HIDE_TIPS_KEY, true);
            disposables.clear();
            guideText.clearAnimation();
            guideText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getComponentName() {
        return "NewMaterialMvEntryComponent";
    }

    /**
     * Preference key for the guide's dismissed state; setEntriesVisible reads it and hideGuide
     * writes it.
     */
    public static final String HIDE_TIPS_KEY = "HIDE_MATERIALMV_ENTRY";
}
