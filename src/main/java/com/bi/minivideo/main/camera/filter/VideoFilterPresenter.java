/*
 * Shared logic for swiping between LUT filters on both the recording and the editing screen. The
 * constructor asks FilterModel for the ordered list. Its callback stores the list, adds indicator
 * points and picks a first filter by pending name or first entry. Swipes choose a wrapped
 * neighbour index and hand two LUT paths and a blend ratio to the subclass. toNextFilter then
 * steps the blend on a Handler every 50 ms until it reaches an end, either making the neighbour
 * current or falling back. The list is guarded by its own monitor, and release must be the last
 * call.
 */
package com.bi.minivideo.main.camera.filter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.athena.klog.api.KLog;

/**
 * 滤镜处理器抽象类，对拍摄页和编辑页的滤镜处理进行抽象
 */
public abstract class VideoFilterPresenter<FSW> implements IVideoFilterPresenter {

    /**
     * Item chosen while no filter wrapper was available; subclasses replay it in their
     * constructors and clear it once applied.
     */
    protected LocalEffectItem pendingItem;
    /**
     * Ordered list from FilterModel whose contents the model callback replaces; indexed reads in
     * the selection and swipe code lock on the list itself.
     */
    private final List<LocalEffectItem> filterItems = new ArrayList<>();
    protected int filterId;
    /**
     * Names of the LUTs in the left and right slots of the current blend; subclasses record the
     * left one when a transition ends at 1.0 and the right one at 0.0.
     */
    protected String leftFilterName;
    protected String rightFilterName;
    protected Map<Integer, Object> filterParams;
    protected Map<String, Object> filterExtras;
    /**
     * Two slots, left and right; a single-filter setup puts its path in slot 0 and null in slot 1.
     */
    protected String[] lutPaths;
    protected float blendRatio;
    protected boolean reverseOrder;
    /**
     * Starts at 1.0; subclasses clamp it to 0..1 and treat 0 as removing the filter.
     */
    protected float intensity;

    /**
     * Position of the running transition in 0..1, set by swipes and moved by advanceTask and
     * retreatTask.
     */
    private float scrollProgress;
    private LocalEffectItem currentItem;
    /**
     * Position of the selected filter in the list; adjacentIndex is the neighbour the current
     * swipe blends toward.
     */
    private int currentIndex;
    private int adjacentIndex;
    private LocalEffectItem adjacentItem;
    private boolean smoothSwitch;
    private boolean scrollingRight;
    /**
     * Built with the no-argument constructor, so its tasks run on the looper of the thread that
     * built the presenter; release sets it to null.
     */
    private Handler handler;
    /**
     * Set by fastToNextFilter for steps of 0.8; each manual scroll clears it, which restores steps
     * of 0.1.
     */
    private boolean fastSwitching;
    private CompositeDisposable disposable;
    /**
     * Filter name to select once the list arrives; kept when no item matches, cleared after a
     * match.
     */
    private String pendingFilterName;
    private FilterModel.GetFilterListCallback filterListCallback;
    private Runnable hideTask;
    private Runnable advanceTask;
    private Runnable retreatTask;
    private VideoFilterLayout.DoubleColorTableListener doubleColorListener;
    private VideoFilterLayout filterLayout;
    private Runnable updateItemsTask;

