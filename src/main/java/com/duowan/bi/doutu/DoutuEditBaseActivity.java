/*
 * Lets the user edit text over a GIF and re-encodes the result. Subclasses call the six-id
 * initViews to bind views, after which bindListeners sends picked colours to the current text on
 * the edit surface and toggles the bottom tabs with the keyboard. generateEmoji shows the loading
 * view and decodes the source GIF. Once the decoder reports the whole file parsed, it draws the
 * edit content onto each frame, writes them to the destination file and opens the share screen.
 * The volatile generateToken ties each run to its start time, so a newer run or onDestroy stops an
 * older run from launching anything.
 */
package com.duowan.bi.doutu;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.doutu.bean.CanvasTextDrawer;
import com.duowan.bi.doutu.view.DouTuEditSurfaceView;
import com.duowan.bi.doutu.view.DoutuEditBottomOperateLayout;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.gifutil.GifDecoder;
import com.duowan.gifutil.GifDecoderAction;
import com.duowan.gifutil.GifEncoder;
import com.duowan.gifutil.GifFrame;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoutuEditBaseActivity extends BaseActivity {
    protected SimpleDraweeView previewImage;
    protected View rootView;
    protected DouTuEditSurfaceView editSurfaceView;
    protected DoutuEditBottomOperateLayout bottomOperateLayout;
    protected View loadingView;

    protected float scale = 1;
    /**
     * Holds the start time of the latest generateEmoji run, with 0 meaning none; the decoder
     * callback compares against it and posts its UI work through runOnUiThread, hence volatile.
     */
    protected volatile long generateToken = 0;
    /**
     * False while generating; lockEditing clears it and unlockEditing sets it again.
     */
    protected boolean editEnabled = true;
    protected int mTabPosition;
    protected int mEditMode;
    /**
     * The decoder callback reads the frame count and each frame from this field.
     */
    private GifDecoder gifDecoder = null;

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public boolean initViews() {
        return true;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // Sends the picked colour to the text being edited: mode 2 sets the text colour and mode 1
        // the border colour. Any other mode changes nothing but still redraws and returns true;
        // false comes back only when no text is being edited.
        bottomOperateLayout.setOnColorSelectListener(new Method.Func2<Integer, Integer, Boolean>() {
            @Override
            public Boolean invoke(Integer mode, Integer color) {

                CanvasTextDrawer currEditDoutuTxt = (CanvasTextDrawer) editSurfaceView.getCurrEditDoutuTxt();
                if (currEditDoutuTxt != null) {
                    if (mode.intValue() == 2) {
                        currEditDoutuTxt.setTextColor(color);

                    } else if (mode.intValue() == 1) {
                        currEditDoutuTxt.setBorderColor(color);
                    }
                    editSurfaceView.redraw();
                    return true;
                }
                return false;
            }
        });
        //注册一个键盘监听，判断键盘是否隐藏和弹出，以此来动态设置底层tab的可见性
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (ViewUtil.isKeyboardShown(rootView)) {
                            hideTabs();
                        } else {
                            showTabs();
                        }
                    }
                });

    }

    @Override
    public void initData() {
        super.initData();
        setRightText("保存");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroing the token makes a running generation see startTime != generateToken, so its
        // frame loop stops with an error and it never opens the share screen.
        generateToken = 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    protected void lockEditing() {
        // Locks the title button, the surface and the bottom operations while generating.
        // unlockEditing undoes each of these.
        editEnabled = false;
        getRightTextView().setEnabled(false);
        editSurfaceView.setGenerate(true);
        bottomOperateLayout.setEditEnable(false);
    }

    /**
     * Runs on the UI thread at the end of each generation callback, and directly when the source
     * file cannot be opened.
     */
    protected void unlockEditing() {
        editEnabled = true;
        getRightTextView().setEnabled(true);
        editSurfaceView.setGenerate(false);
        bottomOperateLayout.setEditEnable(true);
    }

    /**
     * 显示底层tab
     */
    protected void showTabs() {
        bottomOperateLayout.setTabVisibility(View.VISIBLE);
    }

    /**
     * 隐藏底层tabs
     */
    protected void hideTabs() {
        bottomOperateLayout.setTabVisibility(View.GONE);
    }


    /**
     * Empty hook run after a successful generation, before the statistics event; subclasses can
     * override it.
     */
    protected void saveUsedText() {

    }

    protected void initViews(int previewImageId, int rootViewId, int seViewId,
                             int bottomOpatateLayoutId, int loadingViewId, int editSurfaceViewContainerId) {
        previewImage = findViewById(previewImageId);
        rootView = findViewById(rootViewId);
        editSurfaceView = findViewById(seViewId);
        bottomOperateLayout = findViewById(bottomOpatateLayoutId);
        loadingView = findViewById(loadingViewId);

        // The container height is set to the screen width in pixels, so the edit area is as tall
        // as the screen is wide; the cast needs the container's parent to be a LinearLayout.
        View containerView = findViewById(editSurfaceViewContainerId);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        params.height = getResources().getDisplayMetrics().widthPixels;
        containerView.setLayoutParams(params);
    }

    // 存储权限未授予时提示去系统设置中开启
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Only request code 5 is handled, and a null or empty result array counts as denied, just
        // like a refused first permission.
        if (requestCode == 5 && (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ConfirmDialog2 dialog = new ConfirmDialog2(this);
            dialog.setMessage("您关闭了访问存储空间的权限！去手机设置中修改吧~").setPositiveBtnText("去设置").setNegativeBtnText("取消");

            dialog.setOnBtnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only which == 1 opens the permission settings; any other value does nothing
                    // here.
                    if (which == 1) {
                        XiaomiPermissionUtil.openPermissionSettings(DoutuEditBaseActivity.this);
                    }
                }
            });

            dialog.show();
        }
    }

    protected void generateEmoji(File srcGifFile, File destGifFile, final String doutuMyMaterialJsonId, final String shareDoutuType) {
        loadingView.setVisibility(View.VISIBLE);
        try {
            // The start time doubles as this run's token: if one run starts at 1000 and a second
            // at 2000, the first compares 1000 with 2000, so it breaks out at its next frame with
            // bError set.
            final long startTime = generateToken = System.currentTimeMillis();

            FileInputStream inputStream = new FileInputStream(srcGifFile);
            gifDecoder = new GifDecoder(inputStream, new GifDecoderAction() {
                @Override
                public void parseOk(boolean parseStatus, final int frameIndex) {
                    if (isDestroyed()) {
                        return;
                    }

                    // Only the call with frameIndex -1 goes on; any other index returns here
                    // without unlocking the editor or hiding the loading view.
                    if (frameIndex != -1) {
                        return;
                    }

                    // A failed parse or a stale token skips encoding and shows no toast, but still
                    // reaches the unlock below.
                    if (parseStatus && startTime == generateToken) {


                        FileOutputStream outputStream = null;
                        GifEncoder myGifEncoder = new GifEncoder();
                        boolean bError = false;
                        int frameCount = gifDecoder.getFrameCount();
                        try {
                            outputStream = new FileOutputStream(destGifFile.getPath());
                            myGifEncoder.setRepeat(0);// 指定循环次数
                            myGifEncoder.start(outputStream);
                            for (int i = 0; i < frameCount; i++) {
                                //还在解析过程中
                                if (startTime == generateToken) {
                                    // Frames come from the decoder in order; a null frame or image
                                    // is skipped without an error, so the output can hold fewer
                                    // frames than frameCount.
                                    GifFrame decodedFrame = gifDecoder.nextFrame();
                                    if (decodedFrame != null && decodedFrame.image != null) {
                                        // The source image is recycled right after drawing, and
                                        // the composed bitmap after it is added; a null composed
                                        // bitmap ends the run as a failure.
                                        Bitmap bitmap = editSurfaceView.drawEditContent(decodedFrame.image);
                                        decodedFrame.image.recycle();
                                        if (bitmap != null) {//当做正常帧处理
                                            // Each output frame keeps the delay of its source
                                            // frame.
                                            myGifEncoder.setDelay(decodedFrame.delay);
                                            myGifEncoder.addFrame(bitmap);
                                            bitmap.recycle();
                                        } else {
                                            //直接结束
                                            bError = true;
                                            break;
                                        }
                                    }
                                } else {
                                    // The token changed mid-loop, so the run is abandoned as a
                                    // failure.
                                    bError = true;
                                    break;
                                }
                            }
                            // finish runs after a break too; bError alone decides whether the file
                            // is used.
                            myGifEncoder.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            bError = true;
                        }
                        //关闭流
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                                outputStream.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!bError) {
                            //如果还在 跳转到结果界面
                            if (startTime == generateToken) {
                                DouTuShareActivity.launch(DoutuEditBaseActivity.this, destGifFile.getAbsolutePath(), doutuMyMaterialJsonId, shareDoutuType);

                                FileUtils.scanFile(DoutuEditBaseActivity.this, destGifFile);

                                saveUsedText();
                                StatisticsUtil2.onEvent(DoutuEditBaseActivity.this, "ZBMakeLocalEmojiCount");
                            } else {
                                ToastUtil.show("生成表情失败！");
                            }

                        } else {
                            ToastUtil.show("生成表情失败！");
                        }
                    }
                    // Reached on every path past the frameIndex check, success or not, so the
                    // editor is re-enabled and the loading view hidden on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unlockEditing();
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // Decoding starts here, and results arrive through parseOk above.
            gifDecoder.start();
        } catch (FileNotFoundException e) {
            // Only failure to open the source file is caught here; since no callback will come,
            // the editor is unlocked and the loading view hidden directly.
            e.printStackTrace();
            unlockEditing();
            loadingView.setVisibility(View.GONE);
            ToastUtil.show("生成表情失败！");
        }
    }
}
