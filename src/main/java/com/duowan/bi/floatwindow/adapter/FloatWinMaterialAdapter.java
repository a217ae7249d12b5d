/*
 * Feeds a staggered two-column list of float-window materials, each row showing a cover sized to
 * the material's aspect ratio, a name and a border around both. getView reuses rows through
 * MaterialViewHolder and gives every row a fresh PreviewGestureListener plus a click listener.
 * Touches go through the gesture listener: a long press stops the list from intercepting and opens
 * a preview, lifting the finger cancels it, and a single tap is turned into a click. That click
 * hands the locally cached file to the share listener. The preview listener is captured at bind
 * time and the share listener is read at click time.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.FwMaterialItem;
import com.duowan.bi.floatwindow.view.FWMaterialPLAListView;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.plalistview.PLA_AbsListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.util.LogUtil;

import java.io.File;

public class FloatWinMaterialAdapter extends BaseListAdapter<FwMaterialItem> {

    /**
     * When true, row clicks return before any cache lookup or share call.
     */
    private boolean clickDisabled = false;
    /**
     * 每个素材的宽度
     */
    private final int columnWidth = ScreenUtil.getScreenWidth(AppContextHolder.getContext()) / 2;
    /**
     * Extra vertical space added to the cover height to size the border: 31dp converted to pixels
     * once in the constructor.
     */
    private final int extraHeight;
    private OnItemPreviewListener previewListener;
    private OnFloatWinMaterialShareListener shareListener;// 分享点击事件

    public void setPreviewListener(OnItemPreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    public void setShareListener(OnFloatWinMaterialShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public FloatWinMaterialAdapter(Context context) {
        super(context);
        extraHeight = DensityUtil2.dpToPx(31, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MaterialViewHolder holder;
        // Only a newly inflated view builds a holder; a reused view already carries one in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.float_win_material_item, null);
            holder = new MaterialViewHolder(convertView, columnWidth);
            convertView.setTag(holder);
        } else {
            holder = (MaterialViewHolder) convertView.getTag();
        }

        final FwMaterialItem material = items.get(position);

        ImageSelectorUtil.loadImage(holder.cover, material.url);

        holder.nameView.setText(material.name);
        holder.item = material;

        //根据比例计算封面图的高度，宽度为0时使用列宽
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.cover.getLayoutParams();
        // Width is multiplied before dividing so integer math keeps precision; e.g. a 540 px
        // column and a material 300 wide and 600 high give 540*600/300 = 1080 px. A zero width
        // would divide by zero, so the cover falls back to a square of column width.
        layoutParams.height = (material.width == 0 ? columnWidth : columnWidth * material.height / material.width);
        holder.cover.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams borderLayoutParams = (RelativeLayout.LayoutParams) holder.border.getLayoutParams();
        // The border spans the cover plus the fixed extra; with the 1080 px cover above and 31dp =
        // 93 px at density 3, the border is 1173 px.
        borderLayoutParams.height = extraHeight + layoutParams.height;
        holder.border.setLayoutParams(borderLayoutParams);

        // parent is cast to FWMaterialPLAListView, so this adapter only works when attached to
        // that list type. A new listener on each bind keeps it tied to the row's current item.
        convertView.setOnTouchListener(new PreviewGestureListener((FWMaterialPLAListView) parent, holder.item, previewListener));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickDisabled) {// 点击被屏蔽时不处理
                    return;
                }
                if (!TextUtils.isEmpty(material.url)) {
                    // Sharing needs the image already in the local cache; if no file comes back,
                    // the tap does nothing. A type of 2 is passed on as the video flag.
                    File file = CommonUtils.getCachedFile(material.url);
                    if (file != null && shareListener != null) {
                        shareListener.share(material, file, material.type == 2);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views and current item. Building it also fixes the row to column width
     * with wrap-content height, using the list's own layout params.
     */
    class MaterialViewHolder {
        SimpleDraweeView cover;
        TextView nameView;
        View border;
        FwMaterialItem item;

        public MaterialViewHolder(View itemView, int width) {
            cover = itemView.findViewById(R.id.material_img);
            itemView.setLayoutParams(new PLA_AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            nameView = itemView.findViewById(R.id.material_name);
            border = itemView.findViewById(R.id.material_border);
        }
    }

    /**
     * Turns raw touches on one row into preview and click actions through a GestureDetector.
     * currentView is updated on every touch, so the callbacks act on the view being touched.
     */
    public static class PreviewGestureListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

        private FwMaterialItem item;
        private OnItemPreviewListener previewListener;
        private GestureDetector gestureDetector;
        private View currentView;

        private FWMaterialPLAListView listView;

        public PreviewGestureListener(FWMaterialPLAListView listView, FwMaterialItem item, OnItemPreviewListener listener) {
            this.item = item;
            this.listView = listView;
            this.previewListener = listener;
            gestureDetector = new GestureDetector(listView.getContext(), this);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Parent interception is allowed again before the synthetic click, so a tap leaves the
            // list free to scroll.
            listView.requestDisallowInterceptTouchEvent(false);
            currentView.performClick();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Stops the list from treating the gesture as a scroll while the preview is shown;
            // ACTION_UP in onTouch releases this lock.
            listView.requestDisallowInterceptTouchEvent(true);
            if (previewListener != null) {
                previewListener.imgPreview(currentView, item, 0);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            currentView = v;

            int action = event.getAction();
            LogUtil.debug(Integer.valueOf(action));
            // On finger up, the preview is cancelled and the padding and interception are reset,
            // whether or not a long press happened.
            if (action == MotionEvent.ACTION_UP) {
                if (previewListener != null) {
                    previewListener.cancelPreview();
                }
                v.setPadding(0, 0, 0, 0);
                listView.requestDisallowInterceptTouchEvent(false);
            }
            // The event still reaches the detector after the reset, so the ACTION_UP of a tap can
            // trigger onSingleTapUp.
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Implemented by the host to show a preview on long press and hide it when the finger lifts;
     * this adapter always passes 0 as pos.
     */
    public interface OnItemPreviewListener {

        void imgPreview(View view, FwMaterialItem item, int pos);

        void cancelPreview();
    }

    /**
     * 表情和视频的分享
     */
    public interface OnFloatWinMaterialShareListener {

        void share(FwMaterialItem item, File file, boolean isVideo);

    }
}
