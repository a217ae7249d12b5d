/*
 * Shows the business cooperation page from a fixed layout under a fixed title.
 */
package com.duowan.bi;

public class BusinessCooperationActivity extends BaseActivity {
    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.business_cooperation_activity);
        setTitleText("商务合作");
        return true;
    }
}
