/*
 * Record-screen component that runs the base view setup, looks up the filter guide ViewStub in the
 * given view, and reports the fixed component name "FilterGuideComponent".
 */
package com.bi.minivideo.main.camera.record.component.filterguide;

import android.view.View;
import android.view.ViewStub;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;

public class FilterGuideComponent extends RecordComponent {

    @Override
    public void initView(View view) {
        super.initView(view);
        ViewStub guideViewStub = view.findViewById(R.id.filter_guide_viewstub);
    }

    @Override
    public String getComponentName() {
        return "FilterGuideComponent";
    }
}
