/*
 * Edit screen that lets the user place caption text over a local image and save the result as an
 * emoticon. The image path arrives as an intent extra. initData then sizes the Fresco preview and
 * a transparent edit surface to the screen width, keeping the image's aspect ratio, and adds
 * default caption text. Text typed in the bottom panel changes the selected caption or adds a new
 * one. The title-bar action first runs a text check and saves only on success: still images are
 * composed into a JPEG and opened in the share screen, while GIFs are handed to generateEmoji.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.CanvasTextDrawer;
import com.duowan.bi.doutu.bean.DouTuTxt;
import com.duowan.bi.doutu.view.DouTuEditSurfaceView;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.proto.EmojiUtil;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.PoliticalCheckUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 本地图片编辑页面
 */
public class DoutuLocalEditActivity extends DoutuEditBaseActivity implements View.OnClickListener, PoliticalCheckUtil.OnPoliticalCheckListener {
    /**
     * Set from the "extra_img_path" extra in initViews; a ".gif" suffix (lowercase only) selects
     * the GIF save path.
     */
    private String imgPath;

    /**
     * Places new text from the displayed size (mTabPosition is the width, mEditMode the height,
     * both set by loadImageSize). For a 990x495 preview, tabLeft=49, tabRight=891, width=240. With
     * a default text width of 300, left is pulled back to 840 so that half a box fits, and top
     * stays 240 because 240+150 does not exceed 495.
     */
    private void addDoutuTxt(String txt) {
        int tabLeft = (int) ((mTabPosition * 0.05f));
        int tabRight = (int) (mTabPosition * 0.9f);
        int width = (int) ((tabRight - tabLeft) / 3.5f);
        int left = tabRight;
        if (left + DouTuTxt.getDefaultWidth(getResources()) / 2 > mTabPosition) {
            left = mTabPosition - DouTuTxt.getDefaultWidth(getResources()) / 2;
        }
        int top = width;
        if (top + DouTuTxt.getDefaultWidth(getResources()) / 2 > mEditMode) {
            top = mEditMode - DouTuTxt.getDefaultWidth(getResources()) / 2;
        }
        editSurfaceView.addText(txt, tabLeft, tabLeft, left, top, bottomOperateLayout.getCurrBgColor());
    }

    private void saveLocalImage() {
        StatisticsUtil2.onEvent(this, "DoutuLocalSaveClick");
        // Without storage permission the method returns before locking, so the later
        // dtEditSaveClick event is not logged.
        if(!PermissionUtils.requestStoragePermission(this, 5)) {
            return;
        }
        lockEditing();
        File savePath = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
        File originFile = new File(imgPath);
        if (savePath != null) {
            boolean isGif = imgPath.endsWith(".gif");
            // The name uses Unix seconds modulo 100000, so 1234567 gives "local--34567.jpg".
            final File destFile = new File(savePath, "local--" + (System.currentTimeMillis() / 1000) % 100000  + (!isGif ? ".jpg" : ".gif"));

            if (!isGif) {
                // The edit surface composes the text onto the original file; the share screen, the
                // emoji database entry and the saved-file notice only happen when this returns
                // true.
                boolean ok = editSurfaceView.saveBitmap(originFile, destFile);
                if (ok) {
                    EmojiUtil.addEmojiToEmojiDB(destFile.getAbsolutePath());
                    DouTuShareActivity.launch(DoutuLocalEditActivity.this, destFile.getAbsolutePath(), "本地表情", "local");
                    FileUtils.notifyFileSaved(DoutuLocalEditActivity.this, destFile);
                    StatisticsUtil2.onEvent(this, "ZBMakeLocalEmojiCount");
                }
                // Editing is unlocked here only on the still-image path; the GIF path hands
                // control to generateEmoji.
                unlockEditing();
            } else {
                generateEmoji(originFile, destFile, "本地表情", "local");
            }
        }

        StatisticsUtil2.onEvent(this, "dtEditSaveClick");
    }

