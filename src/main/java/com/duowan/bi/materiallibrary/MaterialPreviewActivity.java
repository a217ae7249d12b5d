/*
 * Full-screen pager for previewing material images, with a back button and a save-or-crop button.
 * The initial images come from intent extras: either a serialized list with a start position and
 * paging info, or a single routed URL with its size. When the user nears the end of the loaded
 * list, more items are fetched page by page, and a spinner-only placeholder page is added while
 * pages remain. Saving downloads the current image into the temp cache and then stores it through
 * FileUtils, asking for storage permission if needed. Leaving the screen returns the current
 * index, the whole item list and the next page id to the caller.
 */
package com.duowan.bi.materiallibrary;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bi.baseapi.service.image.IImageService;
import com.bi.baseui.utils.ToastHelper;
import com.yy.commonutil.util.AppCacheFileUtil;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.duowan.bi.R;
import com.duowan.bi.entity.TuKuDetailRsp;
import com.duowan.bi.entity.MorePreviewData;
import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.duowan.bi.materiallibrary.request.MaterialListRequest;
import com.duowan.bi.permission.PermissionBaseActivity;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.utils.FileUtils;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.view.DensityUtil2;
import com.gyf.barlibrary.ImmersionBar;
import com.yy.mobile.config.BasicConfig;
import com.yy.network.http.HttpMaster;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.respon.ApiError;
import com.yy.network.util.CachePolicy;
import com.yy.network.util.DataFrom;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.KLog;

@Deprecated
@Route(path = "/app/materialpreview")
public class MaterialPreviewActivity extends PermissionBaseActivity implements View.OnClickListener {

    /**
     * Filled by ARouter in onCreate. initData uses these fields only when no ext_unit_data list
     * was passed.
     */
    @Autowired(name = "url")
    String imageUrl;
    @Autowired(name = "width")
    int imageWidth;
    @Autowired(name = "height")
    int imageHeight;

    @Override
    public int getPageId() {
        return 0;
    }

    private ImageView backButton; //返回的按钮
    private TextView progressButton; //保存/裁剪的button
    private ViewPager previewPager; //预览的图片viewpager
    private PreviewPagerAdapter adapter;

    private View shareLayout; //分享的layout,初始化时隐藏

    /**
     * Together with savedFileUrl, lets saveFile reuse the last download when the current image URL
     * matches it.
     */
    private File savedFile;
    private String savedFileUrl; //savedFile对应的图片url
    /**
     * Keeps the page listener from starting a second page request. It is cleared only by a network
     * response or a failure.
     */
    private boolean loadingMore = false; //是否正在加载下一页

    private MorePreviewData previewData;
    private int nextPage; //下一页的pageid
    private String category; //当前图片的category
    private String action; //当前页的page是保存还是裁剪

    /**
     * Set at the end of onDestroy and reported by isDestroyed. The network and image callbacks
     * check it before touching views or data.
     */
    private boolean finished = false;


    /**
     * Scratch reference that instantiateItem sets to either a recycled item layout or a newly
     * built one before adding it to the container.
     */
    private RelativeLayout currentItemLayout; //可重用的item
    private int currentIndex; //当前pagerview的index

    private int totalCount; //分类下的图片总数量
    private int totalPageCount; //分类下的图片总页数

    private TuKuDetail currentDetail = null; //当前pagerview对应的图片数据
    private ArrayList<TuKuDetail> details = new ArrayList<TuKuDetail>(); //当前所有的图片数据

    private String currentImageUrl = null; //当前图片的url
    private int screenWidth; //当前屏幕的宽度
    private int screenHeight; // 当前屏幕的高度

    /**
     * Maps a pager position to whether its image has finished loading. instantiateItem resets the
     * entry to false, and the image callback sets it to true. The action button acts only when the
     * entry is true.
     */
    private HashMap<Integer, Boolean> loadedMap = new HashMap<Integer, Boolean>();

