package com.yy.flowimage;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;

/**
 * How to use the flow image editor: one page of steps, closed by its button.
 */
public class FIGuideActivity extends BroadcastFinishActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fi_guide_activity);
        findViewById(R.id.btn_close_guide).setOnClickListener(v -> finish());
    }
}