    public VideoFilterPresenter(VideoFilterLayout filterLayout) {
        this.filterId = com.ycloud.gpuimagefilter.utils.FilterIdConstants.INVALID_FILTER_ID;
        this.filterParams = new ArrayMap<>();
        this.filterExtras = new ArrayMap<>();
        this.lutPaths = new String[2];
        this.blendRatio = 1.0F;
        this.reverseOrder = false;
        this.intensity = 1.0F;
        this.currentIndex = 0;
        this.adjacentIndex = 0;
        this.smoothSwitch = false;
        this.scrollingRight = false;
        this.handler = new Handler();
        this.fastSwitching = false;
        this.disposable = new CompositeDisposable();

        new Runnable() {
            public void run() {
                if (VideoFilterPresenter.this.filterLayout != null) {
                    VideoFilterPresenter.this.filterLayout.setVisible(false);
                }
            }
        };
        // Adds indicator points until the layout has one per list entry; it never removes points.
        this.updateItemsTask = new Runnable() {
            public void run() {
                MLog.debug("VideoFilterPresenter", "mFilterItems.addPoint");
                if (VideoFilterPresenter.this.filterLayout != null) {
                    while (VideoFilterPresenter.this.filterLayout.getChildCounts() < VideoFilterPresenter.this.filterItems.size()) {
                        VideoFilterPresenter.this.filterLayout.addPoint();
                    }
                }

            }
        };
        // Replaces the list under its lock and schedules the point update 100 ms later. A pending
        // name that matches is applied and cleared. With no pending name and no current item,
        // applyFilterPair gets the first and second entries, or the first entry twice for a
        // one-entry list. Otherwise the current choice is kept.
        this.filterListCallback = new FilterModel.GetFilterListCallback() {
            public void onReceiveFilterList(List<LocalEffectItem> filterList) {
                MLog.debug("VideoFilterPresenter", "onReceiveFilterList mFilterItems=" + filterList);
                synchronized (VideoFilterPresenter.this.filterItems) {
                    VideoFilterPresenter.this.filterItems.clear();
                    VideoFilterPresenter.this.filterItems.addAll(filterList);
                }

                if (VideoFilterPresenter.this.filterLayout != null) {
                    VideoFilterPresenter.this.filterLayout.postDelayed(VideoFilterPresenter.this.updateItemsTask, 100L);
                }

                if (!TextUtils.isEmpty(VideoFilterPresenter.this.pendingFilterName)) {
                    LocalEffectItem localEffectItem = VideoFilterPresenter.this.findEffectByName(VideoFilterPresenter.this.pendingFilterName);
                    if (localEffectItem != null) {
                        KLog.info("VideoFilterPresenter", "onReceiveFilterList->findEffect, LocalEffectItem = %s", localEffectItem.toString());
                        String name = VideoFilterPresenter.this.pendingFilterName;
                        VideoFilterPresenter.this.applyEffectItem(localEffectItem);
                        VideoFilterPresenter.this.pendingFilterName = "";
                    } else {
                        KLog.info("VideoFilterPresenter", "onReceiveFilterList->findEffect, LocalEffectItem = null, filterName = %s", VideoFilterPresenter.this.pendingFilterName);
                    }
                } else if (VideoFilterPresenter.this.getCurrentItem() == null) {
                    KLog.info("VideoFilterPresenter", "onReceiveFilterList->mFilterName is empty or null, and getCurrentFilter() == null");
                    if (VideoFilterPresenter.this.filterItems.size() > 0) {
                        VideoFilterPresenter.this.applyFilterPair(VideoFilterPresenter.this.filterItems.get(0), VideoFilterPresenter.this.filterItems.size() > 1 ? VideoFilterPresenter.this.filterItems.get(1) : VideoFilterPresenter.this.filterItems.get(0));
                    }
                } else {
                    KLog.info("VideoFilterPresenter", "onReceiveFilterList->mFilterName is empty or null, and getCurrentFilter() != null");
                }

            }
        };
        // Hides the filter label; posted two seconds after a transition ends and cancelled when a
        // new swipe starts.
        this.hideTask = new Runnable() {
            public void run() {
                VideoFilterPresenter.this.filterLayout.setVisible(false);
            }
        };
        // Moves progress toward 1 by 0.1, or by 0.8 when fast switching, and re-posts itself every
        // 50 ms until it gets there. From 0.3 a normal advance takes about seven ticks, while a
        // fast one clamps 1.1 to 1.0 in one tick. On arrival the neighbour becomes current, its
        // name and position are shown, and hiding is scheduled.
        this.advanceTask = new Runnable() {
            public void run() {
                if (VideoFilterPresenter.this.fastSwitching) {
                    VideoFilterPresenter.this.scrollProgress += 0.8F;
                } else {
                    VideoFilterPresenter.this.scrollProgress += 0.1F;
                }

                if (VideoFilterPresenter.this.scrollProgress >= 1.0F) {
                    VideoFilterPresenter.this.scrollProgress = 1.0F;
                    VideoFilterPresenter.this.currentIndex = VideoFilterPresenter.this.adjacentIndex;
                    synchronized (VideoFilterPresenter.this.filterItems) {
                        if (VideoFilterPresenter.this.filterItems.size() > VideoFilterPresenter.this.currentIndex) {
                            VideoFilterPresenter.this.currentItem = VideoFilterPresenter.this.filterItems.get(VideoFilterPresenter.this.currentIndex);
                            VideoFilterPresenter.this.setCurrentItem(VideoFilterPresenter.this.currentItem);
                            VideoFilterPresenter.this.filterLayout.setText(VideoFilterPresenter.this.currentItem.info.name);
                            VideoFilterPresenter.this.filterLayout.setPosition(VideoFilterPresenter.this.currentIndex);
                            VideoFilterPresenter.this.handler.postDelayed(VideoFilterPresenter.this.hideTask, 2000L);
                        }
                    }
                } else {
                    VideoFilterPresenter.this.handler.postDelayed(VideoFilterPresenter.this.advanceTask, 50L);
                }

                // The value is flipped when scrolling left, so a finished leftward advance sends
                // 0.0 and a rightward one sends 1.0; both pick the slot where the swipe callbacks
                // put the neighbour's LUT and name.
                VideoFilterPresenter.this.applyTransitionProgress(VideoFilterPresenter.this.scrollingRight ? VideoFilterPresenter.this.scrollProgress : 1.0F - VideoFilterPresenter.this.scrollProgress);
            }
        };
        // Moves progress back to 0 without changing the current item, and hides the label two
        // seconds later. From 0.25 a normal retreat needs three ticks.
        this.retreatTask = new Runnable() {
            public void run() {
                if (VideoFilterPresenter.this.fastSwitching) {
                    VideoFilterPresenter.this.scrollProgress -= 0.8F;
                } else {
                    VideoFilterPresenter.this.scrollProgress -= 0.1F;
                }

                if (VideoFilterPresenter.this.scrollProgress <= 0.0F) {
                    VideoFilterPresenter.this.scrollProgress = 0.0F;
                    VideoFilterPresenter.this.handler.postDelayed(VideoFilterPresenter.this.hideTask, 2000L);
                } else {
                    VideoFilterPresenter.this.handler.postDelayed(VideoFilterPresenter.this.retreatTask, 50L);
                }

                VideoFilterPresenter.this.applyTransitionProgress(VideoFilterPresenter.this.scrollingRight ? VideoFilterPresenter.this.scrollProgress : 1.0F - VideoFilterPresenter.this.scrollProgress);
            }
        };
        this.doubleColorListener = new VideoFilterLayout.DoubleColorTableListener() {
            // Fast mode always advances, with steps of 0.8.
            public void fastToNextFilter() {
                VideoFilterPresenter.this.fastSwitching = true;
                this.toNextFilter(true);
            }

            // Cancels any running animation and picks the next index, wrapping from the last to 0.
            // The current LUT goes in the left slot and the neighbour in the right, with blend 1 -
            // progress, so progress 0.3 sends 0.7. Nothing is applied when either index is outside
            // the list.
            public void scrollToLeft(float progress) {
                VideoFilterPresenter.this.fastSwitching = false;
                VideoFilterPresenter.this.cancelPendingCallbacks();
                VideoFilterPresenter.this.updateAdjacentIndex(false);
                VideoFilterPresenter.this.scrollingRight = false;
                VideoFilterPresenter.this.scrollProgress = progress;
                synchronized (VideoFilterPresenter.this.filterItems) {
                    if (VideoFilterPresenter.this.filterItems.size() > VideoFilterPresenter.this.currentIndex && VideoFilterPresenter.this.filterItems.size() > VideoFilterPresenter.this.adjacentIndex) {
                        VideoFilterPresenter.this.currentItem = VideoFilterPresenter.this.filterItems.get(VideoFilterPresenter.this.currentIndex);
                        VideoFilterPresenter.this.adjacentItem = VideoFilterPresenter.this.filterItems.get(VideoFilterPresenter.this.adjacentIndex);
                        VideoFilterPresenter.this.applyLuts(VideoFilterPresenter.this.currentItem.effectPath, VideoFilterPresenter.this.adjacentItem.effectPath, 1.0F - progress, VideoFilterPresenter.this.smoothSwitch);
                        VideoFilterPresenter.this.setFilterNames(VideoFilterPresenter.this.currentItem.info.name, VideoFilterPresenter.this.adjacentItem.info.name);
                        if (VideoFilterPresenter.this.filterLayout != null) {
                            VideoFilterPresenter.this.filterLayout.setText(VideoFilterPresenter.this.currentItem.info.name);
                            VideoFilterPresenter.this.filterLayout.setPosition(VideoFilterPresenter.this.currentIndex);
                            VideoFilterPresenter.this.filterLayout.setVisible(true);
                        }
                    }
                }
            }

            // Picks the previous index, wrapping from 0 to the last, with the neighbour's LUT and
            // name in the left slot and blend equal to progress.
            public void scrollToRight(float progress) {
                VideoFilterPresenter.this.fastSwitching = false;
                VideoFilterPresenter.this.cancelPendingCallbacks();
                VideoFilterPresenter.this.updateAdjacentIndex(true);
                VideoFilterPresenter.this.scrollingRight = true;
                VideoFilterPresenter.this.scrollProgress = progress;
                synchronized (VideoFilterPresenter.this.filterItems) {
                    if (VideoFilterPresenter.this.filterItems.size() > VideoFilterPresenter.this.currentIndex && VideoFilterPresenter.this.filterItems.size() > VideoFilterPresenter.this.adjacentIndex) {
                        VideoFilterPresenter.this.currentItem = VideoFilterPresenter.this.filterItems.get(VideoFilterPresenter.this.currentIndex);
                        VideoFilterPresenter.this.adjacentItem = VideoFilterPresenter.this.filterItems.get(VideoFilterPresenter.this.adjacentIndex);
                        VideoFilterPresenter.this.applyLuts(VideoFilterPresenter.this.adjacentItem.effectPath, VideoFilterPresenter.this.currentItem.effectPath, progress, VideoFilterPresenter.this.smoothSwitch);
                        VideoFilterPresenter.this.setFilterNames(VideoFilterPresenter.this.adjacentItem.info.name, VideoFilterPresenter.this.currentItem.info.name);
                        if (VideoFilterPresenter.this.filterLayout != null) {
                            VideoFilterPresenter.this.filterLayout.setText(VideoFilterPresenter.this.currentItem.info.name);
                            VideoFilterPresenter.this.filterLayout.setPosition(VideoFilterPresenter.this.currentIndex);
                            VideoFilterPresenter.this.filterLayout.setVisible(true);
                        }
                    }
                }
            }

            // true starts an advance to the neighbour and fires onFilterSwitched; false starts a
            // retreat to the current filter. The first tick runs 50 ms later.
            public void toNextFilter(boolean leftScroll) {
                if (leftScroll) {
                    VideoFilterPresenter.this.handler.postDelayed(VideoFilterPresenter.this.advanceTask, 50L);
                    VideoFilterPresenter.this.onFilterSwitched();
                } else {
                    VideoFilterPresenter.this.handler.postDelayed(VideoFilterPresenter.this.retreatTask, 50L);
                }

            }
        };
        // filterLayout must be non-null. It is set before the list request so the callback can
        // reach it, and the swipe listener is attached last.
        this.filterLayout = filterLayout;
        FilterModel.getInstance().requestFilterList(this.filterListCallback);
        this.filterLayout.setDoubleColorListener(this.doubleColorListener);
    }

