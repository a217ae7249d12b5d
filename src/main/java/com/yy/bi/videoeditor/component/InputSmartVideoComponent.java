/*
 * Collects one or more video clips for a multi-clip input and keeps them as an ordered list shown
 * in a horizontal strip. A click on the panel reads the segment timing file to set startMs and
 * endMs, then opens the media picker with one crop option per slot. The picker result replaces the
 * whole list. A single clip can later be replaced through the crop result or the 1009 pick result,
 * and both write at replaceIndex, which the adapter sets when a thumbnail is tapped. When there is
 * more than one slot, thumbnails can be dragged to reorder, and a drag that moves an item calls
 * stopHandle.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.util.common.FileUtils;

/**
 * 视频选择相关的处理
 */
public class InputSmartVideoComponent extends BaseInputComponent<String> {
    /**
     * 资源选择对应的View
     */
    private View rootView;
    private TextView titleView;
    private ImageView emptyView;
    private RecyclerView recyclerView;

    /**
     * Selected clips in display order; the adapter reads this field directly, so assigning a new
     * list shows up after notifyDataSetChanged.
     */
    List<UriResource> resources;
    private ResourceAdapter2 adapter;
    /**
     * Output path of a pending crop; the crop-result branch wraps it as the new resource at
     * replaceIndex.
     */
    String pendingPath;
    /**
     * Time limits passed to the picker; loadSegmentRange sets both in milliseconds when the
     * segment file exists, otherwise they keep earlier values, startMs having been set from
     * maxLength by bindData.
     */
    protected int startMs;
    protected int endMs;
    /**
     * Thumbnail width, 64 dp in pixels, used to scroll the strip after a pick.
     */
    private int itemWidth = DensityUtil2.dip2px(64.0F);
    //被替换的资源位置
    private int replaceIndex = -1;

    public InputSmartVideoComponent(@NonNull Context context, @NonNull ViewGroup rootView, int position) {
        super(context, rootView, position);
    }

    private static class MultiResourceViewHolder extends BaseViewHolder {
        VeCornerImageView mImageView;
        ImageView mImgEditTip;

