/*
 * Guide screen that shows a fixed instruction image and a post button. Any click routed to onClick
 * closes the guide. A click on the post button first opens PostMomentActivity with source 0 and no
 * preset topic.
 */
package com.duowan.bi.biz.discovery;

import android.content.Intent;
import android.view.View;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * @Description: 技能POST指导
 */
public class PostTrickGuideActivity extends BaseActivity implements View.OnClickListener {
    private View postButton;
    private SimpleDraweeView guideImage;

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    public void bindListeners() {
        postButton.setOnClickListener(this);
    }

    @Override
    public boolean initViews() {
        // The guide image is a bundled drawable loaded into the image view through
        // ImageSelectorUtil.
        setContentView(R.layout.post_trick_guide_activity);

        postButton = findViewById(R.id.post_btn_tv);
        guideImage = findViewById(R.id.trick_guide_sdv);

        ImageSelectorUtil.displayResImage(guideImage, R.drawable.trick_guide_img);

        return true;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // 读取参数，结果未使用
            intent.getIntExtra("moment_list_type", 1);
            intent.getStringExtra("ext_input_et_desc");
            intent.getStringExtra("moment_list_type_name");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == postButton) {
            PostMomentActivity.launch(this, 0);
        }
        // finish runs for every click, so the guide also closes after the post page has been
        // launched.
        finish();
    }

    @Override
    public int getPageId() {
        return 0;
    }
}
