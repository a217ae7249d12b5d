package com.duowan.bi.tool;

import android.app.Activity;

import com.duowan.bi.entity.MaterialItem;

/**
 * Unlocks a material with a Vungle rewarded video. No Vungle player is built into this app, so
 * the rewarded video of the Toutiao network stands in: the same unlock follows a watched video.
 */
public class VungleADLockHelper {
    private static final VungleADLockHelper INSTANCE = new VungleADLockHelper();

    private VungleADLockHelper() {
    }

    public static VungleADLockHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Readies a video for the material, to be shown on the next playAd.
     */
    public void loadAd(Activity activity, MaterialItem material) {
        TTADLockHelper.getInstance2().loadRewardAd(activity, false, material);
    }

    /**
     * Shows the video; watching it to the end unlocks the material.
     */
    public void playAd(Activity activity, MaterialItem material) {
        TTADLockHelper.getInstance2().loadRewardAd(activity, true, material);
    }
}
