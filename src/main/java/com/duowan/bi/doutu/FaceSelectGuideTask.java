/*
 * Shows the first step of the guide mask on `guideLayout`, which must be set before `run`;
 * positions and sizes are given in dp.
 */
package com.duowan.bi.doutu;

import com.duowan.bi.view.DensityUtil2;

class FaceSelectGuideTask implements Runnable{

    FaceSelectGuideLayout guideLayout;
    @Override
    public void run() {
        final int[] tipPosition = {DensityUtil2.dip2px(81.0f), DensityUtil2.dip2px(15.0f)};
        guideLayout.maskView.showStepOne(tipPosition, DensityUtil2.dip2px(70.0f), DensityUtil2.dip2px(53.0f));
    }
}
