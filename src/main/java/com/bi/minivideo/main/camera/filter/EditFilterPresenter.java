/*
 * Applies lookup-table (LUT) colour filters to a video being edited and keeps the choice in the
 * edit draft. Every change ends in applyLuts. On first use it adds a filter to the wrapper, it
 * removes the filter when intensity is zero, and otherwise it pushes the LUT paths, blend ratio,
 * order flag and intensity as keyed parameters. The wrapper comes from the effect applier; while
 * it is missing, applyEffectItem only records the item in pendingItem and the inherited LUT
 * fields. A selection, an intensity change or a swipe that reaches an end then calls
 * saveFilterConfig, which copies the wrapper's configuration and intensity into the draft.
 */
package com.bi.minivideo.main.camera.filter;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.bi.minivideo.main.camera.edit.effect.EffectApplier;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.opt.EditPrivate;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.Map;

import tv.athena.klog.api.KLog;

public class EditFilterPresenter extends VideoFilterPresenter<VideoFilterWrapper> {
    /**
     * Id of the filter this presenter added, kept apart from the inherited filterId and mirrored
     * into the draft's mEditFilterId; it is invalid while no filter exists, as after intensity
     * reaches zero.
     */
    private int editFilterId = com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID;
    /**
     * Reused parameter map that is never cleared, so each update resends every entry last put
     * under keys 1, 2, 32 and 64.
     */
    private Map<Integer, Object> paramMap = new ArrayMap<>();
    private EffectApplier effectApplier;
    private VideoFilterWrapper sessionWrapper;
    private EditPrivate editPrivate;

    /**
     * effectApplier must be non-null because its draft controller is read directly. The wrapper is
     * looked up before applyPendingItem, so a queued item is applied at once, or stays queued if
     * the wrapper is still null.
     */
    public EditFilterPresenter(VideoFilterLayout videoFilterLayout, EffectApplier effectApplier) {
        super(videoFilterLayout);
        this.effectApplier = effectApplier;
        this.editPrivate = effectApplier.getEditDraftController().getEditPrivate();
        this.sessionWrapper = obtainFilterWrapper();
        applyPendingItem();
    }

    private void applyPendingItem() {
        if (this.pendingItem != null) {
            applyEffectItem(this.pendingItem);
        }
    }

    /**
     * Runs as a background task, so the configuration and intensity are read when the task runs,
     * not when it is queued. An empty configuration leaves the draft untouched.
     */
    private void saveFilterConfig() {
        YYTaskExecutor.execute(() -> {
            String json = sessionWrapper.getFilterConfig();
            if (!TextUtils.isEmpty(json)) {
                editPrivate.mEffectConfigJson = json;
                editPrivate.filterIntensity = intensity;
                MLog.debug("EditFilterPresenter", "Save Filter Config mFilterId=%s, Config:%s ", editFilterId, json);
                effectApplier.getEditDraftController().updateDraft(true);
            }
        });
    }

    public void setFilterId(int filterId) {
        this.editFilterId = filterId;
    }

    /**
     * Only the exact end values record a name, store blendRatio and save: 1.0 keeps the left
     * slot's name, 0.0 the right one's. Every tick sends the new blend under key 32 together with
     * the entries left in the map by the last applyLuts.
     */
    @Override
    void applyTransitionProgress(float progress) {
        if (progress == 1.0F) {
            if (this.editPrivate != null) {
                editPrivate.effectName = leftFilterName;
            }

            blendRatio = progress;
            saveFilterConfig();
        } else if (progress == 0.0F) {
            if (this.editPrivate != null) {
                editPrivate.effectName = rightFilterName;
            }

            blendRatio = progress;
            saveFilterConfig();
        }

        paramMap.put(32, progress);
        sessionWrapper.updateFilterParams(editFilterId, paramMap);
    }

    @Override
    public float getIntensity() {
        return this.intensity;
    }

    @Override
    public void onFilterSwitched() {
        effectApplier.getEditDraftController().setFilterSwitched(true);
    }

