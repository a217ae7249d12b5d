/*
 * Lets the user fill a template input that takes one or more images, shows the picks in a
 * horizontal RecyclerView, and supports drag-to-reorder plus per-image crop or replace. The picker
 * result replaces `images`, and each change rebuilds `shownImages`, a copy padded up to the
 * template's slot count by cycling through the picks; `getImages` exposes that padded list.
 * Tapping a tile stores `selectedIndex` before opening the popup, and the later crop or replace
 * result in `onActivityResult` overwrites that slot. `createView` must run before `bindData` so
 * the RecyclerView and adapter exist when the drag helper is attached.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.view.DensityUtil2;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.cropper.VEMaskImageCropperActivity;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.widget.ImagePopWindow;
import com.yy.bi.videoeditor.widget.ItemTouchHelperAdapter;
import com.yy.bi.videoeditor.widget.SimpleItemTouchHelperCallback;
import com.yy.bi.videoeditor.widget.VeCornerImageView;
import com.yy.bi.videoeditor.widget.VeShadowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多张图片输入(多图模板输入, 多图片组件)
 */
public class InputMultiImageComponent extends BaseInputComponent {


    /**
     * Root of the inflated layout; clicks anywhere on it open the picker (see `bindListeners`).
     */
    private View rootView;
    private TextView titleView;
    private ImageView chooseView;
    private RecyclerView gridView;
    private ImageAdapter adapter;
    /**
     * Padded view of `images`, rebuilt by `fillToCount` after every add, move, remove, crop or
     * replace; this is what validation and `getImages` read.
     */
    private List<UriResource> shownImages;
    /**
     * One-time hint about long-press reordering; any tap or finished drag hides it.
     */
    private View longPressTips;
    /**
     * The images the user actually picked, in display order; the adapter binds these, not the
     * padded list.
     */
    List<UriResource> images;
    /**
     * Tile last tapped, or -1 when none; the crop and replace branches of `onActivityResult`
     * refuse to write while it is negative.
     */
    private int selectedIndex = -1;
    /**
     * Path the crop screen writes its output to; the crop result branch reads it and fails when it
     * is empty.
     */
    String pendingPath;

    public InputMultiImageComponent(@NonNull Context context, @NonNull ViewGroup rootViewGroup, int pickCode) {
        super(context, rootViewGroup, pickCode);
    }

    /**
     * Binds `images` to tiles and applies drag callbacks directly to `images`, rebuilding the
     * padded list after each change.
     */
    class ImageAdapter extends RecyclerView.Adapter<MultiImageViewHolder> implements ItemTouchHelperAdapter {
        /**
         * Position where the current drag gesture began and its latest target; both return to -1
         * when the drag ends, so a drop in place can be told apart from a real move.
         */
        private int dragStart = -1;
        private int dragEnd = -1;

        private ImageAdapter() {
        }

        InputMultiImageComponent getComponent() {
            return InputMultiImageComponent.this;
        }

        @NonNull
        @Override
        public MultiImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(getAppContext()).inflate(R.layout.video_editor_item_simple_img, parent, false);
            return new MultiImageViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull MultiImageViewHolder holder, final int position) {
            ImageView imageView = holder.mImageView;
            // The listener captures the bind-time position, so after a move the data must be
            // rebound (see `onItemMoveEnded`) or taps would address the wrong slot.
            imageView.setOnClickListener(v -> {
                if (longPressTips.getVisibility() == View.VISIBLE) {
                    longPressTips.setVisibility(View.GONE);
                }
                if (position == images.size() && images.size() < getInputBean().getMultiPath().size()) { // 点击加号的情况
                    launchPicker();
                } else { // 点击图片
                    // Remember the tapped slot so the crop or replace result can overwrite it
                    // later.
                    selectedIndex = position;
                    ImagePopWindow imagePopWindow = new ImagePopWindow(getFragment().getContext(), holder.itemView);
                    imagePopWindow.setOnImgPopWindowClickListener(new MultiImageCropListener(this, position));
                }
            });
            // `centerCrop` fills the square tile regardless of the source image's aspect ratio.
            Glide.with(imageView)
                    .load(images.get(position).getUri())
                    .centerCrop()
                    .into(imageView);
            holder.mImgEditTip.setVisibility(View.VISIBLE);
        }

