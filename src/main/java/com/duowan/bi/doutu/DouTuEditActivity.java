/*
 * Lets the user place text over a template image and then save and share the result. The image
 * comes either from the launch intent or from a network request by list id. initViews reads the
 * intent extras and binds the layout, and initData then either binds the intent image or calls
 * requestImage, whose response goes through bindImageData and loadImage. When Fresco reports the
 * final image, loadImage sizes the preview and surface view to fit the screen width, sets the
 * scale that addTextToImage relies on, and places the first text box. Saving starts in
 * onRightTextClick with the political check, whose success callback runs saveImage.
 */
package com.duowan.bi.doutu;

import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.CanvasTextDrawer;
import com.duowan.bi.doutu.bean.DouTuTxt;
import com.duowan.bi.doutu.view.DouTuEditSurfaceView;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.GetDouTuListidDataRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.DouTuListidRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.PoliticalCheckUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DouTuEditActivity extends DoutuEditBaseActivity implements View.OnClickListener, PoliticalCheckUtil.OnPoliticalCheckListener {
    private DouTuHotImg hotImg;
    /**
     * Set true only in onFinalImageSet when image info is non-null, and never reset in this class;
     * it gates both saving and text-change handling.
     */
    private boolean imageLoaded = false;
    /**
     * Read from the intent and required by initViews; requestImage uses it when no image object
     * was passed in.
     */
    private String listId = null;
    private TextView reloadButton;
    private View loadingView3;

    /**
     * Does nothing unless the image object exists, has loaded and storage permission (request code
     * 5) is granted. Editing is locked first, and each synchronous branch unlocks it; the pic_type
     * 2 branch does not unlock here.
     */
    private void saveImage() {
        if(hotImg != null && imageLoaded && PermissionUtils.requestStoragePermission(this, 5)) {
            lockEditing();
            // The source is Fresco's cached copy of fpic, so a missing cache entry or cache dir
            // ends with an error toast.
            File inputFile = CommonUtils.getCachedImageFile(previewImage, hotImg.fpic);
            File cacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
            if (inputFile == null || !inputFile.exists() || cacheDir == null) {
                unlockEditing();
                ToastUtil.show("图片出错！");
            } else {
                // Name is listid, "--", epoch seconds mod 10000, then the extension. Example:
                // listid "abc" at 1700000123456 ms gives 1700000123 s, mod 10000 is 123, so the
                // still image becomes "abc--123.jpg".
                File outputFile = new File(cacheDir, hotImg.listid + "--" + (System.currentTimeMillis()/1000 % 10000) + (hotImg.pic_type==2 ? ".gif" : ".jpg"));
                if(hotImg.pic_type == 1){
                    // Sharing, media scanning and saveUsedText happen only when saveBitmap returns
                    // true; unlocking happens either way.
                    if(editSurfaceView.saveBitmap(inputFile, outputFile)){
                        DouTuShareActivity.launch(this, outputFile.getAbsolutePath(), hotImg.title, hotImg.listid);
                        FileUtils.notifyMediaScanner(this, outputFile);
                        saveUsedText();
                    }
                    unlockEditing();
                }else if(hotImg.pic_type == 2) {
                    generateEmoji(inputFile, outputFile, hotImg.title, hotImg.listid);
                }else {
                    unlockEditing();
                }
            }
            // Sent whenever the outer gate passes, even if the file step failed.
            StatisticsUtil2.onEvent(this, "dtEditSaveClick");
        }
    }

    private void loadImage() {
        ControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // Hides the text layer and shows the reload prompt; the button is re-enabled so
                // the user can retry.
                editSurfaceView.setVisibility(View.GONE);
                showLoadError();
                reloadButton.setEnabled(true);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if(imageInfo != null){
                    editSurfaceView.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.GONE);
                    loadingView3.setVisibility(View.GONE);
                    imageLoaded = true;

                    int width = imageInfo.getWidth();
                    int height = imageInfo.getHeight();

                    // Usable width is the screen width minus 30dp.
                    int maxViewWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil2.dp2px(30, getResources().getDisplayMetrics());

                    // Both start at the maximum width and the branch below shrinks one; afterwards
                    // mTabPosition holds the view width and mEditMode the view height.
                    mEditMode = mTabPosition = maxViewWidth;

                    // Fit the image into the available width, keeping its aspect ratio
                    if((float)width/height > 1) {
                        // Example with maxViewWidth 1000: an 800x400 image gives height
                        // 1000*400/800 = 500 and width 1000. A 400x800 image takes the else
                        // branch, giving width 500 and height 1000. A square image keeps
                        // 1000x1000. The multiply comes before the integer divide.
                        mEditMode = mTabPosition * height / width;
                    }else{
                        mTabPosition = mEditMode * width / height;
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
                    params.width = mTabPosition;
                    params.height = mEditMode;
                    previewImage.setLayoutParams(params);

                    // Reuses the same params so the text surface covers exactly the image area.
                    editSurfaceView.setLayoutParams(params);
                    editSurfaceView.setVisibility(View.VISIBLE);
                    // Top z-order plus a transparent pixel format let the surface draw above
                    // previewImage while the image shows through.
                    editSurfaceView.setZOrderOnTop(true);
                    SurfaceHolder sfHolder = editSurfaceView.getHolder();
                    if(null != sfHolder){
                        sfHolder.setFormat(PixelFormat.TRANSPARENT);
                    }
                    // Maps original image pixels to view pixels; for an 800-wide image in 1000px
                    // this is 1.25. addTextToImage scales server positions by it.
                    scale = (float)mTabPosition / width;
                    editSurfaceView.setScale(scale);
                    addTextToImage(bottomOperateLayout.getCurrInput());
                }
            }
        };
        // With an empty fpic no controller is set, so neither callback runs and the loading view
        // stays as it is.
        if(!TextUtils.isEmpty(hotImg.fpic)){
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .setUri(Uri.parse(hotImg.fpic))
                    .build();
            previewImage.setController(controller);
        }
    }

    private void showLoadError(){
        loadingView3.setVisibility(View.GONE);
        reloadButton.setVisibility(View.VISIBLE);
        // The prompt text depends on whether any network type is detected.
        if(NetUtils.getNetType() == NetUtils.NetType.NULL){
            reloadButton.setText("无网络，请点击刷新");
        }else{
            reloadButton.setText("加载失败请重试");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindListeners(){
        super.bindListeners();
        reloadButton.setOnClickListener(this);

        // Ignored until the image has loaded. If a text item is being edited, it is updated and
        // redrawn; otherwise a new box is created with the text. The cast assumes the current item
        // is a CanvasTextDrawer.
        bottomOperateLayout.setOnTextChangeListener(new Method.Func1<String, Void>() {
            @Override
            public Void invoke(String text) {
                if(imageLoaded){
                    CanvasTextDrawer drawer = (CanvasTextDrawer) editSurfaceView.getCurrEditDoutuTxt();
                    if(drawer != null){
                        drawer.setText(text);
                        editSurfaceView.redraw();
                    }else{
                        addTextToImage(text);
                    }
                }
                return null;
            }
        });
        bottomOperateLayout.setOnDoutuTxtDelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the keyboard only if it is not already showing.
                if (!ViewUtil.isKeyboardShown(rootView))
                    ViewUtil.showSoftInput(DouTuEditActivity.this, bottomOperateLayout);
            }
        });
        editSurfaceView.setOnEditClickListener(new DouTuEditSurfaceView.OnDoutuTxtOperateListener() {
            @Override
            public void deleteClick(DouTuTxt doutuTxt) {

            }

            @Override
            public void moreClick(DouTuTxt doutuTxt) {

            }

            @Override
            public void singleTabEvent(DouTuTxt doutuTxt) {
                // A single tap hides the keyboard, while a double tap selects the text tab and
                // shows it.
                ViewUtil.hideSoftInput(DouTuEditActivity.this, editSurfaceView);
            }

            @Override
            public void doubleClick(DouTuTxt doutuTxt) {
                bottomOperateLayout.setTabTextSelected(true);
                ViewUtil.showSoftInput(DouTuEditActivity.this, editSurfaceView);
            }
        });
    }

    @Override
    public boolean initViews(){
        // Registration happens before the list-id check, so it remains in place even when this
        // method returns false.
        EventBus.getDefault().register(this);
        hotImg = (DouTuHotImg) getIntent().getSerializableExtra("extra_doutu_img");
        listId = getIntent().getStringExtra("extra_doutu_list_id");
        // An empty list id aborts before setContentView. A null hotImg with a valid list id is
        // allowed, and initData then fetches it.
        if(TextUtils.isEmpty(listId)){
            ToastUtil.show("图片数据出错！");
            return false;
        }

        setContentView(R.layout.doutu_edit_activity);
        loadingView3 = findViewById(R.id.doutu_img_loading);
        reloadButton = (TextView) findViewById(R.id.btn_reload_img);
        initViews(R.id.doutu_sdv, R.id.act_root_view,
                R.id.doutu_edit_sf, R.id.dt_edit_bottom_layout,
                R.id.doutu_img_generate_loading, R.id.doutu_edit_layout);
        return true;
    }

    @Override
    public void initData(){
        super.initData();
        bottomOperateLayout.setTabTextSelected(true);
        // hotImg is null when the intent carried no image object.
        if(hotImg == null){
            requestImage();
        } else {
            bindImageData(hotImg);
        }
    }

    @Override
    public void onRightTextClick() {
        // The current input is checked first; the result arrives in onPoliticalFailure or
        // onPoliticalSuccess.
        PoliticalCheckUtil.checkPolitical(bottomOperateLayout.getCurrInput(), this);
    }

    @Override
    protected void saveUsedText() {
        // A storage request is sent only when the input exactly matches an entry of with_text, and
        // the first match returns, so at most one request is sent. Because bindImageData puts
        // hotImg.text at the front, that text counts too.
        String addText = bottomOperateLayout.getCurrInput();
        if(hotImg.with_text != null)
            for (int i = 0; i < hotImg.with_text.size(); i++) {
                if (addText.equals(hotImg.with_text.get(i))) {
                    bottomOperateLayout.sendStorageRequest(addText, hotImg.listid);
                    return;
                }
            }
    }

	@Override
	public void onClick(View v) {
		// Retries the image load when the image object is known; otherwise it retries the list-id
		// request.
		if(v == reloadButton){
            reloadButton.setVisibility(View.GONE);
            loadingView3.setVisibility(View.VISIBLE);
            if(hotImg != null){
                loadImage();
            }else{
                requestImage();
            }
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CloseActivityEvent event){
        // Any non-null CloseActivityEvent finishes this screen.
        if(event != null){
            finish();
        }
    }

    @Override
    public void onPoliticalFailure(String message) {
        ToastUtil.show(message);
    }

	@Override
	public void onPoliticalSuccess() {
		saveImage();
	}

    public void requestImage(){
        DouTuListidRequest request = new DouTuListidRequest(listId);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                GetDouTuListidDataRsp rsp = protoResponse.getResponse(DouTuListidRequest.class);
                // A negative result code, a null response or an empty list shows the reload
                // prompt; only the first element is used.
                if(protoResponse.resultCode < 0 || rsp == null || rsp.size() <= 0){
                    showLoadError();
                    return;
                }
                // Stored in the field so that later saves, reloads and text placement use it.
                hotImg = rsp.get(0);
                bindImageData(hotImg);
                loadImage();
            }
        }, CachePolicy.ONLY_NET, request);
    }

    /**
     * Coordinates are in view pixels. Without a server position, left and top are 5% of the width,
     * right is 90% and bottom is (right - left) / 4.5. With width 1000 that gives left = top = 50,
     * right = 900 and bottom = 850 / 4.5 = 188.
     */
    private void addTextToImage(String text) {
        if(hotImg == null) return;
        int textBgLeft, textBgTop, textBgRight, textBgBottom;
        if(hotImg.position == null){
            textBgLeft = (int)(mTabPosition * 0.05f);
            textBgRight = (int)(mTabPosition * 0.9f);
            textBgTop = textBgLeft;
            textBgBottom = (int)((textBgRight - textBgLeft) / 4.5f);
        }else {
            // Position entries are left, top, right and bottom in original image pixels, scaled to
            // the view.
            textBgLeft = (int) (hotImg.position.get(0) * scale);
            textBgTop = (int) (hotImg.position.get(1) * scale);
            textBgRight = (int) (hotImg.position.get(2) * scale);
            textBgBottom = (int) (hotImg.position.get(3) * scale);
        }

        // Right and bottom are clamped so the box plus half the icon size stays inside the view.
        // With width 1000 and icon 60, padding is 30 and a right edge of 990 becomes 970.
        int textPadding = DouTuTxt.getIconSize(getResources()) / 2;
        if(textBgRight + textPadding > mTabPosition){
            textBgRight = mTabPosition - textPadding;
        }
        if(textBgBottom + textPadding > mEditMode){
            textBgBottom = mEditMode - textPadding;
        }
        editSurfaceView.addText(text, textBgLeft, textBgTop, textBgRight, textBgBottom, bottomOperateLayout.getCurrBgColor());
    }

    private void bindImageData(DouTuHotImg hotImg) {
        if(hotImg != null){
            // Falls back to a default title when the image has none.
            setTitleText(TextUtils.isEmpty(hotImg.title)?"表情制作":hotImg.title);
            if(!TextUtils.isEmpty(hotImg.text)){
                if(hotImg.with_text == null){
                    hotImg.with_text = new ArrayList<>();
                }
                // The image's own text is inserted first among the suggestions, changing the image
                // object in place.
                hotImg.with_text.add(0, hotImg.text);
            }
            // A pic_source of "2" selects mode 2; any other value, including null, selects 0.
            bottomOperateLayout.setDoutuTexts("2".equals(hotImg.pic_source) ? 2 : 0, hotImg.with_text);
            loadImage();
        }
    }
}