    /**
     * The pager's private edge-effect objects, read by reflection in initViews. They stay null if
     * that fails, and an unfinished effect is taken to mean the user is overscrolling an end.
     */
    private EdgeEffect leftEdge;
    private EdgeEffect rightEdge;

    // 下载的图片文件是否存在
    private boolean savedFileExists() {
        boolean exists = false;
        if (null != savedFile) {
            if (savedFile.exists()) {
                exists = true;
            }
        }

        return exists;
    }

    @Override
    public boolean isDestroyed() {
        // Overrides Activity.isDestroyed with the local flag, so it becomes true only after
        // onDestroy has run.
        return finished;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection happens before super.onCreate, so imageUrl, imageWidth and imageHeight are
        // already set when the base creation code runs.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected boolean isImmersionEnabled(ImmersionBar immersionBar) {
        // Black status bar with light text; returning true enables the immersion setup.
        immersionBar.statusBarColor(com.duowan.bi.R.color.black);
        immersionBar.statusBarDarkFont(false);
        immersionBar.fitsSystemWindows(true);
        immersionBar.flymeOSStatusBarFontColor(com.duowan.bi.R.color.white);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finished = true;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    /**
     * Uses progressButton, shareLayout and previewPager, so the views from initViews must already
     * exist. A missing intent shows an error and finishes.
     */
    @Override
    public void initData() {

        Intent intent = this.getIntent();
        if (null != intent) {
            int position = intent.getIntExtra("ext_unit_position", 0);
            this.previewData = (MorePreviewData) intent.getSerializableExtra("ext_more_preview_data");
            // Without previewData the counts default to one item and one page with nextPage 2.
            // Since nextPage is then greater than totalPageCount, getCount adds no placeholder and
            // no further page is ever requested.
            if (this.previewData != null) {
                totalCount = previewData.totalCount;
                totalPageCount = previewData.totalPageCount;
                nextPage = previewData.nextPage;
                category = previewData.category;
            } else {
                totalCount = 1;
                totalPageCount = 1;
                nextPage = 2;
            }

            // A non-null ext_unit_data list takes priority; otherwise a non-empty routed URL
            // becomes a one-item list. If neither is present, details stays the empty list it was
            // initialized with.
            if (intent.hasExtra("ext_unit_data") && intent.getSerializableExtra("ext_unit_data") != null) {
                details = (ArrayList<TuKuDetail>) intent.getSerializableExtra("ext_unit_data");
            } else if (!TextUtils.isEmpty(imageUrl)) {
                details = new ArrayList<>();
                TuKuDetail detail = new TuKuDetail();
                detail.img_original = imageUrl;
                detail.img_original_width = imageWidth;
                detail.img_original_height = imageHeight;
                details.add(detail);
            }

            // 是否裁剪进入
            action = intent.getStringExtra("ext_image_progress");
            // Both branches size the pager to the screen and hide the share layout; only the
            // button label differs between crop and save.
            if ("ext_image_crop".equals(action)) {
                progressButton.setText(R.string.clip);
                screenWidth = DensityUtil2.getScreenWidth();
                screenHeight = DensityUtil2.getScreenHeight();
                shareLayout.setVisibility(View.GONE);
            } else { // 查看和保存进入
                progressButton.setText(R.string.save);
                screenWidth = DensityUtil2.getScreenWidth();
                screenHeight = DensityUtil2.getScreenHeight();
                shareLayout.setVisibility(View.GONE);
            }

            adapter = new PreviewPagerAdapter();
            previewPager.setAdapter(adapter);
            // The start position is applied, and then currentIndex and currentImageUrl are set
            // directly for it below.
            previewPager.setCurrentItem(position, true);

            // The pager is sized to the full screen through RelativeLayout params.
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(this.screenWidth, this.screenHeight);
            previewPager.setLayoutParams(params);
            currentIndex = position;
            updateCurrentUrl(position);
            if (details == null) {
                ToastHelper.showError(R.string.data_error);
                finish();
            }
        } else {
            ToastHelper.showError(R.string.data_error);
            finish();
        }
    }


    /**
     * Out-of-range positions, such as the placeholder page, leave currentImageUrl unchanged. For
     * example, with 20 items, position 20 changes nothing.
     */
    private void updateCurrentUrl(int position) {
        if (null != details && details.size() > position) {
            TuKuDetail detail = details.get(position);
            if (null != detail) {
                currentImageUrl = detail.img_original;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Returns the same result as the back button: the current index, every item including
        // pages loaded here, and nextPage so the caller can continue paging from there.
        Intent intent = new Intent();
        intent.putExtra("index", this.currentIndex);
        intent.putExtra("unitdatalist", this.details);
        intent.putExtra("currpage", this.nextPage);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        progressButton.setOnClickListener(this);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The last-page tip needs the current index to be the final item of totalCount and
                // every page to be fetched. For example, with totalPageCount 3, nextPage becomes 4
                // after page 3 loads, and 4 - 1 == 3 holds.
                if (currentIndex == totalCount - 1 && nextPage - 1 == totalPageCount) {
                    if (null != rightEdge && !rightEdge.isFinished()) {
                        ToastHelper.showTip(R.string.is_last_page);
                    }
                }

                // The first-page tip depends only on the left edge effect running, not on the
                // current position.
                if (null != leftEdge && !leftEdge.isFinished()) {
                    ToastHelper.showTip(R.string.is_first_page);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // When prefetch fires, it requests nextPage for the category taken from the
                // intent.
                updateCurrentUrl(position);
                currentIndex = position;
                // Prefetch fires when one of the last three items (or the placeholder) is selected
                // and no page load is in flight. With 20 loaded, selecting position 17 loads the
                // next page.
                if (position + 3 >= details.size() && nextPage <= totalPageCount && !loadingMore) {
                    loadMoreDetails(nextPage, category);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_preview_activity);
        previewPager = (ViewPager) findViewById(R.id.vp_preview_pager);
        backButton = (ImageView) findViewById(R.id.iv_back);
        progressButton = (TextView) findViewById(R.id.tv_progress);

        shareLayout = findViewById(R.id.share_layout);

        // getDeclaredField searches only the pager's runtime class. If the field is absent, the
        // exception is caught here, both edges stay null and the edge tips never show.
        try {
            Field leftf = previewPager.getClass().getDeclaredField("mLeftEdge");
            Field rightf = previewPager.getClass().getDeclaredField("mRightEdge");
            if (leftf != null && rightf != null) {
                leftf.setAccessible(true);
                rightf.setAccessible(true);
                this.leftEdge = (EdgeEffect) leftf.get(previewPager);
                this.rightEdge = (EdgeEffect) rightf.get(previewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.duowan.bi.R.id.iv_back) {
            // Returns the same result extras as onBackPressed and then finishes.
            Intent intent = new Intent();
            intent.putExtra("index", this.currentIndex);
            intent.putExtra("unitdatalist", this.details);
            intent.putExtra("currpage", this.nextPage);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == com.duowan.bi.R.id.tv_progress) {
            // Acting requires a current URL, a finished image load at currentIndex (a null entry
            // means the position was never instantiated) and a non-null currentDetail. The
            // statistics value is type and sId joined by an underscore.
            if (!TextUtils.isEmpty(currentImageUrl) && null != loadedMap.get(currentIndex) && loadedMap.get(currentIndex) && null != currentDetail) {
                if ("ext_image_crop".equals(action)) {
                    // In crop mode the click goes to showMissingImageError, which throws in
                    // debuggable builds and otherwise logs and finishes.
                    showMissingImageError(currentImageUrl);
                    StatisticsUtil.onEvent("MaterialLibMaterialCrop", currentDetail.type + "_" + currentDetail.sId);
                } else if ("ext_image_save".equals(action)) {
                    saveFile();
                    StatisticsUtil.onEvent("MaterialLibMaterialSave", currentDetail.type + "_" + currentDetail.sId);
                }
            }
        }
    }

    private void loadMoreDetails(final int nextPage, final String category) {
        MaterialListRequest request = new MaterialListRequest(nextPage, category);
        // Page 1 or lower may be answered from cache and then the network; later pages come from
        // the network only. loadingMore is set before the request starts.
        CachePolicy cache = (nextPage <= 1) ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        loadingMore = true;
        HttpMaster.INSTANCE.request(request, cache, new ProtocolCallback<TuKuDetailRsp>() {
            @Override
            public void onSuccess(DataFrom dataFrom, TuKuDetailRsp response) {
                // Items are appended only while the activity is alive and the requested category
                // still equals the current one. A null category therefore appends nothing.
                if (!isDestroyed() && category != null && category.equals(MaterialPreviewActivity.this.category)) {
                    MaterialPreviewActivity.this.totalPageCount = response.totalPageCount;
                    MaterialPreviewActivity.this.totalCount = response.totalCount;
                    adapter.addDetails(response.list);
                }

                // Only a network answer advances nextPage and clears loadingMore, so a cached
                // delivery keeps the flag set while the network answer is still due. nextPage is
                // computed from the requested page, so a repeated delivery of the same page sets
                // the same value.
                if (dataFrom == DataFrom.Net) {
                    MaterialPreviewActivity.this.nextPage = nextPage + 1;
                    loadingMore = false;
                }
            }

            @Override
            public void onFail(DataFrom dataFrom, ApiError apiError) {
                // Clearing the flag lets the next selection near the end retry the same page,
                // since nextPage is left unchanged.
                loadingMore = false;
                if (apiError.code == -10001) {
                    ToastHelper.showTip(R.string.str_null_network);
                } else {
                    KLog.error("MaterialPreviewActivity", "getMorePreviewData error:" + apiError.toString());
                }
            }
        });
    }

    /**
     * Item layouts removed by destroyItem are added to the tail of recycledViews, and
     * instantiateItem takes them from the head.
     */
    class PreviewPagerAdapter extends PagerAdapter {

        private LinkedList<RelativeLayout> recycledViews = null;

        PreviewPagerAdapter() {
            this.recycledViews = new LinkedList<>();
        }

        /**
         * A null list counts as empty. notifyDataSetChanged together with POSITION_NONE makes the
         * pager rebuild every item.
         */
        public void addDetails(List<TuKuDetail> details) {
            if (null == details) {
                details = new ArrayList<>();
            }
            MaterialPreviewActivity.this.details.addAll(details);
            this.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            recycledViews.add((RelativeLayout) object);
        }

        /**
         * One spinner-only placeholder is added while pages remain and fewer than totalCount items
         * are loaded. For example, with 20 loaded, totalCount 45, nextPage 2 and totalPageCount 3,
         * the count is 21.
         */
        @Override
        public int getCount() {
            int add = 0;
            final int count = MaterialPreviewActivity.this.details.size();
            if (nextPage <= totalPageCount && count < totalCount) {
                add = 1;
            }
            return MaterialPreviewActivity.this.details.size() + add;
        }

        @Override
        public RelativeLayout instantiateItem(ViewGroup container, final int position) {

            // Each new instantiation marks the position as not loaded until its image arrives.
            MaterialPreviewActivity.this.loadedMap.put(position, false);


            if (this.recycledViews.size() > 0) {
                MaterialPreviewActivity.this.currentItemLayout = this.recycledViews.pop();
            } else {
                MaterialPreviewActivity.this.currentItemLayout = null;
            }

            if (position < MaterialPreviewActivity.this.details.size()) {
                // currentDetail holds the detail of the most recently instantiated position.
                MaterialPreviewActivity.this.currentDetail = MaterialPreviewActivity.this.details.get(position);
            }

            int whichWidth;
            int whichHeight;
            try {
                int width;
                int height;
                if (position < MaterialPreviewActivity.this.details.size()) {
                    width = MaterialPreviewActivity.this.currentDetail.img_original_width;
                    height = MaterialPreviewActivity.this.currentDetail.img_original_height;
                } else {
                    width = MaterialPreviewActivity.this.screenWidth;
                    height = MaterialPreviewActivity.this.screenHeight;
                }
                // Wide or square images fill the screen width, with height scaled and capped at
                // the screen height; tall images fill the screen height, with width capped. On a
                // 1080x1920 screen, an 800x400 image gives 1080x540 and a 400x800 image gives
                // 960x1920.
                if (width >= height) {
                    whichHeight = height * MaterialPreviewActivity.this.screenWidth / width;
                    if (whichHeight > MaterialPreviewActivity.this.screenHeight) {
                        whichHeight = MaterialPreviewActivity.this.screenHeight;
                    }

                    whichWidth = MaterialPreviewActivity.this.screenWidth;
                } else {
                    whichWidth = width * MaterialPreviewActivity.this.screenHeight / height;
                    if (whichWidth > MaterialPreviewActivity.this.screenWidth) {
                        whichWidth = MaterialPreviewActivity.this.screenWidth;
                    }

                    whichHeight = MaterialPreviewActivity.this.screenHeight;
                }
            } catch (Exception e) {
                whichWidth = MaterialPreviewActivity.this.screenWidth;
                whichHeight = MaterialPreviewActivity.this.screenHeight;
            }

            ImageView imageView;
            ProgressBar progressBar;
            // A new layout puts the image at child 0 and the progress bar at child 1. The recycled
            // branch depends on that order and only resizes the image.
            if (null == MaterialPreviewActivity.this.currentItemLayout) {
                MaterialPreviewActivity.this.currentItemLayout = new RelativeLayout(MaterialPreviewActivity.this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MaterialPreviewActivity.this.screenWidth, MaterialPreviewActivity.this.screenHeight);
                MaterialPreviewActivity.this.currentItemLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(whichWidth, whichHeight);
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imageView = new ImageView(MaterialPreviewActivity.this);
                progressBar = new ProgressBar(MaterialPreviewActivity.this);

                MaterialPreviewActivity.this.currentItemLayout.addView(imageView, 0, imageParams);
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(DensityUtil2.dip2px(40.0F),
                        DensityUtil2.dip2px(40.0F));
                progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                MaterialPreviewActivity.this.currentItemLayout.addView(progressBar, 1, progressParams);
            } else {
                imageView = (ImageView) MaterialPreviewActivity.this.currentItemLayout.getChildAt(0);
                progressBar = (ProgressBar) MaterialPreviewActivity.this.currentItemLayout.getChildAt(1);
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                imageParams.width = whichWidth;
                imageParams.height = whichHeight;
                imageView.setLayoutParams(imageParams);
            }

            // The placeholder position never starts a load, so its spinner stays visible.
            progressBar.setVisibility(View.VISIBLE);
            if (position < MaterialPreviewActivity.this.details.size()) {
                IImageService imageService = Axis.INSTANCE.getService(IImageService.class);


                // Both callbacks return false, which under Glide's RequestListener contract lets
                // the target be notified as well. The final LOW priority and -1 are passed
                // straight to the image service.
                imageService.universalPreload(MaterialPreviewActivity.this, Uri.parse(MaterialPreviewActivity.this.details.get(position).img_original).toString(), new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (!MaterialPreviewActivity.this.isDestroyed()) {
                            ToastHelper.showError(R.string.pic_load_failure);
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource != null && !MaterialPreviewActivity.this.isDestroyed()) {
                            progressBar.setVisibility(View.GONE);
                            // Marking the position as loaded enables the save and crop actions for
                            // it.
                            MaterialPreviewActivity.this.loadedMap.put(position, true);
                            imageView.setImageDrawable(resource);
                        }
                        return false;
                    }
                }, Priority.LOW, -1);
            }

            container.addView(MaterialPreviewActivity.this.currentItemLayout);
            return MaterialPreviewActivity.this.currentItemLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every data change destroy and re-create all items,
            // which resets their loadedMap entries and reloads their images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void saveFile() {
        // A previous download is reused only if its file still exists and it came from the current
        // image URL.
        final boolean alreadyDownloaded = savedFileExists() && TextUtils.equals(savedFileUrl, currentImageUrl);
        if (alreadyDownloaded) {

            int permissionCheck = checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE);
            // When permission is denied, it is requested with code 36, saving on grant and showing
            // an error on refusal. Any other check result shows the same error.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                FileUtils.saveImage(this, savedFile);
            } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                requestPermission(permission.WRITE_EXTERNAL_STORAGE,
                        36,
                        () -> {
                            FileUtils.saveImage(this, savedFile);
                        }, () -> {
                            ToastHelper.showError(R.string.can_not_access_sd_card_cancel_download);
                        });
            } else {
                ToastHelper.showError(R.string.can_not_access_sd_card_cancel_download);
            }
        } else {
            // After the download finishes, saveDownloadedFile calls back into this method, which
            // then takes the already-downloaded branch.
            downloadImage(0);
        }
    }

    /**
     * Debuggable builds throw here; other builds log the URL with a new exception and finish.
     */
    private void showMissingImageError(String imgUrl) {
        if (BasicConfig.getInstance().isDebuggable()) {
            throw new IllegalStateException("Select Image Not Exist :" + imgUrl);
        } else {
            KLog.error("MaterialPreviewActivity", "Select Image Not Exist :" + imgUrl, new IllegalStateException(), new Object[0]);
            finish();
        }
    }


    public static void start(Activity activity, ArrayList<TuKuDetail> d, int position, MorePreviewData previewData, String extraImageProgress) {
        Intent intent = new Intent(activity, MaterialPreviewActivity.class);
        intent.putExtra("ext_unit_data", d);
        intent.putExtra("ext_unit_position", position);
        intent.putExtra("ext_more_preview_data", previewData);
        intent.putExtra("ext_image_progress", extraImageProgress);


        // Request code 0 is the code MaterialMainFragment.onActivityResult checks.
        activity.startActivityForResult(intent, 0);
    }


    private void downloadImage(final int position) {
        // 构造下载的路径和下载
        File cacheFolder = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP);
        // Nothing happens if the temp folder is missing or there is no current URL. The file name
        // is the current time in milliseconds with a .png suffix.
        if (null != cacheFolder && cacheFolder.exists() && null != currentImageUrl) {
            final String path = cacheFolder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";
            // The URL is captured at start, so savedFileUrl records the image that was actually
            // downloaded even if the user swipes meanwhile.
            final String url = currentImageUrl;


            FileLoader.INSTANCE.downloadFile(path, currentImageUrl, true, true, new IDownloadListener() {
                @Override
                public void onLoadingStarted(String imageUri) {
                    showLoading();
                }

                @Override
                public void onLoadingFailed(String imageUri, String view) {
                    dismissLoading();
                    ToastHelper.showError(R.string.str_download_fail);
                }

                @Override
                public void onLoadingComplete(String imageUri, String loadedImage) {

                    // The file and URL are recorded before saving, so the next saveFile call can
                    // match them.
                    savedFile = new File(path);
                    savedFileUrl = url;
                    if (null != savedFile && savedFile.exists()) {
                        saveDownloadedFile(position);
                    }
                    dismissLoading();
                }

                @Override
                public void onLoadingProgressUpdate(String imageUri, int percentage) {

                }
            });
        }
    }

    private void saveDownloadedFile(int position) {
        // If currentImageUrl changed during the download, the URL match in saveFile fails and a
        // download of the new image starts instead.
        saveFile();
    }
}
