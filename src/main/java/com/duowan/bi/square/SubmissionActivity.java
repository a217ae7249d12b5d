/*
 * Collects one picture and a short description and submits them as a draft. Tapping the picture
 * opens a single-select ImageSelector. onActivityResult stores the chosen file path and shows a
 * small Fresco preview. On submit the inputs are checked. If imageUrl already holds a value,
 * SubmitDraftRequest is sent at once. Otherwise the file is uploaded first through ImageSaveUtils
 * and SubmissionUploadListener takes over from there. The submit result goes to
 * SubmissionResultListener, and an upload still running is cancelled in onDestroy.
 */
package com.duowan.bi.square;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.net.request.SubmitDraftRequest;
import com.duowan.bi.utils.DisplayUtils;
import com.duowan.bi.utils.ImageSaveUtils;
import com.duowan.bi.view.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubmissionActivity extends BaseActivity implements View.OnClickListener {

    EditText suggestionEt;
    private SimpleDraweeView picSdv;
    Button submitBtn;
    private String imagePath;
    /**
     * Address of an already uploaded image. While it is empty, every submit uploads imagePath
     * first.
     */
    String imageUrl;
    private ImageSaveUtils.UploadTask uploadTask;
    private ImageConfig imageConfig;

    private TextView descTv;

    DisplayImageOptions displayOptions = null;
    /**
     * Draws thumbnails for the image selector through Universal Image Loader. It reads
     * displayOptions when each image is drawn, so thumbnails use the options assigned in initData.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path, imageView, displayOptions);
        }
    };

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.submission_activity);
        setTitleText("投稿有赏");
        suggestionEt = findView(R.id.suggestion_et);
        picSdv = findView(R.id.pic_sdv);
        submitBtn = findView(R.id.submit_btn);
        descTv = findView(R.id.submission_desc_tv);
        return true;
    }

    @Override
    public void bindListeners() {
        picSdv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {

        descTv.setText("投稿说明\n\n 1.用户可以上传图片进行投稿，发布后其他用户可以对该投稿进行投票。\n\n 2.对于支持率特别高的投稿素材，神器君会有选择性的制作成模板。 \n\n 3.投稿一旦被采纳，神器君将给该投稿用户发放奖励");

        // singleSelect limits the picker to one image. The toolbar and title colours come from the
        // app's colour resources.
        imageConfig = new ImageConfig.Builder(
                imageLoader)
                .steepToolBarColor(getResources().getColor(R.color.colorPrimary))
                .titleBgColor(getResources().getColor(R.color.colorPrimary))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.colorFontPrimary))
                .singleSelect().build();
        // Turns off memory and disk caching for the picker thumbnails. The same placeholder
        // drawable covers an empty URI, loading and failure.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).showImageForEmptyUri(R.drawable.bi_photo_default_color_drawable_333)
                .showImageOnLoading(R.drawable.bi_photo_default_color_drawable_333)
                .showImageOnFail(R.drawable.bi_photo_default_color_drawable_333).build();

        // SuggestionInputRunnable runs on the UI thread about 500 ms after the data is set up.
        suggestionEt.postDelayed(new SuggestionInputRunnable(this), 500);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_btn:

                final String suggestion = suggestionEt.getText().toString();

                // The checks run in order: image, non-empty text, at most 60 characters, then
                // network. The first one that fails shows its toast and stops the submit.
                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtils.show("要添加素材图片哦");
                    return;
                }

                if (TextUtils.isEmpty(suggestion)) {
                    ToastUtils.show("要描述两句哦~");
                    return;
                }

                // length() counts UTF-16 units. That means 60 Chinese characters pass, and a 61st
                // character is rejected.
                if (suggestion != null && suggestion.length() > 60) {
                    ToastUtils.show("字数超过限制，最多60字符");
                    return;
                }

                if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                    ToastUtils.show("请检查网络");
                    return;
                }

                if (TextUtils.isEmpty(suggestion)) {
                    ToastUtils.show("请输入投稿描述");
                    return;
                }

                showLoadingText("努力提交中");
                // The button stops taking clicks so a second tap cannot start another upload or
                // request while this one is pending.
                submitBtn.setClickable(false);

                // Reuses an earlier upload and skips sending the same file again.
                if (!TextUtils.isEmpty(imageUrl)) {
                    submitSuggestion(imageUrl, suggestion);
                } else {
                    File file = new File(imagePath);
                    uploadTask = ImageSaveUtils.upload(null, file, "http://res.upload.example/upload");
                    // The listener keeps the description so the draft can be sent once the upload
                    // finishes. uploadTask is kept so that onDestroy can cancel it.
                    uploadTask.setUploadListener(new SubmissionUploadListener(this, suggestion));
                }

                break;
            case R.id.pic_sdv:
                // The chosen paths come back through onActivityResult.
                ImageSelector.open(this, imageConfig);

                break;
        }

    }

    /**
     * Wraps the single image address in a list, as SubmitDraftRequest expects. The method is
     * package-private, so the listener classes in this package can call it.
     */
    void submitSuggestion(String imageUrl, String suggestion) {

        ArrayList<String> imageUrlList = new ArrayList<>();
        imageUrlList.add(imageUrl);

        SubmitDraftRequest request = new SubmitDraftRequest(suggestion, imageUrlList);

        sendRequest(new SubmissionResultListener(this), CachePolicy.ONLY_NET, request);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty pick keeps the previous image.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {

            List<String> list = data.getStringArrayListExtra("select_result");
            if (list == null || list.size() <= 0) {
                return;
            }
            // Takes the last path. With single select the list normally holds just one entry.
            imagePath = list.get(list.size() - 1);

            int width = 90;
            // Turns 90 dp into pixels. For example, at density 2.0 this gives 180 px. The decoded
            // preview is resized to about that square.
            width = DisplayUtils.dpToPx(width, getResources().getDisplayMetrics());

            // Auto-rotate applies the photo's orientation tag, so the preview is not shown
            // sideways.
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(imagePath))).setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(width, width));
            // Passing the old controller lets Fresco reuse it when the user picks a picture again.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(builder.build()).setOldController(picSdv.getController()).build();
            picSdv.setController(controller);

        }
    }

    @Override
    protected void onDestroy() {
        // Stops an upload that is still running, so its listener does not go on after the screen
        // is gone.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        super.onDestroy();
    }
}
