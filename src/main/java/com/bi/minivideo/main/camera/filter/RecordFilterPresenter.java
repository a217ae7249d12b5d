/*
 * Applies LUT filters to the live camera preview during recording. The wrapper comes from the
 * record presenter. When the wrapper or the record model is missing, a chosen item is staged in
 * pendingItem and the inherited LUT fields instead of being applied. Selections, intensity changes
 * and swipe ticks end in applyLuts or a direct parameter update on the inherited filterId, and the
 * chosen filter's name goes into the record model. Touches on the filter layout are routed to the
 * focus component.
 */
package com.bi.minivideo.main.camera.filter;

import android.text.TextUtils;
import android.view.View;

import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.record.component.focus.FocusComponent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.IVideoRecordPresenter;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.ycloud.gpuimagefilter.filter.FilterSessionWrapper;
import com.yy.mobile.util.pref.CommonPref;

import tv.athena.klog.api.KLog;

public class RecordFilterPresenter extends VideoFilterPresenter<FilterSessionWrapper> {
    /**
     * Holds the last state passed to the layout by enableFilter or disableFilter.
     */
    public boolean filterEnabled = true;
    private FilterSessionWrapper sessionWrapper;
    private IVideoRecordPresenter recordPresenter;
    private RecordModel recordModel;
    private VideoFilterLayout videoFilterLayout;

    /**
     * The touch listener is installed before recordModel is assigned; this works because the
     * lambda reads recordModel only when a touch arrives. The pending replay runs last, once both
     * the wrapper and the model are set.
     */
    public RecordFilterPresenter(VideoFilterLayout videoFilterLayout, RecordModel recordModel, IVideoRecordPresenter recordPresenter) {
        super(videoFilterLayout);
        this.videoFilterLayout = videoFilterLayout;
        this.recordPresenter = recordPresenter;
        this.sessionWrapper = createSessionWrapper();
        setVideoFilterOnTouchListener(null);
        this.recordModel = recordModel;
        applyPendingItem();
    }

    private void applyPendingItem() {
        if (this.pendingItem != null) {
            applyEffectItem(this.pendingItem);
        }
    }

    /**
     * Stores the arguments first. Then, holding the wrapper lock, it removes the filter when
     * intensity is 0, or creates one on demand and pushes the LUT paths (key 1), extras with
     * intensity (key 2), blend (key 32) and order flag (key 64). With no wrapper only the stored
     * fields change.
     */
    @Override
    public void applyLuts(String leftLutPath, String rightLutPath, float blendRatio, boolean reverseOrder) {
        this.lutPaths[0] = leftLutPath;
        this.lutPaths[1] = rightLutPath;
        this.blendRatio = blendRatio;
        this.reverseOrder = reverseOrder;
        if (this.sessionWrapper != null) {
            synchronized (this.sessionWrapper) {
                if (this.intensity == 0.0F) {
                    if (this.filterId != com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID) {
                        this.sessionWrapper.removeFilter(this.filterId);
                        this.filterId = com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID;
                    }
                } else {
                    if (this.filterId == com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID) {
                        this.filterId = this.sessionWrapper.addFilter(10, "-1");
                    }

                    this.filterExtras.put("0:Intensity", this.intensity);
                    this.filterParams.put(1, lutPaths);
                    this.filterParams.put(32, this.blendRatio);
                    this.filterParams.put(64, this.reverseOrder);
                    this.filterParams.put(2, filterExtras);
                    this.sessionWrapper.updateFilterParams(this.filterId, this.filterParams);
                }
            }
        }

    }

    /**
     * Never adds or removes a filter: with none present only blendRatio and the name change. At
     * exactly 1.0 the left slot's name is recorded, at 0.0 the right one's, and values in between
     * leave mFilterName as it was.
     */
    @Override
    void applyTransitionProgress(float progress) {
        if (this.sessionWrapper != null) {
            synchronized (this.sessionWrapper) {
                blendRatio = progress;
                if (this.filterId != com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID) {
                    filterParams.put(1, lutPaths);
                    filterParams.put(32, this.blendRatio);
                    filterParams.put(64, reverseOrder);
                    filterParams.put(2, filterExtras);
                    sessionWrapper.updateFilterParams(this.filterId, this.filterParams);
                }

                if (progress == 1.0F) {
                    recordModel.mFilterName = leftFilterName;
                } else if (progress == 0.0F) {
                    recordModel.mFilterName = rightFilterName;
                }

            }
        }
    }

