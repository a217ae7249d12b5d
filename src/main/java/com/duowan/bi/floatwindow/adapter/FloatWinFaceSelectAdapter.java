/*
 * Adapter for the floating window's face-picking grid. It mixes an add-face tile (type 0) with
 * face tiles (type 1), and all tiles share one square size set by setColumns. Face tiles show a
 * delete button while delete mode is on. In mode 1 a face with no colorFaceUrl is hidden rather
 * than removed, so it still holds its adapter position.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 悬浮窗选脸页面 ，适配器
 */
public class FloatWinFaceSelectAdapter extends BaseMultiItemQuickAdapter<FaceObjImg, BaseViewHolder> {

    /**
     * Stays 0 until setColumns runs, so setColumns must be called before tiles bind, or they are
     * laid out at zero size.
     */
    private int itemSize;

    public int columnCount = 6;
    private Context context;
    private int mode = 0;
    private boolean deleteMode = false;

    public FloatWinFaceSelectAdapter(Context context, int showMode) {
        super(null);
        this.context = context;
        addItemType(0, R.layout.float_win_face_select_item_add);
        addItemType(1, R.layout.float_win_face_select_item_face);
        mode = showMode;
    }

    public void setColumns(int count, int spanDp) {
        this.columnCount = count;
        int screenW = ScreenUtil.getScreenWidth();
        // The dp value is spanDp * columnCount + 1, not spanDp times (count + 1). For 6 columns
        // and spanDp 5 that is 31dp, about 93px where 1dp is 3px, giving (1080 - 93) / 6 = 164 on
        // a 1080px screen.
        this.itemSize = (screenW - ScreenUtil.dip2px(context, spanDp * columnCount  +1 )) / columnCount;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Always redraws; setMode below redraws only when the mode actually changes.
     */
    public void setDeleteMode(boolean bDelete) {
        deleteMode = bDelete;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, FaceObjImg item) {
        final View rootView = helper.getConvertView();
        // Type 0 is the add tile, and only its size is set here; item data is not read for it.
        if (helper.getItemViewType() == 0) {
            rootView.setVisibility(View.VISIBLE);
            ImageView imageView = helper.getView(R.id.add_face);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = lp.height = itemSize;
            imageView.setLayoutParams(lp);
        } else if (helper.getItemViewType() == 1) {
            SimpleDraweeView draweeView = helper.getView(R.id.face_sdv);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) draweeView.getLayoutParams();
            lp.width = lp.height = itemSize;
            draweeView.setLayoutParams(lp);

            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.fw_face_candidate_default_icon);
            ImageSelectorUtil.displayImage(draweeView, item.imgUrl);

            helper.getView(R.id.btn_del).setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            if (mode == 1) { //模式1下，需要 colorFaceUrl 非空才能显示
                if (TextUtils.isEmpty(item.colorFaceUrl)) {
                    rootView.setVisibility(View.GONE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else { //其他模式下，全部显示
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

}
