/*
 * Shows a screen for choosing a photo to edit. A header holds an example animation, and below it a
 * three-column grid shows a camera cell followed by recent local images. initViews asks for
 * storage permission, and both the permission result and onResume call loadLocalPhotos. That runs
 * LoadItemsTask off the main thread and passes its list to onItemsLoaded, which rebuilds items and
 * re-binds the adapter. A tapped photo, or a picture returned by the selector's gallery (request
 * 3) or camera (request 4) flow, goes to DoutuLocalEditActivity if it is a GIF. Any other picture
 * goes to DouTuClipFaceEditActivity, as a rotated copy when BitmapLoader reports a non-zero angle.
 */
package com.duowan.bi.biz.tool;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.utils.LocalMediaQuery;
import com.duowan.bi.doutu.DoutuLocalEditActivity;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.BitmapLoader;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.view.GridItemDecoration;
import com.duowan.bi.view.MultiStatusView;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DouTuClipFaceEditGuideActivity extends BaseActivity {

    private GuideAdapter adapter;
    private View headerView;

    private RecyclerView recyclerView;
    private SimpleDraweeView guideGif;

    /**
     * Set on the main thread in onPreExecute. A second loadLocalPhotos call made before the
     * running load finishes is therefore ignored.
     */
    private volatile boolean loading;
    private LoadItemsTask loadTask;

    /**
     * The adapter receives this list through setNewData. onItemsLoaded clears and refills it, so
     * after each load cameraItem sits at index 0 and the photos follow it.
     */
    private List<CommentMediaItem> items = new ArrayList<>();
    /**
     * The "key_is_camera" extra is put on this item in initViews. convert and the click listener
     * tell the camera cell from a photo only by whether that extra is null.
     */
    private CommentMediaItem cameraItem = new CommentMediaItem();

    private MultiStatusView multiStatusView;

    /**
     * Opens the resource selector for a single image. The choice comes back to onActivityResult
     * under request code 3.
     */
    private void pickFromGallery() {
        ResourceSelectorAPI.with(this)
                .loader(ImageSelectorLoader.class)
                .maxSelectCount(1)
                .showCamera(false)
                .requestCode(3)
                .start();
    }

    /**
     * Goes straight to capture through startCamera. The photo comes back under request code 4 and
     * is handled exactly like a gallery pick.
     */
    private void openCamera() {
        ResourceSelectorAPI.with(this)
                .loader(ImageSelectorLoader.class)
                .maxSelectCount(1)
                .showCamera(false)
                .requestCode(4)
                .startCamera();
    }

    /**
     * Runs after every load, so the click listener is replaced each time along with the data.
     */
    private void setupAdapter() {
        adapter.setNewData(items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentMediaItem item = DouTuClipFaceEditGuideActivity.this.adapter.getData().get(position);
                if (item.getExtra("key_is_camera") == null) {
                    // Only local file URIs are opened. A photo with any other URI does nothing,
                    // but the tap is still logged below.
                    if (UriUtil.isLocalFileUri(item.getLocalUri())) {
                        String picPath = item.getLocalUri().getPath();
                        // The extension check ignores case. For example, "a.GIF" goes to the GIF
                        // editor and skips the rotation step.
                        if (picPath.toLowerCase().endsWith(".gif")) {
                            DoutuLocalEditActivity.start(DouTuClipFaceEditGuideActivity.this, picPath);
                        } else {
                            int angle = BitmapLoader.getRotationAngle(picPath);
                            // For a non-zero angle a rotated copy is written to the cache. If
                            // saveRotatedCopy returns null, the original path is used.
                            if (angle != 0) {
                                String newPicPath = saveRotatedCopy(picPath, angle);
                                if (!TextUtils.isEmpty(newPicPath)) {
                                    picPath = newPicPath;
                                }
                            }
                            DouTuClipFaceEditActivity.start(DouTuClipFaceEditGuideActivity.this, picPath);
                        }
                    }
                    StatisticsUtil2.logEvent("clipFaceEditEntranceClick", "最近照片");
                } else {  // 拍照
                    // Below API 23 permissions are granted at install time, so the camera opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionChecker.checkSelfPermission(DouTuClipFaceEditGuideActivity.this, permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Request code 2 is not read back. onRequestPermissionsResult matches
                            // on the CAMERA name and opens the camera if the permission was
                            // granted.
                            ActivityCompat.requestPermissions(DouTuClipFaceEditGuideActivity.this, new String[]{permission.CAMERA}, 2);
                        } else {
                            openCamera();
                        }
                    } else {
                        openCamera();
                    }
                    StatisticsUtil2.logEvent("clipFaceEditEntranceClick", "拍照");
                }
            }
        });
    }

    @Override
    public void bindListeners() {
        // On API 23 and above the gallery needs storage permission. A request made here is
        // answered in onRequestPermissionsResult, which reloads the grid rather than opening the
        // gallery.
        findViewById(R.id.show_all_pictures).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出相册选择对话框
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(DouTuClipFaceEditGuideActivity.this, permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DouTuClipFaceEditGuideActivity.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        pickFromGallery();
                    }
                } else {    // 没有运行时权限
                    pickFromGallery();
                }
                StatisticsUtil2.logEvent("clipFaceEditEntranceClick", "相册");
            }
        });
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_clip_face_edit_guide_activity);
        setTitleText("改图");

        recyclerView = findViewById(R.id.recycler_view);

        GridItemDecoration itemDecoration = new GridItemDecoration(ScreenUtil.dip2px(this, 10.0F), 1);
        itemDecoration.setIncludeEdge(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        adapter = new GuideAdapter();
        recyclerView.setAdapter(adapter);

        // The view is inflated against recyclerView so its layout params resolve, but it is not
        // attached. The adapter adds it as a header.
        headerView = getLayoutInflater().inflate(R.layout.dotu_clip_face_edit_guide_header, recyclerView, false);
        guideGif = headerView.findViewById(R.id.guide_gif);
        adapter.addHeaderView(headerView);
        // Keeps the header showing even while the adapter has no items.
        adapter.setHeaderAndEmpty(true);

        multiStatusView = findViewById(R.id.multi_status_view);
        multiStatusView.setStatus(2);
        multiStatusView.setErrorText("没有照片权限无法显示照片");

        ImageSelectorUtil.loadResource(guideGif, R.drawable.clip_face_edit_example);

        // Asks for storage permission on every creation. The result callback starts the first
        // photo load.
        ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 1);

        cameraItem.putExtra("key_is_camera", true);

        return true;
    }

    public synchronized void loadLocalPhotos() {
        if (loading) {
            return;
        }
        // The reference is replaced on each call, so only the latest task is kept.
        loadTask = new LoadItemsTask(this);
        loadTask.execute();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * A null list, for example from a cancelled query, still leaves the camera cell, so the grid
     * always has at least one item after a load.
     */
    public void onItemsLoaded(List<CommentMediaItem> list) {
        items.clear();
        items.add(cameraItem);
        if (list != null)
            items.addAll(list);
        setupAdapter();
    }

    /**
     * Its callbacks reach the activity through activityRef and skip the update when that reference
     * has been cleared.
     */
    private class LoadItemsTask extends AsyncTask<Void,Void,List<CommentMediaItem>> {

        private WeakReference<DouTuClipFaceEditGuideActivity> activityRef;
        private volatile boolean cancelled;

        public LoadItemsTask(DouTuClipFaceEditGuideActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPostExecute(List<CommentMediaItem> list) {
            if (cancelled) {
                return;
            }
            DouTuClipFaceEditGuideActivity activity = activityRef.get();
            if (activity != null) {
                activity.onItemsLoaded(list);
                // loading is cleared only here, after the items are applied. If the activity
                // reference is gone, the flag stays set.
                activity.setLoading(false);
            }
            super.onPostExecute(list);
        }

        @Override
        protected void onCancelled() {
            // Marks the task so that onPostExecute and doInBackground both bail out.
            cancelled = true;
            cancel(true);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            DouTuClipFaceEditGuideActivity activity = activityRef.get();
            if (activity != null) {
                activity.setLoading(true);
            }
            super.onPreExecute();
        }

        @Override
        protected List<CommentMediaItem> doInBackground(Void... params) {
            if (cancelled) {
                return null;
            }
            // Asks LocalMediaQuery for at most 100 images.
            return LocalMediaQuery.queryImages(
                    DouTuClipFaceEditGuideActivity.this,
                    100, true, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 3 or 4 is handled, and only the first
        // selected resource is used.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3 || requestCode == 4) {
                List<LocalResource> list = ResourceSelectorAPI.parseResult(resultCode, data);
                if (list != null && list.size() > 0) {
                    String localPath = list.get(0).path;
                    File cacheDir = com.duowan.bi.utils.CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
                    int angle;
                    if ((angle = BitmapLoader.getRotationAngle(localPath)) != 0) {
                        if (cacheDir != null) {
                            // The copy is named by the current millisecond timestamp and has no
                            // extension. If the save fails, localPath keeps the original file.
                            File dest = new File(cacheDir, "" + System.currentTimeMillis());
                            if (BitmapLoader.saveRotated(localPath, angle, dest.getAbsolutePath())) {
                                localPath = dest.getAbsolutePath();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(localPath)) {
                        if (localPath.toLowerCase().endsWith(".gif")) {
                            DoutuLocalEditActivity.start(this, localPath);
                        } else {
                            DouTuClipFaceEditActivity.start(this, localPath);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions are matched by name, not by request code. Storage results from any request
        // therefore reload the grid, whether or not the permission was granted.
        for (String perm : permissions) {
            if (permission.WRITE_EXTERNAL_STORAGE.equals(perm)) {
                loadLocalPhotos();
                if (PermissionChecker.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    multiStatusView.setVisibility(View.VISIBLE);
                    // Sizes the error view to fill the space under the header. For example, a
                    // 1600px list with a 600px header gives 1000px.
                    multiStatusView.getLayoutParams().height = recyclerView.getHeight() - headerView.getHeight();
                    multiStatusView.requestLayout();
                    DialogUtil.showPermissionDialog(this);
                }
            } else if (permission.CAMERA.equals(perm)) {
                // If camera permission was denied, a tip dialog is shown. If it was granted, the
                // camera opens right away.
                if (PermissionChecker.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    DialogUtil.showPermissionTip(this, "您关闭了使用相机的权限！去手机设置中修改吧~");
                } else {
                    openCamera();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionChecker.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // A size above 1 means photos exist beyond the camera cell. A load that found no
            // photos leaves size 1, so each resume loads again.
            if (adapter.getData().size() > 1) {
                // 已经加载过了
            } else {
                loadLocalPhotos();
            }
            // Hides the error view once permission is held, for example after the user grants it
            // in system settings and returns.
            multiStatusView.setVisibility(View.GONE);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DouTuClipFaceEditGuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns the rotated copy's path, or null if there is no cache dir or the save fails. The
     * caller then keeps the source path.
     */
    private String saveRotatedCopy(String srcPath, int angle) {
        File cacheDir = com.duowan.bi.utils.CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        if (cacheDir != null) {
            File dest = new File(cacheDir, "" + System.currentTimeMillis());
            if (BitmapLoader.saveRotated(srcPath, angle, dest.getAbsolutePath())) {
                return dest.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Both kinds of cell use one item layout. convert shows either the thumbnail or the camera
     * label and background.
     */
    private class GuideAdapter extends BaseQuickAdapter<CommentMediaItem,BaseViewHolder> {

        GuideAdapter() {
            super(R.layout.dotu_clip_face_edit_guide_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommentMediaItem item) {
            SimpleDraweeView imageView = helper.getView(R.id.simple_drawee_view);
            TextView tvCamera = helper.getView(R.id.tv_camera);
            View viewBg = helper.getView(R.id.background);
            if (item.getExtra("key_is_camera") == null) {
                imageView.setVisibility(View.VISIBLE);
                tvCamera.setVisibility(View.GONE);
                viewBg.setVisibility(View.GONE);
                ImageSelectorUtil.loadUri(imageView, item.getLocalUri());
            } else {
                imageView.setVisibility(View.GONE);
                viewBg.setVisibility(View.VISIBLE);
                tvCamera.setVisibility(View.VISIBLE);
            }
        }
    }
}
