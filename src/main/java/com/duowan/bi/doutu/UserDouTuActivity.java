/*
 * Shows the stickers the user made as a grid of three per row, read from the local sticker cache
 * directory, with a preview popup and a delete mode. initViews builds the views and registers for
 * EventBus, and initData shows a loading state and starts a background scan whose results reach
 * the adapter on the UI thread. In edit mode, taps toggle flat image indices in selectedPositions,
 * which the adapter also reads and clears; the delete and select-all buttons mirror that list. A
 * completed QQ share or a ShareResultEvent with code 0 reports the shared sticker and requests a
 * level task.
 */
package com.duowan.bi.doutu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.doutu.view.EmoticonCornerImgLayout;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.Method;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserDouTuActivity extends BaseActivity implements View.OnClickListener,UserDouTuListAdapter.OnEmoticonItemClickListener {

    private BiBaseListView listView;
    private TextView cancelButton;
    private ImageView manageButton;
    private View bottomLayout;
    private TextView deleteButton;
    private TextView selectAllButton;
    private View emptyView;
    private UserDouTuListAdapter adapter;
    /**
     * Flat image indices (row * 3 + column) of the cells selected in edit mode; shared with the
     * adapter, which reads it while drawing and sorts, consumes and clears it on delete.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();
    private boolean editMode = false;
    private boolean allSelected = false;
    /**
     * Absolute paths of cached .jpg and .gif files, filled by the loading task and sorted newest
     * first.
     */
    private ArrayList<String> localImagePaths = new ArrayList<>();



    private DoutuImgPopupWindow popupWindow;

    private void loadLocalImages() {
        // Without mounted external storage no task is started.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            TaskExecutor.execute(new LoadLocalDouTuTask(this));
        }

    }

    /**
     * Background scan: lists the cache directory, keeps image files, sorts them, parses their
     * names into DouTuHotImg entries, then hands those to the adapter on the UI thread.
     */
    private static class LoadLocalDouTuTask extends WeakHolder<UserDouTuActivity> implements Runnable {

        ArrayList<DouTuHotImg> images = new ArrayList<>();
        UserDouTuActivity activity;

        public LoadLocalDouTuTask(UserDouTuActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skips the whole load if the activity is already destroyed when the task starts.
            if (activity == null || activity.isDestroyed()) return;
            File cacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
            File[] cacheFiles = cacheDir.listFiles();
            // Cleared first so a repeated load does not append the same paths twice.
            activity.localImagePaths.clear();
            if (cacheFiles != null) {
                for (int i = 0; i < cacheFiles.length; i++) {
                    if (cacheFiles[i] == null || !cacheFiles[i].exists() || !cacheFiles[i].isFile()) {
                        continue;
                    }
                    if (cacheFiles[i].getName().endsWith(".jpg") || cacheFiles[i].getName().endsWith(".gif")) {
                        activity.localImagePaths.add(cacheFiles[i].getAbsolutePath());
                    }
                }
            }
            Collections.sort(activity.localImagePaths, new ModifiedTimeComparator());
            buildImageList();
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.adapter.addAll(images, true);
                    // The manage button is usable only when at least one file name parsed into an
                    // image.
                    if (activity.adapter.getImageCount() <= 0) {
                        activity.manageButton.setEnabled(false);
                    } else {
                        activity.manageButton.setEnabled(true);
                    }
                    // The list-or-empty choice follows the raw directory listing, not the parsed
                    // count, so a directory holding only files with other names still shows the
                    // list.
                    if (cacheFiles != null && cacheFiles.length > 0) {
                        activity.showList();
                    } else {
                        activity.showEmptyView();
                    }
                    activity.dismissLoading();
                }
            });
        }

        /**
         * Turns each sorted path into an image entry, keeping the newest-first order; files that
         * vanished since the listing are skipped.
         */
        private void buildImageList() {
            for (int i = 0; i < activity.localImagePaths.size(); i++) {
                File file = new File(activity.localImagePaths.get(i));
                if (!file.isFile() || !file.exists()) {
                    continue;
                }
                String name = file.getName();
                String[] cols = name.split("--");
                DouTuHotImg img = new DouTuHotImg();
                // A name must split on "--" into exactly two non-empty parts, and the first
                // becomes listid: "ab12--x.gif" gives listid "ab12", while "x.jpg" or
                // "a--b--c.jpg" is skipped.
                if (cols == null || cols.length != 2 || TextUtils.isEmpty(cols[0]) || TextUtils.isEmpty(cols[1])) {
                    continue;
                }
                img.listid = cols[0];
                img.fpic = activity.localImagePaths.get(i);
                img.fthumb = activity.localImagePaths.get(i);
                img.fgif_thumb = activity.localImagePaths.get(i);
                // The .gif suffix gives pic_type 2, anything else (only .jpg reaches here) 1; the
                // adapter uses this to choose between fgif_thumb and fthumb.
                if (name.endsWith(".gif")) {
                    img.pic_type = 2;
                } else {
                    img.pic_type = 1;
                }
                images.add(img);
            }
        }

        /**
         * Orders paths newest first by modification time: with lhs modified at 100 and rhs at 200
         * it returns 1, so rhs sorts ahead.
         */
        private class ModifiedTimeComparator implements Comparator<String> {

            @Override
            public int compare(String lhs, String rhs) {
                File file1 = new File(lhs);
                File file2 = new File(rhs);
                if (file1.isFile() && file1.exists() && file2.isFile() && file2.exists()) {
                    if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    }
                }
                if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                }
                return 0;
            }
        }
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void emoticonClick(EmoticonCornerImgLayout layout, DouTuHotImg img, int mPosition) {
        // Edit mode toggles the tapped index in selectedPositions; otherwise the tap opens the
        // preview at that position.
        if (editMode) {
            int index = layout.getIndex();
            boolean deleted = false;
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.get(i) == index) {
                    selectedPositions.remove(i);
                    deleted = true;
                    break;
                }
            }
            if (!deleted) {
                selectedPositions.add(index);
            }

            // The cell shows selected when the index was just added and unselected when it was
            // removed.
            layout.setItemSelectedState(!deleted);
            updateDeleteButton(selectedPositions.size());
            // Selecting the last unselected image flips select-all on: with 5 images and 4
            // selected, tapping the fifth makes the size 5, so the button reads "全不选" and the
            // adapter flag is set; any deselect turns both off again.
            if (selectedPositions.size() == adapter.getImageCount()) {
                setSelectAllState(true);
                adapter.setAllSelected(true);
            } else {
                setSelectAllState(false);
                adapter.setAllSelected(false);
            }
        } else {
            if (img == null) {
                return;
            }
            // 通过position显示图片预览popupwindow
            showImagePopup(listView, adapter.getItems(), mPosition);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        adapter.setItemClickListener(this);
        manageButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.user_doutu_activity);
        // Balanced by unregister in onDestroy; it lets the CloseActivityEvent and ShareResultEvent
        // handlers receive events.
        EventBus.getDefault().register(this);

        listView = findViewById(R.id.content_lv);
        bottomLayout = findViewById(R.id.ll_bottom_btn_layout);
        selectAllButton = findViewById(R.id.tv_select_all_btn);
        deleteButton = findViewById(R.id.tv_delete_selected_btn);
        emptyView = findViewById(R.id.empty_view);

        // 设置表情列表的 adapter
        adapter = new UserDouTuListAdapter(this);
        listView.setAdapter(adapter);

        // 设置右侧标题按钮
        showRightImage(R.drawable.ic_menu_remove);
        setRightText("取消");

        manageButton = getRightImageView();
        cancelButton = getRightTextView();

        // Delete stays disabled until something is selected, and manage stays disabled until the
        // load finds at least one image.
        deleteButton.setEnabled(false);
        cancelButton.setVisibility(View.GONE);
        manageButton.setVisibility(View.VISIBLE);
        manageButton.setEnabled(false);

        return true;
    }


    @Override
    public void initData() {
        super.initData();
        // 设置标题文本
        setTitleText("我制作的表情");
        // The loading state is dismissed by the loading task's UI callback.
        showLoading();
        loadLocalImages();

    }

    /**
     * Called by the adapter after the last image is deleted; the manage button stays disabled
     * because nothing remains to manage.
     */
    public void exitEditMode() {
        selectedPositions.clear();
        bottomLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        manageButton.setVisibility(View.VISIBLE);
        manageButton.setEnabled(false);
        allSelected = false;
        editMode = false;
        setTitleText("我的表情");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handed to the Tencent SDK, which reports back through
        // qqShareListener.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public void onBackPressed() {
        // 正在编辑模式下
        if (editMode) {
            // Back leaves edit mode instead of closing the page.
            setEditMode(!editMode);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == manageButton || view == cancelButton) {
            setEditMode(!editMode);
        } else if (view == deleteButton) {
            // The adapter deletes the files and items for the selected indices and resets the
            // selection and buttons; the event then tells subscribers the collection changed.
            adapter.deleteSelected();
            EventBus.getDefault().post(new CollectChangedEvent(0));
        } else if (view == selectAllButton) {
            // Toggles between selecting every image and none; the adapter rebuilds
            // selectedPositions and the delete count.
            boolean select = !allSelected;
            adapter.selectAll(select);
            setSelectAllState(select);
        }
    }

    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showWarning("qq分享取消了");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.show("qq分享完成");
            // A completed QQ share reports the sticker and requests the level task with type 7, as
            // a successful ShareResultEvent does.
            shareEmoticons(7);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showError("qq分享错误");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (popupWindow != null) {
            popupWindow.release();
        }
    }

    /**
     * Any non-null CloseActivityEvent closes this page.
     */
    @Subscribe
    public void onEventMainThread(CloseActivityEvent event) {
        if (event == null)
            return;
        finish();
    }

    @Override
    public int getPageId() {
        return 1;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserDouTuActivity.class);
        context.startActivity(intent);
    }

    /**
     * Switches the header, bottom bar and title, and tells the adapter, which also drops its own
     * all-selected flag. Select-all always restarts off, and any existing selection is cleared
     * with the delete button disabled.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            manageButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            setTitleText("删除表情");
        } else {
            cancelButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            setTitleText("我的表情");
        }
        adapter.setEditMode(editMode);
        this.editMode = editMode;
        selectAllButton.setText("全选");
        allSelected = false;
        if (selectedPositions != null && selectedPositions.size() >0) {
            selectedPositions.clear();
            updateDeleteButton(0);
        }
    }

    /**
     * Reports operation type 2 for the image shown in the preview, if there is one, then requests
     * the level task. The callback ignores a null result or one arriving after the activity is
     * destroyed; it shows the level-up on success and the returned message otherwise.
     */
    private void shareEmoticons(int shareType) {
        if (popupWindow != null && popupWindow.getCurrentImg() != null) {
            StickerOperateRequest.sendOperate(2, popupWindow.getCurrentImg().listid, 1);
        }
        LevelTaskProto.requestLevelTask(shareType, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult levelTaskResult) {
                if (!isDestroyed() && levelTaskResult != null) {
                    if (levelTaskResult.success) {
                        LevelTaskProto.showLevelUp(UserDouTuActivity.this);
                    } else {
                        ToastUtil.show(levelTaskResult.message);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Zero gives a grey, disabled "删除"; for example 3 gives a red, enabled "删除(3)".
     */
    public void updateDeleteButton(int num) {
        if (num == 0) {
            deleteButton.setTextColor(0xFF999999);
            deleteButton.setText("删除");
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setTextColor(0xFFFF6464);
            deleteButton.setText("删除(" + String.valueOf(num) + ")");
            deleteButton.setEnabled(true);
        }
    }

    @Subscribe
    public void onEventMainThread(ShareResultEvent shareResultEvent) {
        if (shareResultEvent != null) {
            // Only resultCode 0 counts as a share here.
            if (shareResultEvent.resultCode == 0) {
                shareEmoticons(7);
            }
        }
    }

    /**
     * The popup is built once and reused; later calls only load the new list and position, then
     * show it at the bottom of the given view.
     */
    private void showImagePopup(final View view, List<DouTuHotImg> dataList, final int position) {
        if (this.popupWindow == null) {
            // 实例化popup window
            this.popupWindow = new DoutuImgPopupWindow(this, 2, 2);
            this.popupWindow.setShareFileListener(new DoutuImgPopupWindow.IFinalShareFileListener() {
                @Override
                public void finalShareFile(File shareFile) {
                }
            });
            this.popupWindow.setDismissListener(new DoutuImgPopupWindow.OnImgPopupWindowDismissListener() {
                @Override
                public void onDismiss(int position) {
                    // 关闭时若最后查看的表情所在行不在可见范围内，则滚动到该行
                    int row = position / 3;
                    // Positions map to rows three at a time, so position 7 is row 2; the list
                    // scrolls only when that row lies before the first visible row or at or past
                    // the end of the visible rows.
                    if (listView.getFirstVisiblePosition() > row || row >= listView.getFirstVisiblePosition() + listView.getChildCount()) {
                        listView.smoothScrollToPositionFromTop(row, 0);
                    }
                }
            });

        }
        this.popupWindow.setImagesAt(dataList, position);
        this.popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Changes only the button text and the flag; callers update the adapter themselves.
     */
    public void setSelectAllState(boolean select) {
        if (select) {
            selectAllButton.setText("全不选");
        } else {
            selectAllButton.setText("全选");
        }
        this.allSelected = select;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (popupWindow != null) {
            popupWindow.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
