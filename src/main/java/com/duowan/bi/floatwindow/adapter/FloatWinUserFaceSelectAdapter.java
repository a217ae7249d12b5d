/*
 * Shows face groups in list rows of three cells and handles picking one of them. A group with one
 * face is selected straight away, and its chosen image URL is saved to preferences. A group with
 * several faces opens a strip of its faces under the row instead, with a triangle pointing at the
 * tapped cell. The click listeners change the shared fields selectedIndex, selectedRow,
 * selectedCol and arrowOffset, then call notifyDataSetChanged so that bindRow redraws highlights
 * and the strip from those fields. When a group's face files are not present yet, a download
 * starts and no selection is reported.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.floatwindow.view.ExpanUserFaceSdv;
import com.duowan.bi.floatwindow.view.FloatWinUserFaceLayout;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.List;

/**
 * 形象管理选择头像adapter
 */
public class FloatWinUserFaceSelectAdapter extends BaseListAdapter<FaceGroupRsp> {

    /**
     * Cells per list row. A group's absolute index is row * ITEM_PER_PAGE + column, so row 2,
     * column 1 is index 7.
     */
    private static final int ITEM_PER_PAGE = 3;

    private BiBaseListView listView;
    private int faceType;
    private OnFaceSelectedListener faceSelectedListener;
    /**
     * Absolute index of the highlighted group, or -1 for none. clearSelection does not reset it,
     * so the highlight stays after the strip closes.
     */
    private int selectedIndex = -1;
    /**
     * selectedRow and selectedCol mark the cell whose face strip is open. A value of -1 means no
     * strip is shown.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;
    /**
     * Margin in pixels that positions the face strip under the chosen column. It is applied only
     * to the selected row.
     */
    private int arrowOffset = 0;

    /**
     * Handles a tap on one face inside an open strip. highlightFace borders the tapped face, saves
     * its image URL, and returns the group position that populateFaces bound to the view.
     */
    private View.OnClickListener faceItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedIndex = ((ExpanUserFaceSdv) view).highlightFace(faceType);

