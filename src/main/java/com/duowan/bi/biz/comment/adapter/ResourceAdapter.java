/*
 * Binds comment media items, image or video, to rows with a cover, a check box and a favor icon.
 * It routes user input to one ICallBack. Taps and long presses come through a
 * ResourceTouchListener attached to each cover, and check changes through this adapter. The
 * callback may veto a check change, in which case the box is reset from the item's index. Covers
 * are loaded at 300×300 and only when the address changes, tracked in a view tag. An optional
 * AdapterCallback runs before and after each row bind.
 */
package com.duowan.bi.biz.comment.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.listener.ICallBack;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.VideoCoverDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.List;

/**
 * 图片选择列表适配器
 */
public class ResourceAdapter extends BaseQuickAdapter<CommentMediaItem, BaseViewHolder> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Receives clicks, check changes, double taps and long presses. It is read again on each bind,
     * so a new value applies to rows bound afterwards.
     */
    protected ICallBack callBack;

    public ICallBack getCallBack() {
        return callBack;
    }

    /**
     * Host list; ResourceTouchListener casts its adapter back to ResourceAdapter to reach
     * applyFavorState and onClick.
     */
    protected RecyclerView recyclerView;

    /**
     * The item comes from the tag set in convert, so views without that tag are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommentMediaItem item = (CommentMediaItem) buttonView.getTag();
        // A true return means the change is rejected. The listener is detached while restoring the
        // state from item.getIndex() so setChecked does not re-enter this method.
        if (callBack != null && item != null && callBack.onCheckBoxClick(buttonView, item, isChecked)) {
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(item.getIndex() == 0);
            buttonView.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Invoked by the touch listener after a confirmed single tap, with the cover view carrying
        // its item tag.
        CommentMediaItem item = (CommentMediaItem) v.getTag();
        if (callBack != null && item != null) {
            callBack.onClick(v, item);
        }
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    protected AdapterCallback adapterCallback;

    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    public ResourceAdapter(Fragment fragment, RecyclerView recyclerView,
                           @Nullable List<CommentMediaItem> data) {
        super(R.layout.resource_item_layout, data);
        this.recyclerView = recyclerView;
        new ResizeOptions(300, 300);
    }

    public ResourceAdapter(Fragment fragment, RecyclerView recyclerView, @LayoutRes int layoutResId,
                           @Nullable List<CommentMediaItem> data) {
        super(layoutResId, data);
        this.recyclerView = recyclerView;
        new ResizeOptions(300, 300);
    }

    /**
     * Shared by every row, set lazily on the first convert.
     */
    protected Drawable placeholderDrawable;

    @Override
    protected void convert(BaseViewHolder helper, CommentMediaItem item) {
        if (placeholderDrawable == null) {
            placeholderDrawable = helper.getConvertView().getContext().getResources().getDrawable(R.drawable.ic_media_player_70);
        }
        if (adapterCallback != null)
            adapterCallback.onPreConvert(helper, item);
        final VideoCoverDraweeView coverView = helper.getView(R.id.video_cover_draweeview);
        coverView.setTag(item);
        coverView.setClickable(true);
        coverView.setLongClickable(true);
        coverView.setOnTouchListener(new ResourceTouchListener(recyclerView, item, getCallBack()));
        // Source type 1 marks rows that get the cover overlay with the placeholder drawable; any
        // other type shows the image alone.
        coverView.setShowCoverImage(item.getSourceType() == 1);
        loadCoverImage(coverView, item.getOriginUri());
        if (item.getSourceType() == 1) {
            coverView.setCoverDrawable(placeholderDrawable);
        }

        final CheckBox checkBox = helper.getView(R.id.check_box);
        checkBox.setTag(item);
        checkBox.setChecked(item.getIndex() == 0);
        checkBox.setOnCheckedChangeListener(this);

        ImageView favor = helper.getView(R.id.favor_iv);

        // Binding never animates; the animated path is used only from a double tap.
        applyFavorState(favor, item.getCount(), false);
        if (adapterCallback != null)
            adapterCallback.onConvertEnd(helper, item);
    }

    /**
     * @param favor     显示动作的view
     * @param combo     0 隐藏
     * @param playAnima 是否显示动画
     */
    public void applyFavorState(View favor, int combo, boolean playAnima) {
        if (favor == null) {
            return;
        }

        // 1 shows the icon activated and 2 shows it inactive. With playAnima, both fade in and then
        // hide. Any other value hides it at once.
        switch (combo) {
            case 0:
                favor.setVisibility(View.GONE);
                break;
            case 1:
                favor.setActivated(true);
                favor.setVisibility(View.VISIBLE);
                if (playAnima) playFadeAnimation(favor);
                break;
            case 2:
                favor.setVisibility(View.VISIBLE);
                favor.setActivated(false);
                if (playAnima) playFadeAnimation(favor);
                break;
            default:
                favor.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 更新 勾选
     *
     * @param item
     */
    public void refreshCheckBox(CommentMediaItem item) {
        try {
            // indexOf matches by equals, and the adapter position adds the header count. If the
            // row has no bound view, the lookup yields nothing and the call throws. The catch then
            // falls back to rebinding every row.
            int index = getData().indexOf(item);
            if (index >= 0 && index < getData().size()) {
                final CheckBox checkBox = (CheckBox) getViewByPosition(index + getHeaderLayoutCount(), R.id.check_box);
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.getIndex() == 0);
                checkBox.setOnCheckedChangeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                notifyDataSetChanged();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 播放show和hide组合的动画
     *
     * @param target the view to run the animation
     */
    public void playFadeAnimation(View target) {
        // mContext is the adapter's context from BaseQuickAdapter. The listener leaves the view
        // hidden once the animation ends, whatever state applyFavorState set.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in_and_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(anim);
    }

    public void loadCoverImage(SimpleDraweeView view, Uri uri) {
        // The last loaded address is kept under a dedicated tag key. A null address leaves the
        // current image in place.
        Uri tagUri = (Uri) view.getTag(R.id.tag_key_fresco_simple_drawee_view_uri);
        // 地址未变时不重复加载
        if (uri != null && (tagUri == null || !tagUri.equals(uri))) {
            view.setTag(R.id.tag_key_fresco_simple_drawee_view_uri, uri);
            // Images are decoded at 300×300 to keep memory low for grid thumbnails.
            ImageSelectorUtil.loadImageUri(view, uri, new ResizeOptions(300, 300), null, true);
        }
    }
}