        /**
         * Counts only real picks, not the padded copies.
         */
        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onItemDismiss(int position) {
            images.remove(position);
            shownImages = fillToCount(images, getInputBean().getMultiPath().size());
            notifyItemRemoved(position);
        }

        /**
         * Moves one item through adjacent swaps, so every item in between shifts by one place.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // With free slots left, a target at or past the last real image is pulled back by one,
            // e.g. 2 images in 3 slots turn target 2 into 1.
            if (images.size() < getInputBean().getMultiPath().size()) {
                if (toPosition >= images.size()) {
                    toPosition--; //减掉加号儿占位
                }
            }

            // Keeps only the first `fromPosition` of the gesture, while `dragEnd` tracks the
            // latest target.
            if (dragStart == -1) {
                dragStart = fromPosition;
            }
            dragEnd = toPosition;
            // Bubbling forward: moving 0 to 2 in [A,B,C] swaps (0,1) then (1,2), giving [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(images, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(images, i, i - 1);
                }
            }
            shownImages = fillToCount(images, getInputBean().getMultiPath().size());
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Removes the lifted look that `onItemSelected` applied to the dragged tile.
         */
        @Override
        public void onItemMoveEnded(int position, View view) {

            if (longPressTips.getVisibility() == View.VISIBLE) {
                longPressTips.setVisibility(View.GONE);
            }

            VeShadowLayout shadowView = view.findViewById(R.id.shadow_view);
            shadowView.setDy(0f);
            shadowView.setCornerRadius(0f);
            shadowView.setShadowRadius(0f);
            shadowView.setShadowColor(0);
            shadowView.setInvalidateShadowOnSizeChanged(true);
            shadowView.invalidateShadow();
            // Only a drag that ended somewhere other than where it started forces a full rebind,
            // so click positions captured during binding match the new order.
            if (dragStart != dragEnd) {
                notifyDataSetChanged(); // 防止换位置后 图片内容错乱
                stopHandle();
            }
            dragStart = -1;
            dragEnd = -1;

        }

