package com.bi.minivideo.main.camera.record.component.filter;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.RecordFilterPresenter;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.bi.minivideo.main.camera.record.beauty.BeautyFaceComponent;
import com.bi.minivideo.main.camera.record.component.RecordComponent;

/**
 * The filters of the record page: swiping over the video changes them (RecordFilterPresenter),
 * the beauty button opens the beauty panel, and games may choose a filter or turn them off.
 */
public class RecordFilterComponent extends RecordComponent {
    private static final String BEAUTY_TAG = "BeautyFaceComponent";

    private RecordFilterPresenter filterPresenter;

    @Override
    public String getComponentName() {
        return "RecordFilterComponent";
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        VideoFilterLayout filterLayout = view.findViewById(R.id.video_filter_container);
        filterPresenter = new RecordFilterPresenter(filterLayout, recordModel, recordPresenter);
        recordPresenter.setFilter(filterPresenter);
    }

    /**
     * Shows the filter of the model's filter name again (after the camera was switched).
     */
    public void refreshFilter() {
        LocalEffectItem item = filterPresenter.findEffectByName(recordModel.mFilterName);
        if (item != null) {
            filterPresenter.setFilter(item);
        }
    }

    /**
     * Applies the current filter again, e.g. after the session was reset.
     */
    public void reapplyFilter() {
        filterPresenter.reapplyCurrentFilter();
    }

    /**
     * Chooses the filter at this place of the list.
     */
    public void selectFilter(int index) {
        LocalEffectItem item = filterPresenter.getFilterItem(index);
        if (item != null) {
            filterPresenter.setFilter(item);
        }
    }

    public void setFilterEnable(boolean enable, VideoFilterLayout.OnDisableFilterCallback callback) {
        if (enable) {
            filterPresenter.enableFilter();
        } else {
            filterPresenter.disableFilter(callback);
        }
    }

    public void showBeautyPanel() {
        if (activity.getSupportFragmentManager().findFragmentByTag(BEAUTY_TAG) == null) {
            new BeautyFaceComponent().show(activity.getSupportFragmentManager(), BEAUTY_TAG);
        }
    }

    /**
     * Back closes the beauty panel when it is open.
     */
    public boolean handleBackPressed() {
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(BEAUTY_TAG);
        if (panel instanceof BeautyFaceComponent) {
            ((BeautyFaceComponent) panel).dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        filterPresenter.release();
    }
}
