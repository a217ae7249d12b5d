/*
 * An activity that builds no views, since initViews returns false, and reports page id 0.
 */
package com.duowan.bi.doutu;

import com.duowan.bi.BaseActivity;

public class FaceDetectResultActivity extends BaseActivity {
    @Override
    public boolean initViews() {
        return false;
    }

    @Override
    public int getPageId() {
        return 0;
    }
}
