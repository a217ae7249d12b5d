/*
 * Previews one local image file named in the launch intent and offers it to QQ, WX chat and
 * WX_QUAN share views. Each view gets a ShareEntity built from that file. initData picks the emoji
 * or picture object type from the path, hides the WX_QUAN view for emoji, and loads the file
 * through Fresco, resizing the view once the image size is known. A completed share, reported by
 * the QQ listener or by a ShareResultEvent, sends the sticker operation for listId and requests
 * the level task. The right title button posts CloseActivityEvent, so other subscribed screens
 * close as well.
 */
package com.duowan.bi.doutu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.view.share.QQShareView;
import com.duowan.bi.common.view.share.WXMomentShareView;
import com.duowan.bi.common.view.share.WXShareView;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.ebevent.FloatWindowResetEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.floatwindow.FloatWinDataHelper;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dralavo.commonutil.util.Method;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DouTuShareActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView imageView;
    private String imagePath = null;
    private String title = null;
    private String listId = null;

    private QQShareView qqShareView;
    private WXShareView wxShareView;
    private WXMomentShareView wxMomentShareView;

    private void share(final int eventType) {
        // Always reports the listId from the intent, which is null if the launcher left that extra
        // out. The level-task callback checks isDestroyed because it can arrive after the screen
        // has closed.
        StickerOperateRequest.sendOperate(1, listId, 1);
        LevelTaskProto.requestLevelTask(eventType, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult result) {
                if (isDestroyed()) {
                    return null;
                }
                if (result != null) {
                    if (result.success) {
                        LevelTaskProto.showLevelUp(DouTuShareActivity.this);
                    } else {
                        ToastUtil.showSuccess(result.message);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Sets the preview container's height to the screen's pixel width. It must run after
     * setContentView so the view can be found. The cast requires the container's parent to be a
     * LinearLayout.
     */
    private void makePreviewSquare() {
        int width = getResources().getDisplayMetrics().widthPixels;
        View backbtn = findViewById(R.id.doutu_edit_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backbtn.getLayoutParams();

        params.height = width;

        backbtn.setLayoutParams(params);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        imageView.setOnClickListener(this);
        wxShareView.setShareClickListener(this);
        qqShareView.setShareClickListener(this);
        wxMomentShareView.setShareClickListener(this);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_share_activity);
        makePreviewSquare();
        imageView = (SimpleDraweeView) findViewById(R.id.doutu_sdv);
        qqShareView = (QQShareView) findViewById(R.id.qq_share);
        wxShareView = (WXShareView) findViewById(R.id.wx_share);
        wxMomentShareView = (WXMomentShareView) findViewById(R.id.wx_moment_share);
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("extra_image_path");
        title = intent.getStringExtra("extra_title");
        listId = intent.getStringExtra("extra_listid");

        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        } else {
            setTitleText("表情分享");
        }

        if (!TextUtils.isEmpty(imagePath)) {
            // The object type depends only on the path. Emoji are not offered to the WX_QUAN
            // target.
            boolean isMoji = UrlStringUtils.isEmoji(imagePath);
            wxMomentShareView.setVisibility(isMoji ? View.GONE : View.VISIBLE);

            int objType = isMoji ? ShareEntity.ObjectType_Emoji : ShareEntity.ObjectType_Pic;
            final File file = new File(imagePath);
            // Share entities are set only when the path names an existing regular file. If it does
            // not, the three views keep no entity.
            if (file.isFile() && file.exists()) {
                qqShareView.setShareEntity(new ShareEntity.Builder()
                                .setAppTarget(ShareEntity.APP_QQ)
                                .setQqTarget(ShareEntity.QQ_DEFAULT)
                                .setShareObjectType(objType)
                                .setFile(file).build()
                );
                wxShareView.setShareEntity(new ShareEntity.Builder()
                                .setAppTarget(ShareEntity.APP_WX)
                                .setWxTarget(ShareEntity.WX_CHAT)
                                .setShareObjectType(objType)
                                .setFile(file).build()
                );
                wxMomentShareView.setShareEntity(new ShareEntity.Builder()
                                .setAppTarget(ShareEntity.APP_WX)
                                .setWxTarget(ShareEntity.WX_QUAN)
                                .setShareObjectType(objType)
                                .setFile(file).build()
                );
            }
        }

        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // fit the image's longer side to the screen width minus 30dp
                int defaultWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil2.dip2px(30.0f, getResources().getDisplayMetrics());
                int width = defaultWidth;
                int height = defaultWidth;
                // The longer side fills defaultWidth. Example: defaultWidth 1000 and a 400x200
                // image give a ratio of 2, so height = 1000*200/400 = 500 and width stays 1000. A
                // square image goes to the else branch and stays 1000 by 1000. Multiplying before
                // dividing keeps the integer result exact.
                if ((float)imageInfo.getWidth() / imageInfo.getHeight() > 1) {
                    height = defaultWidth * imageInfo.getHeight() / imageInfo.getWidth();
                } else {
                    width = defaultWidth * imageInfo.getWidth() / imageInfo.getHeight();
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = width;
                params.height = height;
                imageView.setLayoutParams(params);
            }
        };

        if (imagePath != null && new File(imagePath).isFile() && new File(imagePath).exists()) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse("file://" + imagePath))
                    .build();
            imageView.setController(controller);
        }
    }

    @Override
    public void onRightTextClick() {
        // Posts the close event before finishing, so DouTuSecondaryActivity closes too.
        EventBus.getDefault().post(new CloseActivityEvent());
        finish();
    }

    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showWarning("qq分享取消了");
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.showSuccess("qq分享完成");
            share(7);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showError("qq分享错误");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result for this request code reaches the Tencent SDK, a cancel included.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the full-screen viewer on a one-item list at index 0, with the bottom bar hidden.
        if (v == imageView) {
            ArrayList<String> img = new ArrayList<String>();
            img.add(imagePath);
            ImageViewerActivity.LaunchOption option = new ImageViewerActivity.LaunchOption();
            option.showBottomBar = false;
            ImageViewerLauncher.launchWithOption(this, img, 0, 1, option);
        } else if (v == wxShareView) {
        } else if (v == qqShareView) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Clears the floating window's hot image list and posts a reset event, so the floating
        // window starts over on the next open.
        FloatWinDataHelper.hotImgs.clear();
        EventBus.getDefault().post(new FloatWindowResetEvent(0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ShareResultEvent event) {
        // Code 0 is the only share result that calls share.
        if (event != null && event.code == 0) {
            share(7);
        }
    }

    /**
     * These extra keys must match the ones initData reads.
     */
    public static void launch(Activity activity, String imagePath, String title, String listid) {
        Intent intent = new Intent(activity, DouTuShareActivity.class);
        intent.putExtra("extra_image_path", imagePath);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_listid", listid);
        activity.startActivity(intent);
    }

    @Override
    public int getPageId() {
        return 1;
    }
}