        public MultiResourceViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.img);
            mImgEditTip = itemView.findViewById(R.id.image_edit_tip_iv);
        }
    }

    /**
     * Sends the paths already chosen along with one crop option per multiPath slot; a slot's zero
     * width, height or maxLength falls back to the input-level value, e.g. width 0 with input
     * width 720 gives aspectX and outputX 720.
     */
    private void startMediaPicker() {
        ArrayList<String> currentSelectedImagePath = new ArrayList<>();
        for (UriResource res : resources) {
            currentSelectedImagePath.add(res.getUri().getPath());
        }
        ArrayList<MediaCropOption> cropOptions = new ArrayList<>();
        for (InputMultiBean input : getInputBean().getMultiPath()) {
            MediaCropOption option = new MediaCropOption();
            option.aspectX = input.width == 0 ? getInputBean().width : input.width;
            option.aspectY = input.height == 0 ? getInputBean().height : input.height;
            option.outputX = input.width == 0 ? getInputBean().width : input.width;
            option.outputY = input.height == 0 ? getInputBean().height : input.height;

            // A mask path is set only for slots naming a non-empty mask, resolved against the
            // input resource directory.
            if (input.mask != null && !input.mask.isEmpty()) {
                option.maskFilePath = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), input.mask);
            }

            option.maxLength = input.maxLength == 0 ? getInputBean().maxLength : input.maxLength;

            option.aspectRatioType = input.aspectRatioType;
            cropOptions.add(option);
        }
        // The result returns under getPickCode and replaces the resource list in onActivityResult.
        getMediaPicker().startMediaPickerForResult(getFragment(),
                startMs, endMs,
                new String[]{ "mp4"}, 3, getPickCode(), true, false, 1, 10,
                currentSelectedImagePath, cropOptions);
    }

    private void initRecyclerView() {
        // The list starts empty, so validate fails and onTouchEvent returns false until a pick
        // succeeds.
        resources = new ArrayList<>();
        adapter = new ResourceAdapter2();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Treats the segments array as seconds and takes its smallest and largest values as the range,
     * e.g. [1.5, 0.2, 3.0] gives startMs 200 and endMs 3000. A missing file, unreadable JSON or
     * absent segments array leaves both fields unchanged.
     */
    private void loadSegmentRange() {
        String segmentFile = VideoEditOptions.getResAbsolutePath(getInputResourcePath(), getInputBean().segmentRelativePath);
        if (FileUtils.isFileExists(segmentFile)) {
            JSONObject json = readJsonFile(segmentFile);
            JSONArray segments = json == null ? null : json.optJSONArray("segments");
            if (segments == null) {
                return;
            }
            // With an empty array min stays Double.MAX_VALUE, whose product with 1000 casts to
            // Integer.MAX_VALUE, and endMs becomes 0; non-numeric entries read as NaN, fail both
            // comparisons and are skipped.
            double min = Double.MAX_VALUE;
            double max = 0;
            for (int i = 0; i < segments.length(); i++) {
                double optDouble = segments.optDouble(i);
                if (optDouble < min) {
                    min = optDouble;
                }
                if (optDouble > max) {
                    max = optDouble;
                }
            }
            startMs = (int) (min * 1000);
            endMs = (int) (max * 1000);
        }
    }

    /**
     * Opens the picker for a single mp4 under request code 1009; onActivityResult puts the first
     * returned item at replaceIndex.
     */
    final void pickVideos() {
        getMediaPicker().startMediaPickerForResult(getFragment(),
                0, new String[]{"mp4"},
                3,
                1009,
                false);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public List<UriResource> getResources() {
        return resources;
    }

    /**
     * Reads the whole file in 1024-char chunks and parses it; returns null when the file is
     * missing, a read fails or the text is not a JSON object.
     */
    private JSONObject readJsonFile(String filePath) {
        JSONObject jsonObject = null;
        FileReader fileReader = null;
        try {
            StringBuilder builder = new StringBuilder();
            fileReader = new FileReader(filePath);
            char[] temp = new char[1024];
            int count;
            while ((count = fileReader.read(temp)) > 0) {
                builder.append(temp, 0, count);
            }
            String jsonString = builder.toString();
            fileReader.close();
            jsonObject = new JSONObject(jsonString);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the reader when an exception skipped the close inside the try block.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return jsonObject;
    }

    private boolean isMp4Path(String path) {
        // Case-insensitive suffix check; a null path yields false.
        return path != null && path.toLowerCase().endsWith(".mp4");
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_resource, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        emptyView = rootView.findViewById(R.id.choose_tv);
        recyclerView = rootView.findViewById(R.id.choose_gridview);
        initRecyclerView();
    }

    /**
     * Crops one clip into output: mp4 inputs go to the video cropper, others to the image cropper
     * at exactly aspectX by aspectY. The crop-result branch reads pendingPath and replaceIndex, so
     * they must name output and the slot being edited before this runs.
     */
    final void cropResource(int aspectX, int aspectY, int maxLength, Uri input, String output) {
        //裁剪内容
        if (!FileUtils.isFileExists(input.getPath())) {
            VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_str_error_for_file_no_exist);
            return;
        }
        if (isMp4Path(input.getPath())) {
            getMediaPicker().startVideoCropperForResult(getFragment(), input.getPath(), output, maxLength, aspectX, aspectY, 0, 3, false, getCropCode());
        } else {
            VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
            option.aspectX = option.outputX = aspectX;
            option.aspectY = option.outputY = aspectY;
            if (input.getPath().toLowerCase().endsWith(".jpg")) {
                option.outputFormat = 2;
            } else {
                option.outputFormat = 1;
            }
            VEImageCropperActivity.start(getFragment(), input, Uri.fromFile(new File(output)), option, getCropCode());
        }
    }

    @Override
    void bindListeners(@NonNull Context context) {
        View.OnClickListener listener = v -> {
            // The range is reloaded on every click, just before the picker uses startMs and endMs.
            loadSegmentRange();
            startMediaPicker();
        };
        rootView.setOnClickListener(listener);
    }

    @Override
    void bindData(@NonNull InputBean bean) {
        // A %d in the title is filled with the slot count, e.g. "%d clips" with three slots reads
        // "3 clips".
        if (bean.title.contains("%d")) {
            titleView.setText(String.format(bean.title, bean.getMultiPath().size()));
        } else {
            titleView.setText(bean.title);
        }
        // A single slot pins the strip to the end of the row with no drag support; more than one
        // slot attaches an ItemTouchHelper so thumbnails can be dragged to reorder.
        if (bean.getMultiPath().size() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = -DensityUtil2.dip2px(12.0F);
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        // 修改最大时长
        startMs = bean.maxLength;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports whether at least one clip is selected.
        return resources.size() > 0;
    }

    @Override
    public boolean validate(boolean showTip) {
        // An empty list passes only when the input ignores validation; the tip toast appears only
        // when validation is required and showTip is true.
        if (resources != null && resources.size() != 0) {
            return true;
        } else {
            if (getInputBean() != null && getInputBean().ignoreValid == false  && showTip) {
                VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
            }
            return getInputBean().ignoreValid;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns false for every request code, this component's
        // own included.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        if (requestCode == getPickCode()) {
            //拍照、选图、多视频回调的返回结果
            List<UriResource> uriResources = getMediaPicker().parseVideoResults(requestCode, resultCode, data);
            if (uriResources == null) {
                return false;
            }
            // The picker result replaces the list rather than adding to it; an empty result brings
            // the empty view back.
            resources = uriResources;
            if (resources.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // 滚动到最新
                recyclerView.postDelayed(new Runnable() {//滚到最右边
                    @Override
                    public void run() {
                        // Scroll distance is count times item width, e.g. 3 clips give 3 × 64 dp.
                        recyclerView.scrollBy(resources.size() * itemWidth, 0);
                    }
                }, 100);
            }

            // With several slots the title switches to the multi-video string after a pick,
            // replacing the title set in bindData.
            if (getInputBean().getMultiPath().size() > 1) {
                titleView.setText(R.string.video_editor_multi_video_title);
            }
            stopHandle();
        } else if (requestCode == getCropCode()) {
            //裁剪内容完成的返回结果
            Uri uri = Uri.fromFile(new File(pendingPath));
            // The new entry overwrites the clip at replaceIndex, which with pendingPath must have
            // been set before the crop started.
            resources.set(replaceIndex, new UriResource(uri, 10000));
            adapter.notifyDataSetChanged();
            stopHandle();
        } else if (requestCode == 1009) {
            // Only the first returned item is used; a null or empty result returns false and
            // leaves the list unchanged.
            List<UriResource> uriResources = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            if (uriResources != null && !uriResources.isEmpty()) {
                resources.set(replaceIndex, uriResources.get(0));
                adapter.notifyDataSetChanged();
                stopHandle();
                return true;
            }
            return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Adapter over the outer resources list; drag moves and dismissals are applied to that same
     * list.
     */
    class ResourceAdapter2 extends RecyclerView.Adapter<MultiResourceViewHolder> implements ItemTouchHelperAdapter {
        /**
         * First source and latest target of the current drag, -1 when no drag is in progress.
         */
        private int dragFrom = -1;
        private int dragTo = -1;

        final InputSmartVideoComponent component = InputSmartVideoComponent.this;

        private ResourceAdapter2() {
        }

        @NonNull
        @Override
        public MultiResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getAppContext()).inflate(R.layout.video_editor_item_simple_img, parent, false);
            return new MultiResourceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MultiResourceViewHolder holder, int position) {

            final VeCornerImageView imageView = holder.mImageView;
            // The position is read from the holder at click time, so a listener bound before a
            // reorder still targets the item's current slot.
            imageView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos == resources.size() && getInputBean().minPathCount == 1) {
                    startMediaPicker();
                    return;
                }
                // replaceIndex tells the crop and 1009 result branches which slot to overwrite.
                replaceIndex = pos;
                new ImagePopWindow(getFragment().getContext(), holder.itemView)
                        .setOnImgPopWindowClickListener(new MultiImagePopClickListener(this, pos));
            });
            Glide.with(imageView).load(resources.get(position).getUri()).centerCrop().into(imageView);
        }

        @Override
        public int getItemCount() {
            return resources.size();
        }

        @Override
        public void onItemDismiss(int position) {
            // Removes the clip from the shared list, so it also drops out of validation and of the
            // paths sent on the next picker call.
            resources.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (dragFrom == -1) dragFrom = fromPosition;
            dragTo = toPosition;
            // Moves the item by adjacent swaps so those in between shift by one, e.g. moving 0 to
            // 2 in [A, B, C] gives [B, A, C] then [B, C, A].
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

        @Override
        public void onItemSelected(int position, View itemView) {

        }

        @Override
        public void onItemMoveEnded(int position, View itemView) {
            // Only a drag whose net effect moved the item refreshes the list and calls stopHandle,
            // e.g. dragging 0 to 2 and back to 0 leaves dragFrom equal to dragTo and does nothing.
            if (dragFrom != dragTo) {
                notifyDataSetChanged();
                stopHandle();
            }
            // Reset so the next drag records its own starting position.
            dragFrom = -1;
            dragTo = -1;
        }
    }
}
