/*
 * Shows a full-screen, focusable popup that pages through DouTuHotImg items in a ViewPager backed
 * by DoutuImgPopupWindowAdapter, with arrow buttons, a report dialog and slide-in and slide-out
 * animations. The constructor registers a share listener with ShareManager and builds the views,
 * and release() unregisters that listener, recycles the adapter's cards and dismisses the popup.
 * Callers load data through setImagesAt, which sets currentPosition before it updates the adapter
 * and pager. The nested PageChangeListener then keeps currentPosition, the arrows, the bottom
 * cover and the load-more flag in step as the user swipes.
 */
package com.duowan.bi.doutu.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.bigger.share.ShareManager;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuActionShareListener;
import com.duowan.bi.doutu.DoutuHelper;
import com.duowan.bi.doutu.adapter.DoutuImgPopupWindowAdapter;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.EmoticonReportRequest;
import com.duowan.bi.proto.ReportBiaoqingRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.Method;

import java.io.File;
import java.util.List;

/**
 * 斗图大图预览popup
 */
public class DoutuImgPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Called from dismiss() with the index of the page that was shown last.
     */
    public interface OnImgPopupWindowDismissListener {
        public void onDismiss(int position);
    }

    /**
     * Requested once when the third-to-last page is selected, and not again until the owner calls
     * resetLoadingFlag().
     */
    public interface OnReadyToLoadMoreDataListener {
        public void loadMoreData();
    }

    public static interface OnUncollectListener {
        void uncollectEmoticon(DouTuHotImg douTuHotImg);
    }

    public static interface IFinalShareFileListener {
        void finalShareFile(File file);
    }

    private DouTuActionShareListener shareListener;
    private ViewPager viewPager;
    private View outsideLayout;
    private View wxMomentShareButton;
    private View downloadButton;
    private View reportButton;
    View leftArrow;
    View rightArrow;
    View bottomCover;
    /**
     * Selects which preview event showAtLocation logs (1 hot, 0 package, 2 other) and is also
     * passed to the adapter; the constructor always overwrites the default.
     */
    private int sourceType = 2;
    /**
     * Index of the shown page, written by setImagesAt and onPageSelected and read by the arrows,
     * report, share-cover and dismiss logic.
     */
    int currentPosition = 0;

    String keyword;

    DoutuImgPopupWindowAdapter adapter;

    private OnImgPopupWindowDismissListener dismissListener;
    /**
     * Blocks repeated load-more requests while one is pending; only resetLoadingFlag() clears it.
     */
    boolean loadingMore = false;
    OnReadyToLoadMoreDataListener loadMoreListener;
    Method.Func1<Integer, Void> pageSelectedCallback;

    /**
     * A value of 2 hides the download button; the value is also handed to the adapter.
     */
    private int popupType = 1;

    private Activity activity;

    /**
     * Uses popupType 1.
     */
    public DoutuImgPopupWindow(Activity activity, int sourceType) {
        this(activity, 1, sourceType);
    }

    public DoutuImgPopupWindow(Activity activity, int popupType, int sourceType) {
        super();
        this.activity = activity;
        this.shareListener = new DouTuActionShareListener(this.activity);
        this.popupType = popupType;
        this.sourceType = sourceType;
        // Each popup built here stays registered with the shared manager until release() removes
        // the listener.
        ShareManager.getInstance().addShareUIListener(shareListener);
        // Must run before bindListeners, which dereferences the views found here.
        initViews();
        bindListeners();
    }

    /**
     * The listener runs after the window closes, whether dismissal comes directly, from
     * dismissWithAnimation or from release.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null)
            dismissListener.onDismiss(currentPosition);
    }

    private void initViews() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        View viewLayout = LayoutInflater.from(activity).inflate(R.layout.doutu_img_popup_window_layout, null);
        setContentView(viewLayout);
        // Focusable so the popup window itself receives focus and key input.
        setFocusable(true);
        outsideLayout = viewLayout.findViewById(R.id.outside_layout);
        downloadButton = viewLayout.findViewById(R.id.btn_download);
        leftArrow = viewLayout.findViewById(R.id.doutu_popup_left_arrow);
        rightArrow = viewLayout.findViewById(R.id.doutu_popup_right_arrow);
        bottomCover = viewLayout.findViewById(R.id.popup_bottom_cover);
        wxMomentShareButton = viewLayout.findViewById(R.id.wx_moment_share);
        View editButton = viewLayout.findViewById(R.id.btn_edit);
        downloadButton = viewLayout.findViewById(R.id.btn_download);
        viewPager = (ViewPager) viewLayout.findViewById(R.id.img_view_pager);
        reportButton = viewLayout.findViewById(R.id.report_evil_emo);
        adapter = new DoutuImgPopupWindowAdapter(activity, this.popupType, this.sourceType);
        viewPager.setAdapter(adapter);
        // The download button is hidden only for popupType 2.
        downloadButton.setVisibility(this.popupType == 2 ? View.GONE : View.VISIBLE);

    }

    private void bindListeners() {
        reportButton.setOnClickListener(this);
        outsideLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    private void onImageChanged(DouTuHotImg image) {

    }

    /**
     * Static nested class that holds the popup explicitly and reads and writes its package-private
     * fields directly.
     */
    static class PageChangeListener implements ViewPager.OnPageChangeListener {
        int scrollState = ViewPager.SCROLL_STATE_IDLE;

        final DoutuImgPopupWindow popup;

        PageChangeListener(DoutuImgPopupWindow popup) {
            this.popup = popup;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            // While a finger drags, the arrows are hidden and the bottom cover shows only if there
            // is more than one page; on settling or idle, the arrows are recomputed from
            // currentPosition.
            if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                popup.leftArrow.setVisibility(View.GONE);
                popup.rightArrow.setVisibility(View.GONE);
                if (popup.adapter.getCount() > 1)
                    popup.bottomCover.setVisibility(View.VISIBLE);
            } else {
                popup.updateArrows(popup.currentPosition);
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                popup.bottomCover.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Each scroll callback reschedules hideCoverTask, so the cover disappears 200 ms after
            // the last callback unless a drag is still in progress.
            if (this.scrollState != ViewPager.SCROLL_STATE_IDLE) {
                if (popup.adapter.getCount() > 1)
                    popup.bottomCover.setVisibility(View.VISIBLE);
                popup.bottomCover.removeCallbacks(hideCoverTask);
                popup.bottomCover.postDelayed(hideCoverTask, 200);
            }

        }

        @Override
        public void onPageSelected(int arg0) {
            // Page-change statistics are counted only when the selected index differs from the
            // stored one.
            if (popup.currentPosition != arg0) {
                StatisticsUtil2.onEvent("DoutuPopupWinPageChange");
                ReportEventCall.reportEvent("DoutuPopupWinPageChange");
            }
            popup.currentPosition = arg0;
            // With 20 items, selecting index 17 requests more data; with exactly 3 items, index 0
            // triggers it. Appending items raises the count, which moves the threshold for the
            // next batch.
            if (arg0 == popup.adapter.getCount() - 3 && !popup.loadingMore && popup.loadMoreListener != null) {
                popup.loadingMore = true;
                popup.loadMoreListener.loadMoreData();
            }
            if (popup.pageSelectedCallback != null) {
                popup.pageSelectedCallback.invoke(arg0);
            }
            popup.updateArrows(arg0);
            popup.updateCover(popup.adapter.getItem(arg0));
            // The keyword set through setKeyword is logged as an event id on every selection.
            StatisticsUtil2.onEvent(popup.keyword);

        }

        /**
         * Checks the drag state when it runs, so the cover stays visible while the finger is still
         * down.
         */
        Runnable hideCoverTask = new Runnable() {
            @Override
            public void run() {
                if (scrollState != ViewPager.SCROLL_STATE_DRAGGING)
                    popup.bottomCover.setVisibility(View.INVISIBLE);
            }
        };
    }

    @Override
    public void onClick(View v) {

        if (v == outsideLayout) {
            dismissWithAnimation();
        } else if (v == leftArrow) {
            // Arrows step the pager by one page; updateArrows hides the left arrow at index 0 and
            // the right arrow at the last index.
            viewPager.setCurrentItem(currentPosition - 1);
        } else if (v == rightArrow) {
            viewPager.setCurrentItem(currentPosition + 1);

        } else if (v == reportButton) {
            showReportDialog();
        }
    }

    /**
     * Needs an item at currentPosition and a logged-in user, otherwise it opens login; the item id
     * must parse as an int.
     */
    private void reportCurrentImg() {
        if (adapter.getItem(currentPosition) == null) {
            return;
        }
        if (!UserModel.isLogined()) {
            ImageViewerLauncher.launchLogin(activity);
            return;
        }
        LogUtil.log(adapter.getItem(currentPosition).id);
        ReportBiaoqingRequest.report(Integer.parseInt(adapter.getItem(currentPosition).id), new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse data) {
                // Codes below ResponseCode2.SUCCESS count as a failed report; equal or higher
                // codes count as success.
                if (data.resultCode < ResponseCode2.SUCCESS) {
                    ToastUtil.showError("举报失败");

                } else {
                    ToastUtil.showSuccess("举报成功");
                }
            }

        });
    }

    private void showReportDialog() {
        if (activity == null) {
            return;
        }
        ConfirmDialog2 mReportDialog = new ConfirmDialog2(activity);
        mReportDialog.setMessage("要举报该斗图表情吗？").setPositiveText("举报").setNegativeText("取消");
        mReportDialog.setButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only button index 1, the report button, sends the report; any other button just
                // closes the dialog.
                if (which == 1) {
                    reportCurrentImg();
                }
                dialog.dismiss();
            }
        });
        mReportDialog.show();
    }

    public void resetLoadingFlag() {
        loadingMore = false;
    }

    /**
     * Cancels requests keyed by the EmoticonReportRequest class hash, drops the share listener and
     * recycles the cards; dismissing here also notifies dismissListener.
     */
    public void release() {
        ProtoRequest.cancel(EmoticonReportRequest.class.hashCode());
        ShareManager.getInstance().removeShareUIListener(shareListener);
        adapter.recycleCards();
        if (isShowing())
            dismiss();
    }

    public DouTuHotImg getCurrentImg() {
        return adapter.getItem(currentPosition);
    }

    public void setKeyword(String str) {
        keyword = str;
    }

    public void setReportButtonVisible(boolean visible) {
        reportButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the current index, which falls back to 0 if it is out of range for the new list.
     */
    public void setImages(List<DouTuHotImg> images, boolean updateNow) {
        setImagesAt(images, currentPosition, updateNow);
    }

    public void setImagesAt(List<DouTuHotImg> images, int position) {
        setImagesAt(images, position, true);
    }

    public void setImagesAt(List<DouTuHotImg> images, int position, boolean updateNow) {
        // For example, position 5 with 3 images becomes 0.
        if (images != null && (position < 0 || position >= images.size()))
            position = 0;
        // Set before setCurrentItem so that onPageSelected sees an equal index and skips the
        // page-change statistics.
        currentPosition = position;
        if (images.size() > 0) {
            onImageChanged(images.get(currentPosition));
        }
        adapter.setItems(images, updateNow);
        viewPager.setCurrentItem(position);
        updateArrows(position);
        updateCover(images.size() > 0 ? images.get(position) : null);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is compared with 12344 and the result passed on as a flag; the
        // storage-denied dialog appears when permission is not granted.
        if (!PermissionUtils.isPermissionGranted(12344 == requestCode, permissions, grantResults)) {
            PermissionUtils.showStorageDeniedDialog(activity);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The guard means a repeated call neither replays the enter animation nor logs the preview
        // again.
        if (!isShowing()) {
            super.showAtLocation(parent, gravity, x, y);
            playAnimation(R.anim.doutu_action_popup_enter, null);
            if (null != adapter.getItem(currentPosition)) {
                // Sends an operation report for the current item's listid when the popup opens.
                StickerOperateRequest.sendOperate(1, adapter.getItem(currentPosition).listid, 4);
            }
            switch (this.sourceType) {
                case 1:
                    StatisticsUtil2.onEvent("EmojiPreview4Hot");
                    break;
                case 0:
                    StatisticsUtil2.onEvent("EmojiPreview4Pkg");
                    break;
                case 2:
                    StatisticsUtil2.onEvent("EmojiPreview4Other");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The window is dismissed only in onAnimationEnd, so it stays visible until the exit animation
     * finishes.
     */
    public void dismissWithAnimation() {
        playAnimation(R.anim.doutu_action_popup_exit, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
    }

    public void setPageSelectedCallback(Method.Func1<Integer, Void> callback) {
        pageSelectedCallback = callback;
    }

    public void setUncollectListener(OnUncollectListener listener) {
        adapter.setUncollectListener(listener);
    }

    public void setShareFileListener(IFinalShareFileListener listener) {
        adapter.setShareFileListener(listener);
    }

    public void setDismissListener(OnImgPopupWindowDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setLoadMoreListener(OnReadyToLoadMoreDataListener listener) {
        this.loadMoreListener = listener;
    }

    private void updateCover(DouTuHotImg img) {
        if (img == null)
            return;
        // pic_type 2 is treated as a GIF. The moment-share button is hidden for GIFs and shown
        // otherwise, but only when a non-empty URL exists; otherwise its visibility stays
        // unchanged.
        boolean isGif = img.pic_type == 2;
        String url = DoutuHelper.urlFromData(img);
        if (!TextUtils.isEmpty(url))
            wxMomentShareButton.setVisibility(isGif ? View.GONE : View.VISIBLE);
    }

    /**
     * With 5 pages, position 0 hides the left arrow and position 4 hides the right one; with an
     * empty adapter both are hidden.
     */
    private void updateArrows(int position) {
        if (position > 0)
            leftArrow.setVisibility(View.VISIBLE);
        else
            leftArrow.setVisibility(View.GONE);
        if (position >= adapter.getCount() - 1)
            rightArrow.setVisibility(View.GONE);
        else
            rightArrow.setVisibility(View.VISIBLE);
    }

    private void playAnimation(int animResId, Animation.AnimationListener listener) {
        // The animation resource must define a translate animation for this cast to succeed;
        // fillAfter keeps the final offset, and only the pager is animated.
        TranslateAnimation popupBottomAnim = (TranslateAnimation) AnimationUtils.loadAnimation(activity, animResId);
        popupBottomAnim.setFillAfter(true);
        popupBottomAnim.setAnimationListener(listener);
        viewPager.startAnimation(popupBottomAnim);
    }

}
