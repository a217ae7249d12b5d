/*
 * Shows emoticon packages three to a row and runs a manage mode for taking collected packages off
 * the list. A long press starts manage mode. Each tap on a removable package then moves it from
 * `items` into `removed`, and `commitChanges` sends one uncollect request per removed package. The
 * last response to arrive ends the commit: packages that failed are put back, and manage mode is
 * left. The `manageMode`, `busy` and `loaded` flags decide what long presses, taps and refreshes
 * may do. Outside manage mode, a tap opens the package in the image viewer.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.view.EmoticonPkgCoverView;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.StoreEmoticonDataRequest;
import com.duowan.bi.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情包列表
 */
public class EmoticonPkgListAdapter extends BaseListAdapter<EmoticonBeanRsp> implements EmoticonPkgCoverView.OnClickListener {
    /** The user's favourites and DIY package lead "my packages" and cannot be removed. */
    private static final int FIXED_ENTRIES = 2;

    /**
     * Starts true. While it is false, `manageStarter` refuses to start manage mode.
     */
    private boolean loaded = true;
    private boolean manageMode;
    /**
     * True from the moment requests are sent in `commitChanges` until the last response arrives.
     * While it is set, taps, long presses and a second commit are all ignored.
     */
    private boolean busy;
    /** Collected packages taken off in manage mode, uncollected on commit. */
    private final List<EmoticonBeanRsp> removed = new ArrayList<>();

    public EmoticonPkgListAdapter(Context context) {
        super(context);
    }

    public List<EmoticonBeanRsp> getData() {
        if (items == null) {
            // Creates the list on first use, so callers can always add to or remove from the
            // returned list.
            items = new ArrayList<>();
        }
        return items;
    }

    /** The user's packages (manage-mode removals not yet committed are dropped). */
    public void setData(List<EmoticonBeanRsp> list) {
        // Copies the incoming list, so the removals made in manage mode never touch the caller's
        // list. Clearing `removed` drops any pending removals without sending them.
        items = list != null ? new ArrayList<>(list) : new ArrayList<EmoticonBeanRsp>();
        removed.clear();
        notifyDataSetChanged();
    }

