/*
 * Lets the user pick several mp4 clips, shows them in a horizontal list with a trailing add tile,
 * and lets each clip be reordered by drag, cropped or removed. createView inflates the layout and
 * builds the list and adapter, and bindData then sets the title and layout and attaches the drag
 * helper, so it relies on createView having run first. Clicks open the media picker, and
 * onActivityResult writes picker, crop or replace results into the shared resources list. The
 * adapter then redraws from that list, and stopHandle is called after each accepted change. The
 * adapter compares resources with getInputBean().getMultiPath() to decide the item count and where
 * the add tile goes.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.widget.ImagePopWindow;
import com.yy.bi.videoeditor.widget.ItemTouchHelperAdapter;
import com.yy.bi.videoeditor.widget.SimpleItemTouchHelperCallback;
import com.yy.bi.videoeditor.widget.VeCornerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InputMultiVideoComponent extends BaseInputComponent<ArrayList> {

    private View rootView;
    private TextView titleView;
    private ImageView chooseView;

    private RecyclerView recyclerView;


    /**
     * The adapter indexes straight into this list. A picker result replaces it outright, while
     * crop, replace, remove and drag results change it in place.
     */
    List<UriResource> resources;    //可裁剪的视频或图片

    /**
     * Set in onCropClick to the clicked slot's sticker file. The crop output is written there and
     * read back when the crop result arrives.
     */
    String capturePath;
    /**
     * Copied from the input bean in bindData and passed to the multi-slot picker.
     */
    protected int maxLength;
    protected int limit;

    public InputMultiVideoComponent(@NonNull Context appContext, @NonNull ViewGroup parent, int position) {
        super(appContext, parent, position);
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Both getters return the live list itself, so a caller's changes also show up in the adapter.
     */
    public List<UriResource> getResources() {
        return resources;
    }

    public List<UriResource> getResourceItems() {
        return resources;
    }


    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup parent) {
        // setupRecyclerView must run here because bindData and onActivityResult use the adapter
        // and resources it creates.
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_resource, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        chooseView = rootView.findViewById(R.id.choose_tv);
        recyclerView = rootView.findViewById(R.id.choose_gridview);
        setupRecyclerView();
    }

    @Override
    void bindListeners(@NonNull Context context) {
        // A click anywhere on the root first runs the onBeforePick hook, which is empty here, and
        // then opens the picker.
        View.OnClickListener onClickListener = v -> {
            onBeforePick();
            launchMediaPicker();
        };
        rootView.setOnClickListener(onClickListener);
    }

    @Override
    void bindData(@NonNull InputBean inputBean) {
        // The title may hold a %d placeholder, which is filled with the slot count. For example,
        // "Pick %d clips" with 3 slots becomes "Pick 3 clips".
        if (inputBean.title.contains("%d")) {
            titleView.setText(String.format(inputBean.title, inputBean.getMultiPath().size()));
        } else {
            titleView.setText(inputBean.title);
        }
        // With one slot, the list is pinned to the end of the row at wrap-content width, with a
        // negative 12dp right margin. No drag helper is attached because a single item has nothing
        // to reorder.
        if (inputBean.getMultiPath().size() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = -DensityUtil2.dip2px(12);
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            // The callback wraps the adapter, so drags and swipes come back to onItemMove,
            // onItemMoveEnded and onItemDismiss.
            SimpleItemTouchHelperCallback mCallback = new SimpleItemTouchHelperCallback(adapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }
        this.maxLength = inputBean.maxLength;

    }

    @Override
    public boolean validate(boolean tips) {
        // && binds tighter than ||, so input is valid when the list is non-empty or when the bean
        // sets ignoreValid.
        if (resources != null && resources.size() != 0 || getInputBean().ignoreValid) {
            return true;
        }
        if (getInputBean() != null && tips) {
            VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
        }
        return false;
    }

    private void launchMediaPicker() {
        // With more than one slot, the multi picker opens pre-filled with the current clip paths
        // and one crop option per slot. Otherwise a single-clip picker opens.
        if (getInputBean().getMultiPath() != null && getInputBean().getMultiPath().size() > 1) {
            ArrayList<String> template = new ArrayList<>();
            for (UriResource resource : resources) {
                template.add(resource.getUri().getPath());
            }
            ArrayList<MediaCropOption> cropOptionsList = new ArrayList<>();
            for (InputMultiBean multiBean : getInputBean().getMultiPath()) {
                MediaCropOption option = new MediaCropOption();
                // Each zero per-slot value falls back to the input-level value. For example, slot
                // width 0 with bean width 720 gives aspectX = outputX = 720; maxLength falls back
                // the same way.
                option.aspectX = multiBean.width == 0 ? getInputBean().width : multiBean.width;
                option.aspectY = multiBean.height == 0 ? getInputBean().height : multiBean.height;
                option.outputX = multiBean.width == 0 ? getInputBean().width : multiBean.width;
                option.outputY = multiBean.height == 0 ? getInputBean().height : multiBean.height;
                if (multiBean.mask != null && !multiBean.mask.isEmpty()) {
                    // The mask name is resolved against the input resource directory.
                    option.maskFilePath = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), multiBean.mask);
                }
                option.maxLength = multiBean.maxLength == 0 ? getInputBean().maxLength : multiBean.maxLength;
                option.aspectRatioType = multiBean.aspectRatioType;
                cropOptionsList.add(option);
            }
            // The boolean before minPathCount is true only when minPathCount equals the slot
            // count.
            getMediaPicker().startMediaPickerForResult(getFragment(), maxLength, limit, new String[]{"mp4"}, 3, getPickCode(), true, (getInputBean().minPathCount == getInputBean().getMultiPath().size()), getInputBean().minPathCount, getInputBean().getMultiPath().size(), template, cropOptionsList);
        } else {
            getMediaPicker().startMediaPickerForResult(getFragment(), getInputBean().maxLength, new String[]{"mp4"}, 3, getPickCode(), false);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are left unhandled, and the method returns false for them.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }

        if (requestCode == getPickCode()) {//视频选择
            // A null parse result leaves the current list untouched. Otherwise the picker's list
            // replaces the whole selection.
            List<UriResource> results = getMediaPicker().parseVideoResults(requestCode, resultCode, data);
            if (results == null) {
                return false;
            }
            resources = results;

            //多图需要去掉必填图的占位图
            if (resources.size() > 0) {
                chooseView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                // An empty result brings the choose view back and hides the list.
                chooseView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // The scroll is posted with a 100 ms delay so that it runs after the list has been
                // laid out again from notifyDataSetChanged. That brings the last item into view.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, 100);
            }
            if (getInputBean().getMultiPath().size() > 1) {
                titleView.setText(R.string.video_editor_multi_video_title);
            }
            stopHandle();
        } else if (requestCode == getCropCode()) { //裁剪页返回
            // The cropped file at capturePath replaces the entry at selectedIndex, the slot last
            // clicked in the adapter.
            Uri outputUri = Uri.fromFile(new File(capturePath));
            resources.set(selectedIndex, new UriResource(outputUri, 10000));
            adapter.notifyDataSetChanged();
            stopHandle();
        } else if (requestCode == 1009) { //图片替换
            List<UriResource> results = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            if (results == null) {
                return false;
            }
            resources.set(selectedIndex, results.get(0));
            adapter.notifyDataSetChanged();
            stopHandle();
        } else {
            return false;
        }
        return true;
    }

    protected void onBeforePick() {

    }

    /**
     * The suffix check ignores case, so "a.MP4" passes; null gives false.
     */
    final boolean isMp4(String path) {
        return path != null && path.toLowerCase().endsWith(".mp4");
    }

    /**
     * Stays -1 until an item is clicked. It is set in the item click handler and read by the crop
     * and replace branches of onActivityResult.
     */
    private int selectedIndex = -1;


    private MultiResourceAdapter adapter;

    private void setupRecyclerView() {
        // Each createView starts with a fresh empty list and a horizontal linear layout.
        resources = new ArrayList<>();
        adapter = new MultiResourceAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getAppContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows one tile per entry in resources, plus an add tile at the end while fewer clips than
     * slots are chosen. Through ItemTouchHelperAdapter it receives drag and swipe events.
     */
    class MultiResourceAdapter extends RecyclerView.Adapter<MultiResourceViewHolder> implements ItemTouchHelperAdapter {
        InputMultiVideoComponent getComponent() {
            return InputMultiVideoComponent.this;
        }

        @NonNull
        @Override
        public MultiResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getAppContext()).inflate(R.layout.video_editor_item_simple_img, parent, false);
            return new MultiResourceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MultiResourceViewHolder holder, int position) {
            VeCornerImageView cornerImageView = holder.mImageView;
            cornerImageView.setOnClickListener(v -> {
                // The listener uses the position captured at bind time. A tile at index
                // resources.size() while slots remain is the add tile, and clicking it opens the
                // picker.
                if (position == resources.size() && resources.size() < getInputBean().getMultiPath().size()) { //是否加号
                    launchMediaPicker();
                    return;
                }
                // Any other tile becomes the selection and opens a popup offering crop and the
                // removal action.
                selectedIndex = position;
                ImagePopWindow videoImageWindow = new ImagePopWindow(getFragment().getContext(), holder.itemView);
                videoImageWindow.setOnImgPopWindowClickListener(new ImagePopWindow.OnImgPopWindowClickListener() {
                    @Override
                    public void onCropClick() {//裁剪
                        UriResource resource = resources.get(position);
                        // The crop output goes to the sticker file of the slot at the same index,
                        // resolved under the input resource directory.
                        capturePath = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), getInputBean().getMultiPath().get(position).sticker);
                        // An mp4 goes to the video cropper with the clip's own max length;
                        // anything else goes to the image cropper. Both use the input-level width
                        // and height.
                        if (isMp4(resource.getUri().getPath())) {
                            startVideoCropper(getInputBean().width, getInputBean().height, (int) resource.getMaxLength(), resource.getUri(), Uri.fromFile(new File(capturePath)).getPath());
                        } else {
                            startImageCropper(getInputBean().width, getInputBean().height, resource.getUri(), Uri.fromFile(new File(capturePath)).getPath());
                        }
                    }

                    @Override
                    public void onReplaceClick() {//删除条
                        // Removes the clicked entry and rebinds everything, so the add tile comes
                        // back.
                        resources.remove(position);
                        notifyDataSetChanged();
                    }
                });
            });

            // The index one past the last clip exists only as the add tile, because getItemCount
            // adds that extra item only while slots remain.
            if (position == resources.size()) { //是否加号
                if (getInputBean() != null && getInputBean().getMultiPath().size() == resources.size()) { //加号数量已满足多图合成的资源数量
                    //去掉背景和图片
                    cornerImageView.setBackground(null);
                    cornerImageView.setImageDrawable(null);

                } else { //设置 "加号"图片
                    Drawable drawable = getAppContext().getResources().getDrawable(R.drawable.video_editor_img_add_normal);
                    cornerImageView.setBackground(drawable);
                    Glide.with(cornerImageView.getContext()).load(getAppContext().getResources().getDrawable(R.drawable.video_editor_ic_choose_img_add)).into(cornerImageView);

                    //图片编辑提示 "剪"
                    holder.mImgEditTip.setVisibility(View.GONE);
                }
            } else { //设置图片
                // Clip thumbnails are loaded from their uri, centre-cropped, and shown with the
                // edit tip.
                Glide.with(cornerImageView)
                        .load(resources.get(position).getUri())
                        .centerCrop()
                        .into(cornerImageView);
                //图片编辑提示 "剪"
                holder.mImgEditTip.setVisibility(View.VISIBLE);

            }
        }


        @Override
        public int getItemCount() {
            // For example, 3 slots with 2 clips give 3 items (2 clips plus the add tile), and 3
            // slots with 3 clips also give 3.
            if (resources.size() < getInputBean().getMultiPath().size()) {
                return resources.size() + 1;
            } else {
                return resources.size();
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // The add tile cannot be a drop target. With 2 clips in 3 slots, a drop at position 2
            // is pulled back to 1.
            if (resources.size() < getInputBean().getMultiPath().size()) { //加号存在
                if (toPosition >= resources.size()) {
                    toPosition--;
                }
            }
            // Keeps the first from-position of the gesture and the latest to-position, so
            // onItemMoveEnded can tell whether the drag changed anything overall.
            if (dragFromPosition == -1) {
                dragFromPosition = fromPosition;
            }
            dragToPosition = toPosition;
            // Adjacent swaps move the item one step at a time. Going from 0 to 2 swaps (0,1) and
            // then (1,2), so the items in between shift instead of two items trading places.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(resources, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(resources, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        private int dragFromPosition = -1;
        private int dragToPosition = -1;

        @Override
        public void onItemMoveEnded(int position, View view) {
            // A full rebind happens only when the net position changed, so each click listener
            // captures its new position. Both markers are then reset for the next drag.
            if (dragFromPosition != dragToPosition) {
                notifyDataSetChanged();
                stopHandle();
            }
            dragFromPosition = -1;
            dragToPosition = -1;
        }

        @Override
        public void onItemDismiss(int position) {
            // A swipe removes the entry, and only that item is notified.
            resources.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onItemSelected(int originPosition, View view) {

        }
    }

    /**
     * Holds the tile image and the crop-hint badge shown on real clips.
     */
    private static class MultiResourceViewHolder extends BaseViewHolder {
        VeCornerImageView mImageView;
        ImageView mImgEditTip;

        public MultiResourceViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.img);
            mImgEditTip = itemView.findViewById(R.id.image_edit_tip_iv);
        }
    }

    final void replaceVideo() {
        // Opens the single picker with request code 1009, which onActivityResult treats as
        // replacing the entry at selectedIndex. The max length comes from that entry, so
        // selectedIndex must be valid.
        getMediaPicker().startMediaPickerForResult(getFragment(), (int) resources.get(selectedIndex).getMaxLength(), new String[]{"mp4"}, 3, 1009, false);
    }

    final void startVideoCropper(int aspectX, int aspectY, int maxLength, Uri input, String output) {
        // Uses the crop request code so the result lands in the crop branch of onActivityResult.
        getMediaPicker().startVideoCropperForResult(getFragment(), input.getPath(), output, maxLength, aspectX, aspectY, 0, 3, false, getCropCode());
    }

    final void startImageCropper(int aspectX, int aspectY, Uri input, String output) {
        VEImageCropperActivity.CropOption cropOption = new VEImageCropperActivity.CropOption();
        cropOption.aspectX = aspectX;
        cropOption.aspectY = aspectY;
        // The output size equals the aspect values. For example, 720 and 1280 give a 720:1280
        // ratio and a 720x1280 output.
        cropOption.outputX = aspectX;
        cropOption.outputY = aspectY;
        cropOption.outputFormat = 1;
        VEImageCropperActivity.start(getFragment(), input, Uri.fromFile(new File(output)), cropOption, getCropCode());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed only while at least one clip is chosen.
        return resources.size() > 0;
    }

}