        /**
         * Lifts the dragged tile with a 4dp downward shadow, 6dp corners and blur, and
         * half-transparent black.
         */
        @Override
        public void onItemSelected(int position, View view) {
            VeShadowLayout shadowView = view.findViewById(R.id.shadow_view);
            shadowView.setDy(DensityUtil2.dip2px(4f));
            shadowView.setCornerRadius(DensityUtil2.dip2px(6f));
            shadowView.setShadowRadius(DensityUtil2.dip2px(6f));
            shadowView.setShadowColor(0x80000000);
            shadowView.setInvalidateShadowOnSizeChanged(true);
            shadowView.invalidateShadow();

        }
    }

    private static class MultiImageViewHolder extends BaseViewHolder {

        VeCornerImageView mImageView;
        VeShadowLayout mShadowView;
        ImageView mImgEditTip;

        MultiImageViewHolder(View itemView) {
            super(itemView);
            mImageView = (VeCornerImageView) itemView.findViewById(R.id.img);
            mShadowView = (VeShadowLayout) itemView.findViewById(R.id.shadow_view);
            mImgEditTip = itemView.findViewById(R.id.image_edit_tip_iv);
        }
    }


    /**
     * With more than one slot, opens the multi-image picker with one crop option per slot and the
     * paths already chosen; otherwise it falls back to the simple single-image call.
     */
    private void launchPicker() {
        if (getInputBean().getMultiPath() != null && getInputBean().getMultiPath().size() > 1) {
            // Paths of the current picks, so the picker can show them as already selected.
            ArrayList<String> alreadySelectedList = new ArrayList<>();
            for (UriResource uri: images) {
                alreadySelectedList.add(uri.getUri().getPath());
            }
            ArrayList<MediaCropOption> options = new ArrayList<>();
            for (InputMultiBean bean: getInputBean().getMultiPath()) {
                MediaCropOption option = new MediaCropOption();
                // Aspect and output size both come from the slot's width and height, so each crop
                // is produced at exactly the slot's pixel size.
                option.aspectX = option.outputX = bean.width;
                option.aspectY = option.outputY = bean.height;
                if (bean.mask != null && !bean.mask.isEmpty())
                    option.maskFilePath = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), bean.mask);

                options.add(option);
            }
            // True when the template's minimum equals its slot count, that is, every slot must be
            // filled.
            boolean maxFull = getInputBean().minPathCount == getInputBean().getMultiPath().size();
            getMediaPicker().startImagePickerForResult(getFragment(), 11, getPickCode(),
                    true, maxFull, 1, getInputBean().getMultiPath().size(), alreadySelectedList, options);
        } else {
            getMediaPicker().startImagePickerForResult(getFragment(), 11, getPickCode(), false, null, false);
        }
    }

    /**
     * The lists are created before the adapter is set, so `getItemCount` never sees a null list.
     */
    private void initRecycler() {
        shownImages = new ArrayList<>();
        images = new ArrayList<>();
        adapter = new ImageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);
    }

    /**
     * Request code 1001 routes the result to the replace branch of `onActivityResult`, which swaps
     * in only the tapped slot.
     */
    final void launchReplacePicker() {
        getMediaPicker().startImagePickerForResult(getFragment(), 11,
                1001, false, null, false);
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_multi_img, viewGroup, false);
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        chooseView = (ImageView) rootView.findViewById(R.id.choose_tv);
        gridView = (RecyclerView) rootView.findViewById(R.id.choose_gridview);
        longPressTips = rootView.findViewById(R.id.long_press_tips);
        // Must follow the `findViewById` calls, since it uses `gridView`.
        initRecycler();
    }

    @Override
    void bindListeners(@NonNull Context context) {
        View.OnClickListener listener = v -> {
            if (longPressTips.getVisibility() == View.VISIBLE) {
                longPressTips.setVisibility(View.GONE);
            }
            launchPicker();
        };
        rootView.setOnClickListener(listener);
    }

    /**
     * Sets the title and chooses the layout for one slot or for several.
     */
    @Override
    void bindData(@NonNull InputBean bean) {
        // Fills `%d` with the slot count, e.g. "Pick %d" with 3 slots becomes "Pick 3".
        if (bean.title.contains("%d")) {
            titleView.setText(String.format(bean.title, bean.getMultiPath().size()));
        } else {
            titleView.setText(bean.title);
        }
        // 设置一个图片的情况
        if (bean.getMultiPath().size() == 1) {
            // A single slot right-aligns a wrap-content strip with a -12dp right margin and no
            // drag support.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            params.topMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = -DensityUtil2.dip2px(12f);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            // Several slots get drag-to-reorder, forwarding gestures to the adapter's move,
            // dismiss and select callbacks.
            SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(gridView);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Returns the padded list, so callers see the slot count filled by repetition rather than only
     * the user's picks.
     */
    public List<UriResource> getImages() {
        return shownImages;
    }

    public List<UriResource> getPreviewImages() {
        return shownImages;
    }

    /**
     * Pads by repeating elements from the start in order: [A,B] with count 5 yields [A,B,A,B,A].
     * An empty or already long enough list is returned as the same object, not a copy.
     */
    private <E> List<E> fillToCount(List<E> origin, int count) {
        if (origin.size() >= count || origin.isEmpty()) {
            return origin;
        }
        List<E> target = new ArrayList<>(origin);
        // 补充元素到需要的个数
        int fill = count - origin.size();
        int fillI = 0;
        for (int i = 0; i < fill; i++) {
            target.add(origin.get(fillI++));
            // Wraps the source index back to 0 after the last element.
            fillI %= origin.size();
        }
        return target;
    }

    /**
     * Sends the image to the plain cropper with output equal to the aspect values; the result
     * returns under `getCropCode`.
     */
    final void cropImage(int aspectX, int aspectY, Uri originUri, String savePath) {
        VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
        option.aspectX = aspectX;
        option.aspectY = aspectY;
        option.outputX = aspectX;
        option.outputY = aspectY;
        option.outputFormat = 1;
        VEImageCropperActivity.start(getFragment(), originUri, Uri.fromFile(new File(savePath)), option, getCropCode());
    }

    /**
     * Crops inside a mask shape: the rectangle is the target size in pixels, and the mask path is
     * resolved against the input resource directory.
     */
    final void cropWithMask(String mask, int width, int height, Uri originUri, String savePath) {
        // 裁剪, 带蒙版的裁剪
        Rect viewRect = new Rect(0, 0, width, height);
        File maskFile = new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(), mask));
        Uri maskUri = Uri.fromFile(maskFile);
        VEMaskImageCropperActivity.start(getFragment(), originUri, maskUri, viewRect, savePath, getCropCode());
    }

    /**
     * Passes when at least one image is shown, or the input is marked to skip validation;
     * otherwise it optionally shows the bean's tip text.
     */
    @Override
    public boolean validate(boolean showTips) {
        if (!(shownImages == null || shownImages.size() == 0) || getInputBean().ignoreValid) {
            return true;
        }
        if (getInputBean() != null && showTips) {
            VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
        }
        return false;
    }

    /**
     * Reports the event as consumed once any image has been chosen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !shownImages.isEmpty();
    }

    /**
     * Handles three results: a new pick replaces all images, a crop or a replace overwrites the
     * selected slot. Each returns true only when the list changed, and anything other than
     * RESULT_OK is ignored.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }

        if (requestCode == getPickCode()) {
            List<UriResource> targets = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            if (targets == null) return false;

            // Compares list hash codes; when they match, the pick is treated as unchanged and
            // nothing is redrawn.
            if (images.hashCode() == targets.hashCode()) return false;
            images = targets;
            shownImages = fillToCount(images, getInputBean().getMultiPath().size());
            if (targets.size() > 0) {
                chooseView.setImageDrawable(getAppContext().getResources().getDrawable(R.drawable.video_editor_ic_input_right_arrow));
                gridView.setVisibility(View.VISIBLE);
                // A -10dp bottom margin pulls the next view up over the blank space under the
                // image strip.
                ViewGroup.MarginLayoutParams miamiMarginLayoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                miamiMarginLayoutParams.bottomMargin = -DensityUtil2.dip2px(10f);// 修种图片背景空白
                rootView.setLayoutParams(miamiMarginLayoutParams);
            } else {
                chooseView.setImageDrawable(getAppContext().getResources().getDrawable(R.drawable.video_editor_bg_add_image));
                gridView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Delayed 100 ms so the rebind has laid out first. Example: 3 images scroll to
                // position 2.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.scrollToPosition(images.size() - 1); // 滚到最右侧显示新加的那一个
                    }
                }, 100);

            }
            // After the first pick, the formatted title gives way to a fixed multi-image title.
            if (getInputBean().getMultiPath().size() > 1) {
                titleView.setText(R.string.video_editor_multi_image_title);
            }

            // 提示拖拉图片
            if (!PrefUtil.getBoolean("SHAREDPREF_SHOWED_REORDER_TIPS", false)
                    && getInputBean().getMultiPath().size() != 1 && images.size() > 1) {
                // The hint is shown at most once per install, because the preference flag is set
                // when it first appears.
                longPressTips.setVisibility(View.VISIBLE);
                PrefUtil.putBoolean("SHAREDPREF_SHOWED_REORDER_TIPS", true);
            }
            stopHandle();
            return true;
        } else if (requestCode == getCropCode()) {
            // No save path means there is no crop output to read.
            if (TextUtils.isEmpty(pendingPath)) {
                return false;
            }
            Uri uri = Uri.fromFile(new File(pendingPath));
            if (uri != null && selectedIndex >= 0 && images.size() > 0) {
                // Overwrites only the tapped slot with the cropped file, leaving the other picks
                // and their order unchanged.
                images.set(selectedIndex, new UriResource(uri, 10000L));
                shownImages = fillToCount(images, getInputBean().getMultiPath().size());
                adapter.notifyDataSetChanged();
            } else {
                return false;
            }
            stopHandle();
            return true;
        } else if (requestCode == 1001) { // 替换
            List<UriResource> targets = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            if (targets == null) return false;
            if (selectedIndex >= 0 && images.size() > 0) {
                images.set(selectedIndex, targets.get(0));
                shownImages = fillToCount(images, getInputBean().getMultiPath().size());
                adapter.notifyDataSetChanged();
            } else {
                return false;
            }
            stopHandle();
            return true;
        }
        return false;
    }

    /**
     * True only when the slot names a mask and that file exists and is readable under the input
     * resource directory.
     */
    boolean isMaskReady(InputMultiBean bean) {
        if (bean.mask == null || bean.mask.length() <= 0) {
            return false; // 是否有mask
        }
        File file = new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(), bean.mask));
        if (!file.exists() || !file.canRead()) {
            return false; // 确实有mask文件
        }
        return true;
    }
}
