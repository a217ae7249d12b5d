/*
 * Shows one emoticon package's images in a draggable grid and lets the user select, delete, move
 * to another package, download or reorder them. initViews reads the package id and detail from the
 * intent, initData fills the adapter, and bindListeners wires the bottom buttons and the grid and
 * panel callbacks. Each server request or download batch goes through setOperationState, which
 * sets operationState and shows the loading bar; resetOperationState clears both, and isIdle
 * blocks new actions until then. After a successful delete, move or reorder,
 * emoticonDetail.emoticonList is replaced from the adapter and a CollectChangedEvent is posted.
 * Closing the page returns emoticonDetail as the result.
 */
package com.duowan.bi.doutu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.adapter.EmoticonImgManageAdapter;
import com.duowan.bi.doutu.view.CreateEmoticonLayout;
import com.duowan.bi.doutu.view.EmoticonSelectListLayout;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.ebevent.EmoticonCountChangedEvent;
import com.duowan.bi.entity.CreateEmoticonRsp;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.CreateEmoticonRequest;
import com.duowan.bi.proto.EmoticonSortProto;
import com.duowan.bi.proto.MoveEmoticonRequest;
import com.duowan.bi.proto.UpdateEmoticonRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.draggridview.DragGridView;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.SignUtil;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks for the four bottom buttons, and receives the callbacks for every image that
 * downloadAll passes to FileLoader.
 */