    /** New packages from a refresh; in manage mode the ones taken off stay off. */
    public void refreshData(List<EmoticonBeanRsp> list) {
        items = list != null ? new ArrayList<>(list) : new ArrayList<EmoticonBeanRsp>();
        // During manage mode, packages already taken off are removed again by `emoticonId`, so a
        // refresh doesn't bring them back. The loop runs backwards so that removing an entry
        // doesn't skip the next one. A null id never matches.
        if (manageMode) {
            for (EmoticonBeanRsp gone : removed) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (gone.emoticonId != null && gone.emoticonId.equals(items.get(i).emoticonId)) {
                        items.remove(i);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /** False while the list is being loaded: manage mode cannot start meanwhile. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /** Sending the removals. */
    public boolean isBusy() {
        return busy;
    }

    /**
     * @param keepChanges leaving manage mode: false puts the packages taken off back
     */
    public void setManageMode(boolean manage, boolean keepChanges) {
        if (!manage && !keepChanges && !removed.isEmpty()) {
            // Puts the taken-off packages back right after the fixed entries, or at the end if the
            // list is shorter. For example, with only one item they go in at index 1. They come
            // back in the order they were taken off, not at their old positions.
            getData().addAll(Math.min(FIXED_ENTRIES, getData().size()), removed);
        }
        // Cleared on every path. With `keepChanges` true, the taken-off packages are dropped here
        // without any request being sent; only `commitChanges` sends them.
        removed.clear();
        manageMode = manage;
        notifyDataSetChanged();
    }

    /**
     * Uncollects the packages taken off in manage mode, then leaves it. Packages whose uncollect
     * fails come back.
     */
    public void commitChanges() {
        if (busy) {
            return;
        }
        // With nothing to uncollect, the method just leaves manage mode and sends no requests.
        if (removed.isEmpty()) {
            leaveManageMode();
            return;
        }
        busy = true;
        // `pending` is a snapshot, so the count that responses are compared with stays fixed.
        // `answered` is a one-element array so that the anonymous callbacks can increment it.
        final List<EmoticonBeanRsp> pending = new ArrayList<>(removed);
        final List<EmoticonBeanRsp> failed = new ArrayList<>();
        final int[] answered = {0};
        if (context instanceof EmoticonPkgListActivity) {
            ((EmoticonPkgListActivity) context).updateTheme(true);
        }
        // Each package gets its own request. With three pending packages, only the third response
        // to arrive runs the finishing steps below.
        long uid = UserModel.getUid();
        for (final EmoticonBeanRsp pkg : pending) {
            StoreEmoticonDataRequest.storeEmoticon(uid, pkg.emoticonId, 2, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    // A null response counts as a failure, as does any result code other than
                    // `SUCCESS`.
                    if (response == null || response.resultCode != ResponseCode2.SUCCESS) {
                        failed.add(pkg);
                    }
                    answered[0]++;
                    // Every response except the last stops here once it has been counted and, if
                    // it failed, recorded.
                    if (answered[0] < pending.size()) {
                        return;
                    }
                    busy = false;
                    removed.clear();
                    if (!failed.isEmpty()) {
                        // Failed packages go back after the fixed entries, and the toast reports
                        // how many failed.
                        getData().addAll(Math.min(FIXED_ENTRIES, getData().size()), failed);
                        ToastUtil.show("有" + failed.size() + "个表情包移除失败，请稍后再试");
                    }
                    if (context instanceof EmoticonPkgListActivity) {
                        ((EmoticonPkgListActivity) context).updateTheme(false);
                    }
                    leaveManageMode();
                }
            });
        }
    }

    /**
     * Also resets the title bar when the context is `EmoticonPkgListActivity`; `setManageMode`
     * does not do that.
     */
    private void leaveManageMode() {
        manageMode = false;
        removed.clear();
        notifyDataSetChanged();
        if (context instanceof EmoticonPkgListActivity) {
            ((EmoticonPkgListActivity) context).updateTitleBar(false);
        }
    }

    /** A long press on a package starts manage mode (on "my packages" only). */
    private final View.OnLongClickListener manageStarter = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed. That happens when the context
            // isn't `EmoticonPkgListActivity`, when manage mode is already on, while a commit is
            // running, or while the list is loading.
            if (!(context instanceof EmoticonPkgListActivity) || manageMode || busy || !loaded) {
                return false;
            }
            // Passing `keepChanges` false here restores nothing, because that branch only runs
            // when leaving manage mode.
            setManageMode(true, false);
            ((EmoticonPkgListActivity) context).updateTitleBar(true);
            ToastUtil.show("点击收藏的表情包可以移除");
            return true;
        }
    };

    @Override
    public int getCount() {
        if (items != null) {
            // One row per three packages, rounded up, so a short last row still counts.
            return (int) Math.ceil(items.size() / 3.0);
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder cardHolder;
        if (convertView != null) {
            cardHolder = (CardHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.searched_all_emo_pkg_list_item_layout, parent, false);
            cardHolder = new CardHolder(convertView);
        }
        // 设置每一块宽和高
        LinearLayout.LayoutParams cellOneParams = (LinearLayout.LayoutParams) cardHolder.cellOne.getLayoutParams();
        LinearLayout.LayoutParams cellTwoParams = (LinearLayout.LayoutParams) cardHolder.cellTwo.getLayoutParams();
        LinearLayout.LayoutParams cellThreeParams = (LinearLayout.LayoutParams) cardHolder.cellThree.getLayoutParams();
        int cellSize = calcCellWidth(3);
        cellOneParams.width = cellSize;
        cellTwoParams.width = cellSize;
        cellThreeParams.width = cellSize;
        cardHolder.cellOne.setLayoutParams(cellOneParams);
        cardHolder.cellTwo.setLayoutParams(cellTwoParams);
        cardHolder.cellThree.setLayoutParams(cellThreeParams);
        // The cover is a square whose side equals the cell width.
        int coverSideLength = calcCellWidth(3);
        cardHolder.cellOne.setCoverSideLength(coverSideLength);
        cardHolder.cellTwo.setCoverSideLength(coverSideLength);
        cardHolder.cellThree.setCoverSideLength(coverSideLength);
        bindRow(position, cardHolder);
        return convertView;
    }

    private void bindRow(int position, CardHolder holder) {
        List<EmoticonBeanRsp> rows = getRowItems(position);
        // An empty row hides all three cells and sets no listeners.
        if (rows == null || rows.size() == 0) {
            holder.cellOne.setVisibility(View.GONE);
            holder.cellTwo.setVisibility(View.GONE);
            holder.cellThree.setVisibility(View.GONE);
            return;
        }
        int itemCount = rows.size();
        EmoticonBeanRsp cellOneData = null;
        EmoticonBeanRsp cellTwoData = null;
        EmoticonBeanRsp cellThreeData = null;
        // Tap listeners go only on cells that have data. The long-press listener is set on all
        // three cells below.
        if (itemCount > 0) {
            cellOneData = rows.get(0);
            holder.cellOne.setOnClickListener(this);
        }
        if (itemCount > 1) {
            cellTwoData = rows.get(1);
            holder.cellTwo.setOnClickListener(this);
        }
        if (itemCount > 2) {
            cellThreeData = rows.get(2);
            holder.cellThree.setOnClickListener(this);
        }
        holder.cellOne.setPkgData(cellOneData);
        holder.cellTwo.setPkgData(cellTwoData);
        holder.cellThree.setPkgData(cellThreeData);
        holder.cellOne.setOnLongClickListener(manageStarter);
        holder.cellTwo.setOnLongClickListener(manageStarter);
        holder.cellThree.setOnLongClickListener(manageStarter);
    }

    /**
     * figure cover Cell with
     */
    private int calcCellWidth(int perRowCount) {
        if (perRowCount > 0) {
            // Subtracts a 33dp gap between each pair of cells and 24dp of padding on each side. At
            // density 3 on a 1080px screen: (1080 - 198 - 144) / 3 = 246px.
            int itemsMargin = DensityUtil2.dip2px(33.0f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * (perRowCount - 1);
            int containerPadding = DensityUtil2.dip2px(24.0f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * 2;
            return (ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - itemsMargin - containerPadding) / perRowCount;
        }
        return 0;
    }

    /**
     * Returns a `subList` view of `items` for the row, or null past the last row. The last row
     * ends at `items.size()`.
     */
    protected List<EmoticonBeanRsp> getRowItems(int pos) {
        int count = getCount();
        if (pos >= count) {
            return null;
        }
        int startIndex = pos * 3;
        int endIndex;
        if (pos == count - 1) {
            endIndex = items.size();
        } else {
            endIndex = (pos + 1) * 3;
        }
        return items.subList(startIndex, endIndex);
    }

    /**
     * Finds the three covers once per inflated view and stores itself as the view's tag for reuse.
     */
    private static class CardHolder {
        EmoticonPkgCoverView cellOne;
        EmoticonPkgCoverView cellTwo;
        EmoticonPkgCoverView cellThree;

        CardHolder(View view) {
            cellOne = view.findViewById(R.id.searched_emo_pkg_one);
            cellTwo = view.findViewById(R.id.searched_emo_pkg_two);
            cellThree = view.findViewById(R.id.searched_emo_pkg_three);
            view.setTag(this);
        }
    }

    @Override
    public void onEmoPkgCoverViewClick(EmoticonBeanRsp detailBean) {
        if (manageMode) {
            // In manage mode a tap takes a collected package off (committed with "完成").
            if (detailBean == null || busy) {
                return;
            }
            // An index below `FIXED_ENTRIES` is rejected, and so is -1, which means the package
            // was not found. Only packages with `isCollection` equal to 1 can be taken off.
            int index = getData().indexOf(detailBean);
            if (index < FIXED_ENTRIES || detailBean.isCollection != 1) {
                ToastUtil.show("只能移除收藏的表情包");
                return;
            }
            // The package leaves the list now but is only uncollected when the removals are
            // committed.
            getData().remove(index);
            removed.add(detailBean);
            notifyDataSetChanged();
            return;
        }
        if (detailBean != null) {
            // Copies the package's fields into an `EmoticonDetailBean` for the viewer, which is
            // launched with the package id.
            EmoticonDetailBean emoticonDetail = new EmoticonDetailBean();
            emoticonDetail.emoticonId = detailBean.emoticonId;
            emoticonDetail.emoticonName = detailBean.emoticonName;
            if (emoticonDetail.emoticonList != null && emoticonDetail.emoticonList.size() > 0) {
                detailBean.emoticonImg = emoticonDetail.emoticonList.get(0).imgUrl;
            }
            emoticonDetail.totalCount = detailBean.emoticonNum;
            emoticonDetail.isCollection = detailBean.isCollection;
            emoticonDetail.emoticonAccessCount = detailBean.emoticonAccessCount;
            emoticonDetail.emoticonNoteCount = detailBean.emoticonNoteCount;
            emoticonDetail.emoticonList = detailBean.emoticonList;
            ImageViewerLauncher.launch(context, emoticonDetail, emoticonDetail.emoticonId, false);
        }
    }
}
