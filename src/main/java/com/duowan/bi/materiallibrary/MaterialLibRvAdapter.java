/*
 * Feeds a two-column grid of material items, sizing each cell from the item's original
 * height-to-width ratio and loading its resized cover image through the image service. Each item's
 * ratio is computed once per sId and kept in a static map shared by every instance of this
 * adapter. Whole-item clicks and cover-child clicks both pass a fast-click guard and a bounds
 * check before reaching openPreview. openPreview starts the preview screen only when a registered
 * listener returns paging data.
 */
package com.duowan.bi.materiallibrary;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bi.baseapi.service.image.IImageService;
import com.bi.basesdk.util.ClickUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.entity.MorePreviewData;
import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.athena.core.axis.Axis;

public class MaterialLibRvAdapter extends BaseQuickAdapter<TuKuDetail, MaterialLibRvAdapter.MaterialLibViewHolder>
        implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Keyed by item sId. Because it is static, ratios outlive the adapter and its screen. A stored
     * 0 counts as missing and is recomputed on the next lookup.
     */
    private static final Map<Integer, Double> sizeCache = new HashMap<>();
    private Activity activity;
    /**
     * Both this field and paddingPx come from 0 dp in the constructor, so both are 0 px and the
     * column width works out to screenWidth / 2.
     */
    private final int gutterPx;
    private final int paddingPx;
    private int screenWidth;
    private String previewSource;

    private IItemClickLoadMoreData loadMoreListener;

    /**
     * The id is the adapter position, so an id follows the slot and not the item sitting in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class MaterialLibViewHolder extends BaseViewHolder {

        MaterialLibViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Supplies the paging state that openPreview hands to the preview screen; if the listener is
     * not set or returns null, previews never open.
     */
    interface IItemClickLoadMoreData {
        MorePreviewData getMorePreviewData();
    }

    /**
     * The screen width is read once here from the activity's default display; later width changes
     * do not resize cells. The adapter also registers itself for both click callbacks.
     */
    public MaterialLibRvAdapter(Activity activity, String previewSource) {
        super(R.layout.material_lib_rv_item_layout);
        this.activity = activity;
        this.previewSource = previewSource;
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        gutterPx = dpToPx(this.activity, 0);
        paddingPx = dpToPx(this.activity, 0);

        setOnItemClickListener(this);
        setOnItemChildClickListener(this);
    }

    private void bindItem(final MaterialLibViewHolder holder, TuKuDetail item, int position) {
        // mContext is cast to Activity here, so the adapter must be attached to views whose
        // context is an Activity. The cell and cover are sized before the image load is issued.
        sizeItemLayout((Activity) mContext, holder.getView(R.id.item_layout), item);
        sizeCoverLayout((Activity) mContext, holder.getView(R.id.cover_sdv), item);
        loadCoverImage(holder, item, position);
        holder.setAssociatedObject(item);
    }

    public void setLoadMoreListener(IItemClickLoadMoreData loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // openPreview repeats this same check, so this guard only skips the call early.
        if (position >= 0 && !mData.isEmpty() && position < mData.size()) {
            openPreview(position);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The upper bound is not checked here, but openPreview checks position < size, so an
        // out-of-range position does nothing.
        if (position >= 0 && mData.size() > 0) {
            openPreview(position);
        }
    }

    public boolean hasNoData() {
        return getData().isEmpty();
    }

    @Override
    protected void convert(MaterialLibViewHolder helper, TuKuDetail item) {
        MLog.info(TAG, "#convert getLayoutPosition():" + helper.getLayoutPosition());
        bindItem(helper, item, helper.getPosition());
        addCoverClickListener(helper);
    }

    private void sizeItemLayout(Activity activity, View item, TuKuDetail detail) {
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        // Example: screenWidth 1080 with 0 px padding and gutter gives (1080 - 0 - 0) / 2 = 540
        // px. A ratio of 1.5 then gives a height of 810, while an unknown ratio (0) falls back to
        // 540 px, a square cell.
        lp.width = ((screenWidth - paddingPx * 3) - gutterPx * 1) / 2;

        double ratio = getImageRatio(activity, detail);
        if (ratio > 0) {
            lp.height = (int) (lp.width * ratio);
            lp.height += dp(0);
        } else {
            lp.height = screenWidth / 2;
            lp.height += dp(0);
        }
    }

    private void addCoverClickListener(BaseViewHolder helper) {
        helper.addOnClickListener(R.id.cover_sdv);
    }

    private void loadCoverImage(MaterialLibViewHolder holder, TuKuDetail item, int mPosition) {
        ImageView image = holder.getView(R.id.cover_sdv);

        String iconUri = Uri.parse(item.img_resize).toString();
        Axis.INSTANCE.getService(IImageService.class).universalLoadUrl(iconUri, image,
                R.drawable.placeholder_default, true, true, -1);
    }

    private int dp(int dpVal) {
        return dpToPx(mContext, dpVal);
    }

    /**
     * Uses the same width and height rule as sizeItemLayout, without the dp addition.
     */
    private void sizeCoverLayout(Activity activity, View cover, TuKuDetail detail) {
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.width = ((screenWidth - paddingPx * 3) - gutterPx * 1) / 2;

        double ratio = getImageRatio(activity, detail);
        if (ratio > 0) {
            lp.height = (int) (lp.width * ratio);
        } else {
            lp.height = screenWidth / 2;
        }
    }

    /**
     * Looks the ratio up by sId, computes it on a miss or a cached 0, and stores the result. A
     * zero-width item therefore stores 0 again and is recomputed on every bind.
     */
    private double getImageRatio(Activity activity, TuKuDetail detail) {
        Double ratio = sizeCache.get(detail.sId);
        if (ratio == null || ratio.doubleValue() == 0) {
            ratio = computeRatio(activity, detail.img_original_width, detail.img_original_height);
            sizeCache.put(detail.sId, ratio);
        }
        return ratio;
    }

    /**
     * Rounds half up to whole pixels. Example: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which
     * truncates to 8 px.
     */
    private int dpToPx(Context context, int dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * The whole current list and the clicked position are handed over, so the preview can page
     * through the same items.
     */
    public void openPreview(int position) {
        if (position >= 0 && !mData.isEmpty() && position < mData.size()) {
            MorePreviewData morePreviewData = null;
            if (loadMoreListener != null) {
                morePreviewData = loadMoreListener.getMorePreviewData();
            }

            if (morePreviewData != null) {
                // The adapter's backing list must be an ArrayList, or this cast throws
                // ClassCastException.
                ArrayList<TuKuDetail> dataList = (ArrayList<TuKuDetail>) mData;
                MaterialPreviewActivity.start(activity, dataList, position, morePreviewData, previewSource);
            }

        }
    }

    /**
     * Returns height over width as a double; for example, 600 wide by 900 high gives 1.5. A width
     * of 0 returns 0, which callers treat as an unknown size.
     */
    private double computeRatio(Activity activity, int w, int h) {
        if (w == 0) {
            return 0;
        }
        return h / (w * 1.0);
    }
}