    /**
     * Returns null when the applier or its effect holder is missing, which makes applyEffectItem
     * queue items instead of applying them.
     */
    VideoFilterWrapper obtainFilterWrapper() {
        if (effectApplier != null && effectApplier.getEffectHolder() != null) {
            return effectApplier.getEffectHolder().getVideoFilterWrapper();
        }
        return null;
    }

    /**
     * The arguments are stored before the wrapper check, so applyIntensity can re-apply them later
     * even if this call could not reach the wrapper.
     */
    @Override
    public void applyLuts(String leftLutPath, String rightLutPath, float blendRatio, boolean reverseOrder) {
        MLog.info("EditFilterPresenter", "setLuts leftPath=%s, rightPath=%s", leftLutPath, rightLutPath);
        lutPaths[0] = leftLutPath;
        lutPaths[1] = rightLutPath;
        this.blendRatio = blendRatio;
        this.reverseOrder = reverseOrder;
        if (sessionWrapper == null) {
            KLog.error("EditFilterPresenter", "setLuts error null == mPlayerFilterSessionWrapper", "");
            return;
        }
        synchronized (sessionWrapper) {
            // Zero intensity removes the filter rather than sending zero strength; the next
            // non-zero call adds a new one and copies its id to the draft.
            if (this.intensity == 0.0F) {
                if (this.editFilterId != com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID) {
                    sessionWrapper.removeFilter(this.editFilterId);
                    this.editFilterId = com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID;
                }

                if (editPrivate != null) {
                    editPrivate.mEditFilterId = this.editFilterId;
                }
            } else {
                if (this.editFilterId == com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID) {
                    this.editFilterId = sessionWrapper.addFilter(10, "-1");
                    if (editPrivate != null) {
                        editPrivate.mEditFilterId = editFilterId;
                    }
                }

                filterExtras.put("0:Intensity", this.intensity);
                paramMap.put(1, lutPaths);
                paramMap.put(32, this.blendRatio);
                paramMap.put(64, this.reverseOrder);
                paramMap.put(2, filterExtras);
                MLog.debug("EditFilterPresenter", "mFilterId=%d, mFilterMap=%s", this.editFilterId, paramMap);
                sessionWrapper.updateFilterParams(this.editFilterId, paramMap);
            }
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Returns early when an item is already current and either it has no info or its id equals the
     * new item's, so picking the same filter again does nothing.
     */
    @Override
    public void applyEffectItem(LocalEffectItem effectItem) {
        LocalEffectItem currentEffectItem = getCurrentItem();

        if (currentEffectItem != null && (currentEffectItem == null || currentEffectItem.info == null
                || currentEffectItem.info.id == effectItem.info.id)) {
            return;
        }

        if (sessionWrapper != null) {
            applyLuts(effectItem.effectPath, null, 1f, false);
            setCurrentItem(effectItem);
            editPrivate.effectName = effectItem.info.name;
            saveFilterConfig();
            this.pendingItem = null;
            MLog.info("EditFilterPresenter", "directSetLuts Filter: %s", effectItem.info.name);
        } else {
            // Without a wrapper the state is only staged: a single LUT at full blend, so
            // applyIntensity sees the intended setup.
            this.pendingItem = effectItem;
            lutPaths[0] = effectItem.effectPath;
            lutPaths[1] = null;
            this.blendRatio = 1.0f;
            this.reverseOrder = false;
        }
    }

    /**
     * Only leftItem is applied; rightItem is not used.
     */
    @Override
    public void applyFilterPair(LocalEffectItem leftItem, LocalEffectItem rightItem) {
        applyEffectItem(leftItem);
        MLog.info("EditFilterPresenter", "directFilterSetLutsFrontOrBack Filter: %s", leftItem);
    }

    /**
     * The equality test runs on the raw value before clamping: 1.4 becomes 1.0, and -0.2 becomes
     * 0.0, which removes the filter through applyLuts.
     */
    @Override
    public void applyIntensity(float percent) {
        if (intensity == percent) {
            return;
        } else {
            if (percent < 0.0F) {
                percent = 0.0F;
            } else if (percent > 1.0F) {
                percent = 1.0F;
            }

            intensity = percent;

            applyLuts(lutPaths[0], lutPaths[1], blendRatio, reverseOrder);
            saveFilterConfig();
        }
    }
}
