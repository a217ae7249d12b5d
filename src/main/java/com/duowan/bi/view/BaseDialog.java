/*
 * Builds a bottom share sheet in code: a title, a row of share buttons, a row of extra actions and
 * a cancel row, in a full-width window with a transparent background pinned to the bottom. The
 * five share slots start hidden, and each entity setter hands its entity to the matching share
 * view and shows the slot only when the entity is non-null. The four extra actions start hidden
 * together with their row; each getter reveals its item and the row, so only the actions a caller
 * asks for appear. show does nothing while the activity is finishing.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigger.share.IToShareInterceptor;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.ui.view.BaseShareView;
import com.bigger.share.ui.view.ShareView;
import com.duowan.bi.share.view.QQFriendShareView;
import com.duowan.bi.share.view.QZoneShareView;
import com.duowan.bi.share.view.WXMomentShareView;
import com.duowan.bi.share.view.WxFriendShareView;

/**
 * Bottom share sheet. The first row has one button per share target (QQ, QZone, WeChat, WeChat
 * moments, WeChat favorites); a target is shown only while it has an entity, so passing null hides
 * it. The second row holds the extra actions Kuaishou ({@link #firstItemView}), Douyin
 * ({@link #secondItemView}), save ({@link #thirdItemView}) and "more"; they stay hidden until the
 * owner asks for the view with its getter (to set its listener). The sheet stays open while a share
 * runs, so subclasses that listen while attached get the result; the cancel row closes it.
 */
public class BaseDialog extends Dialog {

    /**
     * Kept for subclasses and for the finishing check in show.
     */
    protected final Activity activity;

    private final LinearLayout shareRow;
    private final LinearLayout extraRow;

    private final BaseShareView qqView;
    private final BaseShareView qzoneView;
    private final BaseShareView wxView;
    private final BaseShareView wxMomentsView;
    private final BaseShareView favoriteView;
    /**
     * Each slot is the column holding a share view and its label; visibility is switched on the
     * slot rather than the view, so the label hides together with the button.
     */
    private final View qqSlot, qzoneSlot, wxSlot, wxMomentsSlot, favoriteSlot;

    /** Kuaishou. */
    protected final View firstItemView;
    /** Douyin. */
    protected final View secondItemView;
    /** Save to album. */
    protected final View thirdItemView;
    /**
     * Revealed on demand by getMoreButton like the other extra actions; as built it has no click
     * listener of its own.
     */
    protected final View moreButton;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, dp(12), 0, 0);

        TextView title = label("分享到", 14, 0xff999999);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(28)));

        // Every slot gets weight 1, but a GONE slot takes no space, so the visible slots share the
        // row width equally.
        shareRow = row();
        qqView = new QQFriendShareView(activity);
        qzoneView = new QZoneShareView(activity);
        wxView = new WxFriendShareView(activity);
        wxMomentsView = new WXMomentShareView(activity);
        favoriteView = new ShareView(activity);
        qqSlot = slot(shareRow, qqView, "QQ好友");
        qzoneSlot = slot(shareRow, qzoneView, "QQ空间");
        wxSlot = slot(shareRow, wxView, "微信");
        wxMomentsSlot = slot(shareRow, wxMomentsView, "朋友圈");
        favoriteSlot = slot(shareRow, favoriteView, "微信收藏");
        root.addView(shareRow);

        extraRow = row();
        firstItemView = action(extraRow, "快手");
        secondItemView = action(extraRow, "抖音");
        thirdItemView = action(extraRow, "保存");
        moreButton = action(extraRow, "更多");
        // The whole row starts hidden so an unused sheet shows no empty band; reveal turns it on.
        extraRow.setVisibility(View.GONE);
        root.addView(extraRow);

        TextView cancel = label("取消", 16, 0xff262626);
        // Apart from a touch outside the sheet, this row is the only thing in this class that
        // closes it; share taps leave it open.
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelLp.topMargin = dp(8);
        root.addView(cancel, cancelLp);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background leaves the white root as the only visible panel;
            // the width spans the screen while the height wraps the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    // ---- share targets ----

    public void setQqEntity(ShareEntity entity) {
        bind(qqSlot, qqView, entity);
    }

    public void setQzoneEntity(ShareEntity entity) {
        bind(qzoneSlot, qzoneView, entity);
    }

    public void setWxEntity(ShareEntity entity) {
        bind(wxSlot, wxView, entity);
    }

    public void setWxMomentsEntity(ShareEntity entity) {
        bind(wxMomentsSlot, wxMomentsView, entity);
    }

    public void setFavoriteShareEntity(ShareEntity entity) {
        bind(favoriteSlot, favoriteView, entity);
    }

    /** Replaces the QQ button's own check (QQ installed) with this one. */
    public void setQqInterceptor(IToShareInterceptor interceptor) {
        // The interceptor is set on the view itself, so it applies to later entities too; QZone
        // and favorites have no interceptor setter here.
        qqView.setToShareInterceptor(interceptor);
    }

    public void setWeiXinInterceptor(IToShareInterceptor interceptor) {
        wxView.setToShareInterceptor(interceptor);
    }

    public void setMomentInterceptor(IToShareInterceptor interceptor) {
        wxMomentsView.setToShareInterceptor(interceptor);
    }

    // ---- extra actions (shown once asked for) ----

    public View getKuaiShouView() {
        // Asking for the view is what shows it: each getter makes both the item and its row
        // visible.
        return reveal(firstItemView);
    }

    public View getDouYinView() {
        return reveal(secondItemView);
    }

    public View getSaveView() {
        return reveal(thirdItemView);
    }

    public View getMoreButton() {
        return reveal(moreButton);
    }

    @Override
    public void show() {
        // The call is skipped while the activity is finishing; a null activity still falls through
        // to super.show.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        super.show();
    }

    private void bind(View slot, BaseShareView view, ShareEntity entity) {
        // The entity is passed on even when null, and the slot's visibility follows whether it is
        // null.
        view.setShareEntity(entity);
        slot.setVisibility(entity != null ? View.VISIBLE : View.GONE);
    }

    private View reveal(View item) {
        // Calling a getter again only sets the same visibility again.
        item.setVisibility(View.VISIBLE);
        extraRow.setVisibility(View.VISIBLE);
        return item;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(dp(8), dp(8), dp(8), dp(8));
        return row;
    }

    /** A share button with its name below; hidden until it gets an entity. */
    private View slot(LinearLayout row, BaseShareView view, String name) {
        LinearLayout slot = new LinearLayout(getContext());
        slot.setOrientation(LinearLayout.VERTICAL);
        slot.setGravity(Gravity.CENTER_HORIZONTAL);
        // The share view is a fixed 48 dp square, and the label under it wraps its text.
        slot.addView(view, new LinearLayout.LayoutParams(dp(48), dp(48)));
        slot.addView(label(name, 12, 0xff666666), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slot.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row equally among the visible slots.
        row.addView(slot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return slot;
    }

    private View action(LinearLayout row, String name) {
        TextView item = label(name, 13, 0xff262626);
        item.setMinHeight(dp(48));
        item.setVisibility(View.GONE);
        row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return item;
    }

    private TextView label(String text, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 14 dp at density 2.625
        // is 36.75 and becomes 37, where a plain cast would give 36.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
