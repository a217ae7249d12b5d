/*
 * Holds a drag-sort tip and a three-column DragGridView where images for an emoticon package are
 * picked, reordered and tracked while uploading. Adapter position 0 is a fixed tile. Clicking it
 * calls onAddClick, it cannot be dragged, and several loops skip it by starting at index 1. Upload
 * status is kept two ways: as state codes on each EmoticonPkgBean, and as the uploadedPaths list.
 * Comparing that list's size with the adapter count minus one gives the remaining and all-done
 * figures. setActivity must be called before openImageSelector.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.doutu.adapter.CreateEmoticonPkgAdapter;
import com.duowan.bi.doutu.bean.EmoticonPkgBean;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.draggridview.DragGridView;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmoticonAddImgGridView extends LinearLayout {
    private CreateEmoticonPkgAdapter adapter;

    private TextView tipView;

    /**
     * Paths reported through markUploaded, counted against the picture count by getUnuploadCount
     * and allUploaded.
     */
    private ArrayList<String> uploadedPaths;

    private DragGridView gridView;


    public EmoticonAddImgGridView(Context context) {
        this(context, null, 0);
    }

    /**
     * Needed by openImageSelector to start the selector.
     */
    private BaseActivity activity;

    /**
     * Rebuilds a LocalResource for every item after position 0, so the selector opens with the
     * current pictures already ticked.
     */
    private ArrayList<LocalResource> getSelectedList() {
        List<EmoticonPkgBean> list = adapter.getData();
        ArrayList<LocalResource> selectList = new ArrayList<>();
        for (int i = 1; i < list.size(); i++) {
            selectList.add(LocalResource.createImageTypeLocalResource(new File(list.get(i).path)));
        }
        return selectList;
    }

    /**
     * Zero means unset; openImageSelector replaces it with 50.
     */
    private int maxPicCount;


    public void openImageSelector() {
        // A value of 0, including one set through setMaxPicCount(0), becomes 50 and is stored
        // back.
        maxPicCount = maxPicCount == 0 ? 50 : maxPicCount;

        ResourceSelectorAPI.with(activity).loader(ImageSelectorLoader.class)
                .sourceType(1)
                .multiSelect(true)
                .maxSelectCount(maxPicCount)
                .selectedResources(getSelectedList())
                .filters(new SelectableFilter[]{new GifFileLengthFilter(1572864L)})
                .start();
    }

    /**
     * Puts every item after position 0 back to state 1, except items in state 4 (the state
     * markUploaded sets).
     */
    public void resetItemStates() {
        List<EmoticonPkgBean> list = adapter.getData();
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).state != 4) {
                list.get(i).setState(1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public List<EmoticonPkgBean> getPictures() {
        return adapter.getData();
    }

    /**
     * For example, 5 adapter items (the fixed tile plus 4 pictures) with 1 uploaded path give 5 −
     * 1 − 1 = 3.
     */
    public int getUnuploadCount() {
        return getPictures().size() - 1 - uploadedPaths.size();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setEmoticonClickListener(CreateEmoticonPkgItemView.OnEmoticonClickListener listener) {
        this.emoticonClickListener = listener;
        adapter.setOnEmoticonClickListener(listener);
    }

    private CreateEmoticonPkgItemView.OnEmoticonClickListener emoticonClickListener;

    /**
     * Sets state 3 on the first item after position 0 whose path equals originPath; empty input or
     * no match changes nothing.
     */
    public void setItemErrorState(String originPath) {
        if (!TextUtils.isEmpty(originPath)) {
            List<EmoticonPkgBean> list = adapter.getData();
            for (int i = 1; i < list.size(); i++) {
                if (originPath.equals(list.get(i).path)) {
                    list.get(i).state = 3;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void setMaxPicCount(int maxPicCount) {
        this.maxPicCount = maxPicCount;
    }

    public EmoticonAddImgGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null list is ignored. The tip shows only when the adapter holds more than one item, so
     * there is at least one picture besides the first tile.
     */
    public void setPictures(ArrayList<EmoticonPkgBean> pictures, boolean hasAdd) {
        if (pictures != null) {
            adapter.setData(pictures, hasAdd);
            adapter.notifyDataSetChanged();
            tipView.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the path list is cleared; item states stay as they are.
     */
    public void clearUploaded() {
        uploadedPaths.clear();
    }

    public EmoticonAddImgGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LinearLayout mRootView = this;
        mRootView.setOrientation(LinearLayout.VERTICAL);

        tipView = new TextView(context);
        tipView.setText("长按并拖动可以排序图片~");
        tipView.setTextSize(12);
        tipView.setTextColor(0xff999999);
        tipView.setPadding(ScreenUtil.dp2px(context, 10), 0, 0, 0);
        mRootView.addView(tipView);
        tipView.setVisibility(View.GONE);

        LinearLayout.LayoutParams gridLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridLayoutParams.topMargin = ScreenUtil.dp2px(context, 7);
        gridView = new DragGridView(context);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(ScreenUtil.dp2px(context, 10));
        gridView.setPadding(ScreenUtil.dp2px(context, 10), 0, 0, 0);
        // Keeps the first tile fixed in place.
        gridView.setForbidChangePos(0); // 第一项禁止拖动
        mRootView.addView(gridView, gridLayoutParams);
        uploadedPaths = new ArrayList<>();
        adapter = new CreateEmoticonPkgAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && emoticonClickListener != null) {
                    emoticonClickListener.onAddClick();
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on position 0 is consumed without starting a drag; returning true
                // also stops it from being treated as a click.
                if (position != 0) {
                    gridView.startDrag(position);
                }
                return true;
            }
        });

        gridView.setOnDragListener(new DragGridView.OnDragListener() {

            @Override
            public void onDragStarted(int dragPosition) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
            }
        });

        gridView.setOnDropListener(new DragGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
            }
        });

    }

    /**
     * Sets state 2 and the percentage on the first item whose path matches, searching from
     * position 0.
     */
    public void setItemProgress(String path, int percent) {
        if (!TextUtils.isEmpty(path)) {
            List<EmoticonPkgBean> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                if (path.equals(list.get(i).path)) {
                    list.get(i).setState(2);
                    list.get(i).progress = percent;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * The path is added to uploadedPaths before the search and whether or not an item matches, so
     * every call raises the uploaded count by one. The first matching item is set to state 4.
     */
    public void markUploaded(String path) {
        if (!TextUtils.isEmpty(path)) {
            uploadedPaths.add(path);
            List<EmoticonPkgBean> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                if (path.equals(list.get(i).path)) {
                    list.get(i).setState(4);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * index is an adapter position, with 0 being the fixed tile. uploadedPaths is left unchanged.
     * The tip hides once only one item remains.
     */
    public void removeItem(int index) {
        adapter.removeItem(adapter.getItem(index));

        tipView.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * For example, 4 adapter items with 3 uploaded paths gives 4 − 1 == 3, which is true.
     */
    public boolean allUploaded() {
        return getPictures().size() - 1 == uploadedPaths.size();
    }
}