            FaceGroupRsp selectedFG = getItem(selectedIndex);
            // With face files present, the strip closes and the list redraws. Otherwise a toast
            // appears and a download starts, and the strip stays open with no redraw from this
            // listener.
            if (selectedFG.isFaceFileExist(faceType)) {
                clearSelection();
                notifyDataSetChanged();

                if (faceSelectedListener != null) {
                    faceSelectedListener.faceSelected(selectedFG, ((ExpanUserFaceSdv) view).getFaceUrl(), faceType);
                }
            } else {
                ToastUtil.showToast("开始下载人脸数据...");
                selectedFG.downloadAllFace();
            }
        }
    };
    /**
     * Handles a tap on a group cell. The cell's tag is the UserFaceViewHolder that its constructor
     * stored there.
     */
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FloatWinUserFaceLayout groupLayout = (FloatWinUserFaceLayout) view;
            int index = groupLayout.getIndex();
            groupLayout.hideNewTag();
            final FaceGroupRsp item = getItem(index);
            // Marks the group as no longer new on the model as well as hiding the tag on the view.
            item.isNew = false;
            if (item.hasMultipleFace()) {
                // Tapping the cell that is already open acts as a toggle and closes its strip.
                if (selectedRow == groupLayout.getRowIndex() && selectedCol == groupLayout.getColIndex()) {
                    clearSelection();
                } else {
                    UserFaceViewHolder holder = (UserFaceViewHolder) view.getTag();
                    selectedRow = groupLayout.getRowIndex();
                    selectedCol = groupLayout.getColIndex();
                    // With exactly two faces the arrow offset is worked out from the cell width.
                    // Any other count uses a fixed 15dp.
                    if (item.faceGroupImgList.size() == 2) {
                        arrowOffset = computeArrowOffset(groupLayout);
                    } else {
                        arrowOffset = ScreenUtil.dip2px(context, 15.0F);
                    }
                    // Rebuilds this row's icon strip from the group's images. It passes the
                    // absolute index so that a later face tap can return it.
                    ExpanUserFaceSdv.populateFaces(context, groupLayout.getIndex(), holder.iconLayout, item, faceItemClickListener);
                    // scroll list to bind row, make it displayed
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(selectedRow);
                        }
                    }, 100L);
                }
            } else {
                if (item.isFaceFileExist(faceType)) {
                    selectedIndex = index;

                    if (faceSelectedListener != null) {
                        faceSelectedListener.faceSelected(item, item.getCurrUserFaceUrl(faceType), faceType);
                    }
                    // save current image of the face group
                    PrefUtil.putString(FaceGroupRsp.getFaceCacheKey(faceType, item.faceGroupId), item.getCurrUserImgUrl(faceType));
                    clearSelection();
                } else {
                    ToastUtil.showToast("开始下载人脸数据...");
                    item.downloadAllFace();
                }
            }
            // Reached on every path, so new-tag, highlight and strip changes all get redrawn.
            notifyDataSetChanged();
        }
    };

    public FloatWinUserFaceSelectAdapter(Context context, BiBaseListView listView) {
        super(context);
        this.listView = listView;
    }

    /**
     * The list shows one row per page of ITEM_PER_PAGE groups, with the page count taken from
     * getPageCount.
     */
    @Override
    public int getCount() {
        return getPageCount(ITEM_PER_PAGE);
    }

    /**
     * Inflates and tags a holder only when no view is recycled, then rebinds the row every time.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        UserFaceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.float_window_face_select_item, parent, false);
            holder = new UserFaceViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (UserFaceViewHolder) convertView.getTag();
        }
        bindRow(i, holder);

        return convertView;
    }

    /**
     * Closes the strip only; selectedIndex and arrowOffset keep their values.
     */
    private void clearSelection() {
        selectedRow = -1;
        selectedCol = -1;
    }

    // Bind data to view
    // data are fetched from list[pageIndex * ITEM_PER_PAGE , (pageIndex+1) * ITEM_PER_PAGE]
    protected int bindRow(int pageIndex, UserFaceViewHolder holder) {
        // Slots past the page size stay null, and bindFaceLayout hides the cells that get null.
        FaceGroupRsp face0 = null;
        FaceGroupRsp face1 = null;
        FaceGroupRsp face2 = null;

        // fetch data for this row
        List<FaceGroupRsp> pageList = getPage(pageIndex, ITEM_PER_PAGE);
        // The strip and triangle are set before the empty-page check. A recycled view therefore
        // never keeps a stale strip from another row.
        if (selectedRow == pageIndex) {
            holder.applySelection(true, selectedCol, arrowOffset);
        } else {
            holder.setSelected(false);
        }
        // An empty page hides the whole row and reports 0 items.
        if (pageList == null || pageList.size() == 0) {
            holder.root.setVisibility(View.GONE);
            return 0;
        } else {
            holder.root.setVisibility(View.VISIBLE);
        }
        int size = pageList.size();
        // The cases fall through. A page of 2 fills face1 and face0 and attaches the group
        // listener to those two cells only, while face2 stays null and its cell is hidden.
        switch (size) {
            case 3:
                face2 = pageList.get(2);
                holder.face2.setOnClickListener(groupClickListener);
            case 2:
                face1 = pageList.get(1);
                holder.face1.setOnClickListener(groupClickListener);
            case 1:
                face0 = pageList.get(0);
                holder.face0.setOnClickListener(groupClickListener);

        }
        // check visibility and bind data
        bindFaceLayout(face0, holder.face0, pageIndex, 0, faceType);
        bindFaceLayout(face1, holder.face1, pageIndex, 1, faceType);
        bindFaceLayout(face2, holder.face2, pageIndex, 2, faceType);

        return size;
    }

    /**
     * Hides the cell when there is no group. Otherwise it binds the cell with the group's absolute
     * index and highlights it only when that index equals selectedIndex.
     */
    private void bindFaceLayout(FaceGroupRsp groupRsp, FloatWinUserFaceLayout layout, int row, int colIndex, int faceType) {
        if (groupRsp == null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            int index = row * ITEM_PER_PAGE + colIndex;
            layout.bind(faceType, groupRsp, index, row, colIndex);
            boolean highlight = index == selectedIndex;
            layout.highlight(highlight, faceType);
        }
    }

    /**
     * Offset is 15dp plus half the measured width minus half of 95dp. For example, with 15dp =
     * 45px, 95dp = 285px and a width of 330px, the result is 45 + 165 - 142 = 68 (integer
     * division). An unmeasured view has width 0.
     */
    private int computeArrowOffset(FloatWinUserFaceLayout layout) {
        int width = layout.getMeasuredWidth();
        return ScreenUtil.dip2px(context, 15.0F) + (width / 2) - (ScreenUtil.dip2px(context, 95.0F) / 2);
    }

    public void setFaceSelectedListener(OnFaceSelectedListener faceSelectedListener) {
        this.faceSelectedListener = faceSelectedListener;
    }

    public interface OnFaceSelectedListener {

        /**
         * Get called when we select a face
         *
         * @param groupRsp The selected group
         * @param faceUrl  The selected face url
         * @param faceType Type of face attacker/victim
         */
        void faceSelected(FaceGroupRsp groupRsp, String faceUrl, int faceType);
    }

    /**
     * Holds the three group cells, the three triangles and the shared face strip of one list row.
     */
    class UserFaceViewHolder {
        View root;
        FloatWinUserFaceLayout face0;
        FloatWinUserFaceLayout face1;
        FloatWinUserFaceLayout face2;
        View triangle0;
        View triangle1;
        View triangle2;
        LinearLayout iconLayout;

        public UserFaceViewHolder(View root) {
            this.root = root;
            face0 = (FloatWinUserFaceLayout) root.findViewById(R.id.user_face0);
            face1 = (FloatWinUserFaceLayout) root.findViewById(R.id.user_face1);
            face2 = (FloatWinUserFaceLayout) root.findViewById(R.id.user_face2);

            triangle0 = root.findViewById(R.id.triangle_index0);
            triangle1 = root.findViewById(R.id.triangle_index1);
            triangle2 = root.findViewById(R.id.triangle_index2);

            iconLayout = (LinearLayout) root.findViewById(R.id.user_icon_layout);

            // Splits the screen into three cells with four 15dp gaps. A 1080px screen with 45px
            // gaps gives (1080 - 180) / 3 = 300px per cell. All three cells share one LayoutParams
            // instance.
            int leftMargin = ScreenUtil.dip2px(FloatWinUserFaceSelectAdapter.this.context, 15.0F);
            int width = (DensityUtil.getScreenWidth(context) - leftMargin * 4) / 3;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.leftMargin = leftMargin;

            face0.setLayoutParams(param);
            face1.setLayoutParams(param);
            face2.setLayoutParams(param);

            // Lets groupClickListener reach this holder from whichever cell was clicked.
            face0.setTag(this);
            face1.setTag(this);
            face2.setTag(this);
        }

        /**
         * Passes column -1, which matches no indicator case. With false, it just hides the strip.
         */
        public void setSelected(boolean selected) {
            applySelection(selected, -1, 0);
        }

        /**
         * Hides all triangles first, so at most one of them is visible afterwards.
         */
        public void applySelection(boolean selected, int colIndex, int leftOffset) {
            triangle0.setVisibility(View.INVISIBLE);
            triangle1.setVisibility(View.INVISIBLE);
            triangle2.setVisibility(View.INVISIBLE);

            if (selected) {
                iconLayout.setVisibility(View.VISIBLE);
                applyIndicator(colIndex, leftOffset);
            } else {
                iconLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Column 0 sits left with a left margin, column 1 is centred with both margins at 0, and
         * column 2 sits right with a right margin. Any other index changes nothing. The existing
         * params are changed in place and then set again so that the layout updates.
         */
        public void applyIndicator(int index, int leftMargin) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();

            switch (index) {
                case 0:
                    triangle0.setVisibility(View.VISIBLE);
                    layoutParams.gravity = Gravity.LEFT;
                    layoutParams.leftMargin = leftMargin;
                    break;
                case 1:
                    triangle1.setVisibility(View.VISIBLE);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.leftMargin = layoutParams.rightMargin = 0;
                    break;
                case 2:
                    triangle2.setVisibility(View.VISIBLE);
                    layoutParams.gravity = Gravity.RIGHT;
                    layoutParams.rightMargin = leftMargin;
                    break;
                default:
                    break;
            }
            iconLayout.setLayoutParams(layoutParams);
        }
    }


}