    private void loadImageSize() {
        // inJustDecodeBounds reads only the dimensions without decoding pixels; a file that cannot
        // be decoded leaves non-positive sizes, which the next check turns into a toast and
        // finish.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        final int imgWidth = options.outWidth;
        final int imgHeight = options.outHeight;

        if(imgWidth <= 0 || imgHeight <= 0){
            ToastUtil.show("图片加载失败!");
            finish();
            return;
        }

        // Both sides start at the screen width minus 30dp. The longer image side keeps that length
        // and the shorter one is scaled down. With 990px available, an 800x400 image gives 990x495
        // and a 400x800 image gives 495x990.
        mEditMode = getResources().getDisplayMetrics().widthPixels - DensityUtil2.dpToPx(30, getResources().getDisplayMetrics());
        mTabPosition = mEditMode;

        final float imageSizeRatio = 1f * imgWidth / imgHeight;
        if (imageSizeRatio > 1) {
            mEditMode = mEditMode * imgHeight / imgWidth;
        }else{
            mTabPosition = mTabPosition * imgWidth / imgHeight;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        lp.width = mTabPosition;
        lp.height = mEditMode;
        previewImage.setLayoutParams(lp);
        editSurfaceView.setLayoutParams(lp);
        editSurfaceView.setVisibility(View.VISIBLE);
        // Putting the surface on top with a translucent format lets the preview image show through
        // everywhere no text is drawn.
        editSurfaceView.setZOrderOnTop(true);
        SurfaceHolder surfaceHolder = editSurfaceView.getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        }
        // Display pixels per image pixel; 990/800 gives 1.2375. The surface uses it to map between
        // screen and image coordinates.
        scale = mTabPosition / (float) (imgWidth);
        editSurfaceView.setScale(scale);

        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.fromFile(new File(imgPath)))
                .build();
        previewImage.setController(draweeController);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        rootView.setOnClickListener(this);

        bottomOperateLayout.setOnTextChangeListener(new Method.Func1<String, Void>() {
            @Override
            public Void invoke(String param) {
                // Typing is ignored while editing is locked during a save.
                if (!editEnabled) {
                    return null;
                }

                CanvasTextDrawer currEditDoutuTxt = (CanvasTextDrawer) editSurfaceView.getCurrEditDoutuTxt();
                if (currEditDoutuTxt != null) {
                    currEditDoutuTxt.setText(param);
                    editSurfaceView.redraw();
                } else {
                    addDoutuTxt(param);
                }
                return null;
            }
        });

        bottomOperateLayout.setOnDoutuTxtDelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button in the panel opens the keyboard if it is hidden.
                if (!ViewUtil.isKeyboardShown(rootView)) {
                    ViewUtil.showSoftInput(DoutuLocalEditActivity.this, bottomOperateLayout);
                }
            }
        });

        editSurfaceView.setOnEditClickListener(new DouTuEditSurfaceView.OnDoutuTxtOperateListener() {
            @Override
            public void singleTabEvent(DouTuTxt txt) {
                ViewUtil.hideSoftInput(DoutuLocalEditActivity.this, editSurfaceView);
            }

            @Override
            public void doubleClick(DouTuTxt txt) {
                ViewUtil.showSoftInput(DoutuLocalEditActivity.this, editSurfaceView);
            }

            @Override
            public void moreClick(DouTuTxt txt) {

            }

            @Override
            public void deleteClick(DouTuTxt txt) {

            }
        });
    }

    @Override
    public boolean initViews() {
        // Registered before the path check, so a missing path still leaves a registration that
        // onDestroy removes.
        EventBus.getDefault().register(this);
        imgPath = getIntent().getStringExtra("extra_img_path");
        if (!TextUtils.isEmpty(imgPath)) {
            setContentView(R.layout.doutu_local_edit_activity);
            setTitleText("本地表情");
            initViews(R.id.doutu_sdv, R.id.act_root_view, R.id.doutu_edit_sf, R.id.dt_edit_bottom_layout, R.id.doutu_img_generate_loading, R.id.doutu_edit_layout);
            return true;
        } else {
            ToastUtil.show("图片数据出错！");
            return false;
        }
    }

    @Override
    public void initData() {
        super.initData();
        bottomOperateLayout.setTabTextSelected(true);
        bottomOperateLayout.selectTab(2, null);

        // Must run before addDoutuTxt, which reads the width and height fields this sets.
        loadImageSize();
        addDoutuTxt(getString(R.string.doutu_edit_default_text));

        StatisticsUtil2.onEvent("gifImgEditCount");
    }

    @Override
    public void onRightTextClick() {
        // Saving starts only from onPoliticalSuccess; on failure the message given by the check is
        // shown as a toast.
        PoliticalCheckUtil.checkPolitical(bottomOperateLayout.getCurrInput(), this);
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            ViewUtil.hideSoftInput(DoutuLocalEditActivity.this, editSurfaceView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CloseActivityEvent closeActivityEvent) {
        // Any posted CloseActivityEvent closes this screen.
        if (closeActivityEvent != null) {
            finish();
        }
    }

    @Override
    public void onPoliticalFailure(String input) {
        ToastUtil.show(input);
    }

    @Override
    public void onPoliticalSuccess() {
        saveLocalImage();
    }

    /**
     * Passes the path under the same "extra_img_path" key that initViews reads.
     */
    public static void start(Context mContext, String imgPath) {
        Intent intent = new Intent();
        intent.setClass(mContext, DoutuLocalEditActivity.class);
        intent.putExtra("extra_img_path", imgPath);
        mContext.startActivity(intent);
    }
}