    @Override
    public void setVideoFilterOnTouchListener(View.OnTouchListener onTouchListener) {
        if (this.filterLayout != null) {
            filterLayout.setVideoFilterTouchListener(onTouchListener);
        }
    }

    /**
     * The null checks matter because release clears both the handler and the layout.
     */
    private void cancelPendingCallbacks() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.retreatTask);
            this.handler.removeCallbacks(this.advanceTask);
            this.handler.removeCallbacks(this.hideTask);
        }

        if (this.filterLayout != null) {
            filterLayout.removeCallbacks(this.updateItemsTask);
        }

    }

    /**
     * Tasks are cancelled before the handler is cleared, since removing them needs the handler.
     * Afterwards the layout and handler are null, so no swipe or layout method should follow.
     */
    public void release() {
        this.cancelPendingCallbacks();
        this.handler = null;
        this.doubleColorListener = null;
        filterLayout.setDoubleColorListener(null);
        this.filterLayout = null;
        FilterModel.getInstance().release();
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }

    }

    /**
     * Adds points only when the layout has none, whereas updateItemsTask tops up an existing row.
     */
    public void ensureChildViews() {
        if (this.filterLayout != null && this.filterLayout.getChildCounts() == 0) {
            while (this.filterLayout.getChildCounts() < this.filterItems.size()) {
                filterLayout.addPoint();
            }
        }

    }

    /**
     * Clears only the selection and progress; LUT paths, blend ratio, intensity and the list stay.
     */
    public void resetState() {
        this.currentIndex = 0;
        this.adjacentIndex = 0;
        this.scrollProgress = 0.0F;
        this.currentItem = null;
    }

    public void setPendingFilterName(String filterName) {
        this.pendingFilterName = filterName;
    }

    /**
     * Sets currentIndex to the list position with the same id, and sets the checked flag on the
     * passed object rather than on the list entry. The flag is cleared on every other listed item.
     * With no match, currentIndex keeps its old value. itemInfo and its info must be non-null
     * whenever the list holds an entry with info.
     */
    public void setCurrentItem(LocalEffectItem itemInfo) {
        synchronized (this.filterItems) {
            this.currentItem = itemInfo;

            for (int i = 0; i < this.filterItems.size(); ++i) {
                LocalEffectItem item = filterItems.get(i);
                if (item != null && item.info != null) {
                    if (this.currentItem.info.id == item.info.id) {
                        this.currentIndex = i;
                        if (!this.currentItem.isChecked.get()) {
                            this.currentItem.isChecked.set(true);
                        }
                    } else if (item.isChecked.get()) {
                        item.isChecked.set(false);
                    }
                }
            }
        }

    }

    /**
     * Exact, case-sensitive match on the name that returns the first hit; a null or empty name, or
     * no match, gives null.
     */
    public LocalEffectItem findEffectByName(String filterName) {
        if (StringUtils.isNullOrEmpty(filterName)) {
            return null;
        }

        synchronized (this.filterItems) {
            for (int i = 0; i < this.filterItems.size(); ++i) {
                LocalEffectItem item = filterItems.get(i);
                if (item != null && item.info != null && filterName.equals(item.info.name)) {
                    return item;
                }
            }
        }

        return null;
    }

    public void setFilterNames(String left, String right) {
        this.leftFilterName = left;
        this.rightFilterName = right;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * The filter at this place of the list, or null.
     */
    public LocalEffectItem getFilterItem(int index) {
        synchronized (this.filterItems) {
            return index >= 0 && index < this.filterItems.size() ? this.filterItems.get(index) : null;
        }
    }

    /**
     * true (scroll right) picks the previous index and false the next, wrapping at both ends. With
     * 5 items, index 0 with true gives 4, and index 4 with false gives 0. An empty list leaves
     * adjacentIndex unchanged.
     */
    private void updateAdjacentIndex(boolean scroll) {
        int size = this.filterItems.size();
        int i;
        if (size > 0) {
            if (scroll) {
                if (this.currentIndex == 0) {
                    this.adjacentIndex = size - 1;
                } else {
                    i = this.currentIndex;
                    --i;
                    this.adjacentIndex = i;
                }
            } else if (this.currentIndex == size - 1) {
                this.adjacentIndex = 0;
            } else {
                i = this.currentIndex;
                ++i;
                this.adjacentIndex = i;
            }
        }

    }

    /**
     * Hook that does nothing here; toNextFilter(true) calls it when an advance starts.
     */
    public void onFilterSwitched() {
    }

    public LocalEffectItem getCurrentItem() {
        return this.currentItem;
    }

    public abstract void applyIntensity(float intensity);

    public abstract void applyEffectItem(LocalEffectItem effectItem);

    public abstract void applyFilterPair(LocalEffectItem leftItem, LocalEffectItem rightItem);

    /**
     * Both subclasses store these arguments in the shared fields before touching the wrapper, and
     * applyIntensity relies on that to re-apply the setup.
     */
    public abstract void applyLuts(String leftLutPath, String rightLutPath, float blendRatio, boolean reverseOrder);

    /**
     * Called on every animation tick with a value in 0..1; the exact values 0.0 and 1.0 mark the
     * end of a transition.
     */
    abstract void applyTransitionProgress(float progress);

    public abstract float getIntensity();
}