    @Override
    public float getIntensity() {
        return this.intensity;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * The base hook does nothing, so the effect here is the statistics report; the base class
     * calls this when it starts an advance animation.
     */
    @Override
    public void onFilterSwitched() {
        super.onFilterSwitched();

        RecordStatistic.reportEvent0004();
    }

    public void enableFilter() {
        filterEnabled = true;
        // The layout gets a no-op callback; disableFilter instead forwards its caller's callback.
        videoFilterLayout.setFilterEnabled(filterEnabled, () -> {
        });
    }

    FilterSessionWrapper createSessionWrapper() {
        // Returns null without a record presenter, which leaves every selection staged as pending.
        return recordPresenter != null ? recordPresenter.getFilterSessionWrapper() : null;
    }

    public void clearFilter() {
        // Runs only when a filter exists and the wrapper is set. resetState nulls the current
        // item, so reapplyCurrentFilter then does nothing. The stored LUT paths remain, so
        // applyIntensity with a new non-zero value adds the filter again.
        if (this.filterId != com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID && this.sessionWrapper != null) {
            synchronized (this.sessionWrapper) {
                this.sessionWrapper.removeFilter(this.filterId);
                this.filterId = com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID;
                this.resetState();
            }
        }

    }

    public void reapplyCurrentFilter() {
        // Restores the current item as a single LUT at full blend, which drops any half-finished
        // two-LUT blend.
        LocalEffectItem item = getCurrentItem();
        if (item != null) {
            this.applyLuts(item.effectPath, null, 1.0F, false);
        }

    }

    /**
     * The argument is ignored: the installed listener looks up the focus component at touch time,
     * forwards the event to it, and returns false when the component is absent.
     */
    @Override
    public void setVideoFilterOnTouchListener(View.OnTouchListener listener) {
        super.setVideoFilterOnTouchListener((view, event) -> {
            FocusComponent focusComponent = (FocusComponent) recordModel.recordComponentManager.getComponent("FocusComponent");
            if (focusComponent != null) {
                return focusComponent.onTouchFocus(event);
            }
            return false;
        });
    }

    /**
     * Unlike applyEffectItem there is no same-item check, so an unchanged item is re-applied. A
     * null item is ignored, and here the current item is set before applyLuts.
     */
    public void setFilter(LocalEffectItem effectItem) {
        if (effectItem != null) {
            if (this.sessionWrapper != null && this.recordModel != null) {
                setCurrentItem(effectItem);
                this.applyLuts(effectItem.effectPath, null, 1.0F, false);
                this.recordModel.mFilterName = effectItem.info.name;
                this.pendingItem = null;
                KLog.info("RecordFilterPresenter", "setFilter==" + effectItem.info.name);
            } else {
                this.pendingItem = effectItem;
                this.lutPaths[0] = effectItem.effectPath;
                this.lutPaths[1] = null;
                this.blendRatio = 1.0F;
                this.reverseOrder = false;
            }
        }

    }

    /**
     * Skips when an item is already current and it has no info or the same id as the new item.
     * Applying needs both the wrapper and the record model; otherwise the item waits in
     * pendingItem.
     */
    @Override
    public void applyEffectItem(LocalEffectItem effectItem) {
        LocalEffectItem currentEffectItem = getCurrentItem();

        if (currentEffectItem != null && (currentEffectItem == null
                || currentEffectItem.info == null
                || currentEffectItem.info.id == effectItem.info.id)) {
            return;
        }

        if (this.sessionWrapper != null && this.recordModel != null) {
            setCurrentItem(effectItem);
            this.applyLuts(effectItem.effectPath, null, 1.0F, false);
            this.recordModel.mFilterName = effectItem.info.name;
            this.pendingItem = null;
            KLog.info("RecordFilterPresenter", "setFilter==" + effectItem.info.name);
        } else {
            this.pendingItem = effectItem;
            this.lutPaths[0] = effectItem.effectPath;
            this.lutPaths[1] = null;
            this.blendRatio = 1.0F;
            this.reverseOrder = false;
        }
    }

    /**
     * Picks an item from the current filter name. An empty name, or one equal to sDefaultPath
     * ignoring case, applies leftItem; a name equal to sTempPath applies rightItem; anything else
     * applies leftItem. Without a record model, the saved front-camera flag (default true)
     * supplies sDefaultPath when true and sTempPath when false, and that value then goes through
     * the same checks.
     */
    @Override
    public void applyFilterPair(LocalEffectItem leftItem, LocalEffectItem rightItem) {
        String currentFilter;
        if (recordModel != null) {
            currentFilter = recordModel.mFilterName;
        } else {
            boolean isFrontCamera = CommonPref.instance().getBoolean("pref_camera_front_state", true);
            currentFilter = isFrontCamera ? VideoRecordConstants.sDefaultPath : VideoRecordConstants.sTempPath;
        }

        if (TextUtils.isEmpty(currentFilter)) {
            if (leftItem != null) {
                this.applyEffectItem(leftItem);
            }
        } else if (VideoRecordConstants.sDefaultPath.equalsIgnoreCase(currentFilter)) {
            if (leftItem != null) {
                this.applyEffectItem(leftItem);
            }
        } else if (VideoRecordConstants.sTempPath.equalsIgnoreCase(currentFilter)) {
            if (rightItem != null) {
                this.applyEffectItem(rightItem);
            }
        } else if (leftItem != null) {
            this.applyEffectItem(leftItem);
        }

    }

    /**
     * Clamps to 0..1 after the equality test and re-applies the stored setup; nothing is saved,
     * and 0 removes the filter.
     */
    @Override
    public void applyIntensity(float percent) {
        if (this.intensity == percent) {
            return;
        } else {
            if (percent < 0.0F) {
                percent = 0.0F;
            } else if (percent > 1.0F) {
                percent = 1.0F;
            }

            this.intensity = percent;
            this.applyLuts(this.lutPaths[0], this.lutPaths[1], this.blendRatio, this.reverseOrder);
        }
    }

    public void disableFilter(VideoFilterLayout.OnDisableFilterCallback callback) {
        filterEnabled = false;
        videoFilterLayout.setFilterEnabled(filterEnabled, callback);
    }
}