public class EmoticonDetailManageActivity extends BaseActivity implements
        View.OnClickListener, IDownloadListener {

    /**
     * Detail passed in by the caller. Its emoticonList is replaced after each successful change,
     * so the result returned on close matches the grid. It stays null if the extra is missing.
     */
    private EmoticonDetailBean emoticonDetail;
    /**
     * Required extra. initViews closes the page when it is empty.
     */
    private String emoticonId;

    /**
     * Only one operation runs at a time. Any of the three non-normal values makes isIdle false.
     */
    private static final int OPERATION_NORMAL = 0;
    private static final int OPERATION_DELETE = 1;
    private static final int OPERATION_DOWNLOAD = 2;
    private static final int OPERATION_MOVE = 3;
    private int operationState = OPERATION_NORMAL;

    private DragGridView imageGrid;
    private View deleteButton;
    private View moveButton;
    private View downloadButton;
    private View selectAllButton;

    private EmoticonImgManageAdapter adapter;
    private ProgressBar loadingBar;
    private EmoticonSelectListLayout selectListLayout;
    private CreateEmoticonLayout createLayout;

    @Override
    public void onBackPressed() {
        // Back closes the create-package panel first, then the package list, and only then returns
        // the result and closes the page.
        if (createLayout.getVisibility() == View.VISIBLE) {
            createLayout.setVisibility(View.GONE);
        } else if (selectListLayout.getVisibility() == View.VISIBLE) {
            selectListLayout.setVisibility(View.GONE);
        } else {
            returnResultAndFinish();
        }
    }

    private boolean isIdle() {
        // True in OPERATION_NORMAL and for any value outside the three busy constants.
        return operationState == OPERATION_NORMAL || !(operationState == OPERATION_DELETE ||
                operationState == OPERATION_DOWNLOAD || operationState == OPERATION_MOVE);
    }

    @Override
    public void onClick(View v) {
        // Toggles between selecting all and clearing, and keeps the button's selected flag in step
        // with the adapter. Nothing happens when the grid is empty or an operation is running.
        if (v == selectAllButton) {
            if (adapter.getCount() > 0 && isIdle()) {
                if (adapter.isAllSelected()) {
                    adapter.clearSelection();
                    selectAllButton.setSelected(false);
                } else {
                    adapter.selectAll();
                    selectAllButton.setSelected(true);
                }
            }
        } else if (v == deleteButton && isIdle()) { // 删除
            // Delete needs a profile with a tId, because the request sends its lUid. Without one,
            // the click only records the statistics event.
            if (UserModel.getUserProfile() != null &&
                    UserModel.getUserProfile().tId != null) {
                DialogUtil.showConfirmDialog(this, "提示", "删除选中表情？", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a dialog result of 1 starts the delete. Any other value does
                        // nothing here.
                        if (which == 1) {
                            setOperationState(OPERATION_DELETE);
                            // The ids are taken before the request, so the count posted in
                            // EmoticonCountChangedEvent matches what was sent.
                            final ArrayList<String> deleteImgs = adapter
                                    .getSelectedImgIds();
                            UpdateEmoticonRequest.removeEmoticonImages(
                                    UserModel.getUserProfile().tId.lUid,
                                    emoticonId, deleteImgs,
                                    new ProtoCallback2() {
                                        @Override
                                        public void onResponse(ProtoResponse response) {
                                            // The state is reset before the result is checked, so
                                            // a failed delete also unlocks the buttons.
                                            resetOperationState();
                                            if (response != null && response.resultCode == ResponseCode2.SUCCESS) {
                                                // Selected items are removed locally only after the
                                                // server confirms. The adapter's data is then copied
                                                // into emoticonDetail so the returned result matches
                                                // the grid.
                                                adapter.deleteSelected();
                                                emoticonDetail.emoticonList = new ArrayList<>(adapter.getData());
                                                ToastUtil.showTip("删除表情成功！");
                                                selectListLayout.setVisibility(View.GONE);
                                                EventBus.getDefault().post(
                                                        new EmoticonCountChangedEvent(
                                                                deleteImgs.size()));
                                                EventBus.getDefault().post(
                                                        new CollectChangedEvent(1));
                                            } else {
                                                ToastUtil.showToast("删除表情失败！");
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
            // Recorded for every idle click, whether or not the dialog is shown or confirmed.
            StatisticsUtil2.onEvent(this, "EmojiPackageManageModifyBtnClick", "删除");
        } else if (v == moveButton && isIdle()) { // 移动
            // 显示包移动列表
            selectListLayout.setVisibility(View.VISIBLE);
            // Uses the same arguments as the loadEmoticons call in initData. Picking a package
            // from this list reaches moveSelectedEmoticons through the listener set in
            // bindListeners.
            selectListLayout.loadDataIfEmpty(1, emoticonId);
            StatisticsUtil2.onEvent(this, "EmojiPackageManageModifyBtnClick", "移动");
        } else if (v == downloadButton && isIdle()) { // 下载
            // When requestStoragePermission returns false, this click downloads nothing.
            if (PermissionUtils.requestStoragePermission(this, 1)) {
                downloadAll();
            }
            StatisticsUtil2.onEvent(this, "EmojiPackageManageModifyBtnClick", "下载");
        }
    }

    @Override
    public void onLoadingComplete(String url, String fileName) {
        // The file is saved to the gallery even if the activity has been destroyed. Only the
        // counting is skipped in that case.
        FileUtils.saveToGallery(this, new File(fileName));
        if (!isDestroyed()) {
            onDownloadFinished(0);
        }
    }

    @Override
    public void onLoadingStarted(String url) {
    }

    @Override
    public void onLoadingFailed(String url, String failReason) {
        if (!isDestroyed()) {
            // A failed image counts as code 1.
            onDownloadFinished(1);
        }
    }

    @Override
    public void onLoadingProgressUpdate(String imageUri, int progress) {

    }

    /**
     * Counters for one download batch. downloadAll sets pendingDownloads to the list size. Each
     * image, downloaded or already cached, lowers it by one through onDownloadFinished.
     */
    private volatile int pendingDownloads = 0;
    private volatile int downloadSuccessCount = 0;
    private volatile int downloadFailCount = 0;

    /**
     * Code 0 counts a success and 1 a failure. Code 2, a file already on disk, changes neither
     * count but still lowers pendingDownloads. The method is synchronized so the decrement and the
     * counters change together.
     */
    private synchronized void onDownloadFinished(int code) {
        --pendingDownloads;
        if (code == 0) {
            downloadSuccessCount++;
        } else if (code == 1) {
            downloadFailCount++;
        }
        showDownloadResult();
    }

    private boolean hasPendingDownloads() {
        // The batch ends exactly when the counter returns to zero.
        return pendingDownloads != 0;
    }

    private void resetOperationState() {
        operationState = OPERATION_NORMAL;
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Runs after every finished image but acts only on the last one. Example: 5 images, 2 already
     * on disk, 2 downloaded and 1 failed give success 2 and fail 1, so the partial-failure tip
     * shows. If all 5 were on disk, both counts are 0 and the plain completion tip shows.
     */
    private void showDownloadResult() {
        if (!hasPendingDownloads()) {
            resetOperationState();
            if ((downloadSuccessCount == 0 && downloadFailCount == 0) ||
                    (downloadSuccessCount > 0 && downloadFailCount == 0)) {
                ToastUtil.showTip("下载完成\n已保存到相册");
            } else if (downloadSuccessCount == 0 && downloadFailCount > 0) {
                ToastUtil.showTip("下载失败");
            } else if (downloadSuccessCount > 0 && downloadFailCount > 0) {
                ToastUtil.showTip("下载完成\n已保存到相册，部分下载失败");
            }
        }
    }

    private void setOperationState(int state) {
        // Shows the loading bar for every state, including NORMAL as used while creating a
        // package.
        operationState = state;
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean initViews() {
        // 获取初始化数据
        emoticonId = getIntent().getStringExtra("emoticon_id");
        emoticonDetail = (EmoticonDetailBean) getIntent()
                .getSerializableExtra("emoticon");

        // 参数错误直接关闭页面
        if (TextUtils.isEmpty(emoticonId)) {
            finish();
            ToastUtil.showToast("参数出错");
            return false;
        }

        // 加载页面
        setContentView(R.layout.emoticon_detail_manage_activity);
        imageGrid = (DragGridView) findViewById(R.id.emoticon_img_list);
        createLayout = (CreateEmoticonLayout) findViewById(R.id.create_emoticon_layout);
        selectListLayout = (EmoticonSelectListLayout) findViewById(R.id.emoticon_list_layout);
        loadingBar = (ProgressBar) findViewById(R.id.loading_pb);
        deleteButton = findViewById(R.id.btn_del);
        moveButton = findViewById(R.id.btn_move);
        downloadButton = findViewById(R.id.btn_download);
        selectAllButton = findViewById(R.id.btn_select_all);
        return true;
    }

    @Override
    public void bindListeners() {
        // Relies on initViews having set every view field used below.
        super.bindListeners();
        // 底部按钮事件
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);

        // 主体内容事件
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping an image toggles its selection in the adapter.
                adapter.toggleItemSelection(view);
            }
        });
        selectListLayout.setEmoticonCreateClickListener(new Method.Func<Void>() {
            @Override
            public Void invoke() {
                // The create panel opens only while idle. The create listener further down handles
                // the name the user enters.
                if (isIdle()) {
                    createLayout.
                            setHeaderUpBackground(R.drawable.emoticon_detail_dialog_head_icon_up).
                            setHeaderDownBackground(R.drawable.emoticon_detail_dialog_head_icon_down).
                            setNameHint("请输入表情包名称"). // 输入框的 hint
                            setEmptyTip("给表情包\n起个名字吧~").
                            showLeftCloseBtn().
                            show(0, null);
                }
                return null;
            }
        });
        imageGrid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // A long press starts dragging. The drag listener keeps the selection
                        // aligned while positions change, and the drop listener saves the new
                        // order.
                        imageGrid.startDrag(position);
                        StatisticsUtil2.onCountEvent(
                                EmoticonDetailManageActivity.this,
                                "EmojiPackageManageChangeEmojiSortCount");
                        return true;
                    }
                });
        imageGrid.setOnDragListener(new DragGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Swaps the selection marks along with the moved items, so the selection stays on
                // the same images.
                adapter.swapSelection(oldPosition, newPosition);
            }
        });

        imageGrid.setOnDropListener(new DragGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                //call proto update order
                if (UserModel.getUid() != -1 && adapter.getData().size() > 0) {
                    final List<EmoticonImgBean> items = adapter.getData();
                    final List<String> imageIds = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {
                        imageIds.add(items.get(i).imgId);
                    }

                    EmoticonSortProto.updateSort(UserModel.getUid(), emoticonId, imageIds, new ProtoCallback2() {
                        @Override
                        public void onResponse(ProtoResponse response) {
                            if (null != response && response.resultCode == ResponseCode2.SUCCESS) {
                                // emoticonDetail takes the new order only after the server accepts
                                // it. On failure the grid keeps its new order, but emoticonDetail
                                // and the returned result keep the old one.
                                emoticonDetail.emoticonList = new ArrayList<>(items);
                                EventBus.getDefault().post(new CollectChangedEvent(1));
                            }
                        }
                    });
                }
            }
        });
        selectListLayout.setOnEmoticonSelectListener(new Method.Func1<EmoticonBeanRsp, Void>() {
            @Override
            public Void invoke(EmoticonBeanRsp param) {
                // Picking an existing package moves the selected images into it.
                moveSelectedEmoticons(param);
                return null;
            }
        });
        createLayout.setOnEmoticonCreateListener(
                new Method.Func2<String, Integer, Void>() {
                    @Override
                    public Void invoke(String s, Integer actionMode) {
                        // Only actionMode 0 with a profile that has a tId creates a package. Other
                        // modes do nothing here.
                        if (isIdle() &&
                                actionMode == 0 &&
                                UserModel.getUserProfile() != null &&
                                UserModel.getUserProfile().tId != null) {
                            ViewUtil.hideSoftInput(EmoticonDetailManageActivity.this, createLayout);
                            // This shows the loading bar but leaves the state at NORMAL. That lets
                            // moveSelectedEmoticons pass its isIdle check once the
                            // package exists.
                            setOperationState(OPERATION_NORMAL);
                            final long uid = UserModel.getUserProfile().tId.lUid;
                            // The panel gets setState(0) before the request and setState(1) after
                            // the response, whether or not it succeeded.
                            createLayout.setState(0);
                            CreateEmoticonRequest.create(uid, s, new ProtoCallback2() {
                                @Override
                                public void onResponse(ProtoResponse response) {
                                    if (!isDestroyed()) {
                                        resetOperationState();
                                        CreateEmoticonRsp rsp = response.getResponse(CreateEmoticonRequest.class);
                                        // A non-empty emoticonId means the package was created. A
                                        // bean built from it becomes the move target, so creating
                                        // a package here also moves the selection into it.
                                        if (rsp != null && !TextUtils.isEmpty(rsp.emoticonId)) {
                                            EmoticonBeanRsp item = selectListLayout.buildEmoticonBean(uid, s, rsp.emoticonId);
                                            createLayout.reset();
                                            moveSelectedEmoticons(item);
                                        } else {
                                            // Falls back to a fixed message when the server sends
                                            // none.
                                            String tip = response.message;
                                            if (TextUtils.isEmpty(tip)) {
                                                tip = "创建表情包失败！";
                                            }
                                            ToastUtil.showToast(tip);
                                        }
                                        createLayout.setState(1);
                                    }
                                }
                            });
                        }
                        return null;
                    }
                });
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter is created here. showDetail and every listener that uses the adapter depend
        // on initData having run.
        imageGrid.setAdapter(adapter = new EmoticonImgManageAdapter(this));
        if (emoticonDetail != null) {
            showDetail(emoticonDetail);
        }
        // Loads the target package list that the move panel shows.
        selectListLayout.loadEmoticons(1, emoticonId);
        adapter.bindViews(
                (TextView) findViewById(R.id.emoticon_sel_count_tv),
                downloadButton,
                deleteButton,
                moveButton,
                selectAllButton
        );
    }

    private void showDetail(EmoticonDetailBean emoticonDetail) {
        this.emoticonDetail = emoticonDetail;
        if (emoticonDetail != null) {
            // Fills the grid and the title only when the detail is non-null. A null still replaces
            // the stored field.
            adapter.setData(emoticonDetail.emoticonList, true);
            setTitleText(emoticonDetail.emoticonName);
        }
    }

    /**
     * The extra keys must match those read in initViews. "emoticon" is also the key used for the
     * result in returnResultAndFinish.
     */
    public static void start(Activity activity, int requestCode, EmoticonDetailBean emoticonDetail, String emoticonId) {
        // The caller gets RESULT_OK on every close through back, whether or not anything changed.
        Intent i = new Intent(activity, EmoticonDetailManageActivity.class);
        i.putExtra("emoticon", emoticonDetail);
        i.putExtra("emoticon_id", emoticonId);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onBackClicked() {
        returnResultAndFinish();
    }

    private void returnResultAndFinish() {
        Intent data = new Intent();
        data.putExtra("emoticon", emoticonDetail);
        setResult(RESULT_OK, data);
        finish();
    }

    private void downloadAll() {
        // Does nothing when the detail or its list is null or empty.
        if (emoticonDetail != null
                && emoticonDetail.emoticonList != null && emoticonDetail.emoticonList.size() > 0) {
            final File dir = CommonUtils
                    .getCacheDir(CommonUtils.CacheFileType.EMOTICON);
            if (dir != null) {
                // Images go into a subfolder named after the package. Each file is named by the
                // MD5 of its URL plus the URL's extension, so an image already fetched is found
                // again and counted without a new request.
                File emoticonDir = new File(dir, emoticonDetail.emoticonName);
                emoticonDir.mkdirs();
                setOperationState(OPERATION_DOWNLOAD);
                // The counter is set to the full size before the loop. Files already on disk
                // finish synchronously inside the loop, and a per-file count would let them end
                // the batch early.
                pendingDownloads = emoticonDetail.emoticonList.size();
                downloadSuccessCount = downloadFailCount = 0;
                for (int i = 0; i < emoticonDetail.emoticonList.size(); i++) {
                    EmoticonImgBean bean = emoticonDetail.emoticonList.get(i);
                    File fileName = new File(emoticonDir,
                            SignUtil.md5(bean.imgUrl)
                                    + UrlStringUtils
                                    .getExtension(bean.imgUrl));
                    if (fileName.exists()) {
                        onDownloadFinished(2);
                    } else {
                        String downloadUrl = bean.imgUrl;
                        FileLoader.INSTANCE.downloadFile(fileName.getAbsolutePath(), downloadUrl, this);
                    }
                }
            } else {
                // A null cache dir only shows the SD card tip, and the state stays idle.
                ToastUtil.showToast("请检查SD卡！");
            }
        }
    }

    /**
     * Checks isIdle itself. Sends the selected ids from this package to the target package; on
     * success it removes them locally, updates emoticonDetail and hides the package list. Unlike
     * delete, it posts no EmoticonCountChangedEvent.
     */
    private void moveSelectedEmoticons(EmoticonBeanRsp emoticon) {
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null
                && isIdle()) {
            final long uid = UserModel.getUserProfile().tId.lUid;
            final ArrayList<String> selectedIds = adapter.getSelectedImgIds();
            setOperationState(OPERATION_MOVE);
            MoveEmoticonRequest.load(uid, emoticonId, emoticon.emoticonId, selectedIds, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    // After destroy the response is ignored, including the state reset.
                    if (!isDestroyed()) {
                        resetOperationState();
                        if (response != null && response.resultCode == ResponseCode2.SUCCESS) {
                            adapter.deleteSelected();
                            emoticonDetail.emoticonList = new ArrayList<>(adapter.getData());
                            ToastUtil.showTip("移动表情成功！");
                            selectListLayout.setVisibility(View.GONE);
                            EventBus.getDefault().post(new CollectChangedEvent(1));
                        } else {
                            ToastUtil.showToast("移动表情失败！");
                        }
                    }
                }
            });
        }
    }
}
