/*
 * Collects a contact, an optional suggestion and one picked image, then submits them as a
 * ContributeRequest. Tapping the picture opens the image picker set up in initData, and
 * onActivityResult stores the chosen path and shows it as a preview. Submitting checks the
 * contact, then the image, then the network. It then disables the button and either sends the
 * request at once when uploadedUrl is already set, or first uploads the image file with a
 * SubmitCallback that carries the typed text. The pending upload is kept in uploadTask so that
 * onDestroy can cancel it.
 */
package com.duowan.bi.tool;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.proto.ContributeRequest;
import com.duowan.bi.utils.ImageUploader;
import com.duowan.bi.view.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.NetUtils;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 投稿有赏
 */
public class ContributeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handed to the picker through imageConfig, so the picker's thumbnails are drawn by
     * ContributeImageLoader.
     */
    private ImageLoader imageLoader = new ContributeImageLoader(this);
    private SimpleDraweeView picView;
    private EditText contactEditText;
    private EditText suggestionEditText;
    Button submitButton;

    private ImageConfig imageConfig;
    /**
     * Stays null until onActivityResult receives a selection, so submitting before picking only
     * shows the add-image toast.
     */
    private String imagePath;
    /**
     * When non-empty, submitting skips the upload and reuses this URL; this class only reads it.
     */
    String uploadedUrl;

    private ImageUploader.UploadTask uploadTask;

    @Override
    public boolean initViews() {
        setContentView(R.layout.contribute_activity);
        setTitleText("投稿有赏");
        contactEditText = (EditText) findView(R.id.contact_et);
        suggestionEditText = (EditText) findView(R.id.suggestion_et);
        picView = (SimpleDraweeView) findView(R.id.pic_sdv);
        submitButton = (Button) findView(R.id.submit_btn);
        return true;
    }

    @Override
    public void bindListeners() {
        picView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // singleSelect limits the picker to one image, and the colour calls theme its toolbar and
        // title bar.
        imageConfig = new ImageConfig.Builder(imageLoader)
                .steepToolBarColor(getResources().getColor(R.color.colorPrimary))
                .titleBgColor(getResources().getColor(R.color.colorPrimary))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.colorFontPrimary))
                .singleSelect().build();
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pic_sdv:
                com.yancy.imageselector.ImageSelector.open(this, imageConfig);
                break;
            case R.id.submit_btn:
                String contact = contactEditText.getText().toString();
                String suggestion = suggestionEditText.getText().toString();
                // Only the contact is required; an empty suggestion is sent as an empty string.
                if(TextUtils.isEmpty(contact)){
                    ToastUtils.show("要留下你的联系方式哦");
                    break;
                }
                if(TextUtils.isEmpty(imagePath)){
                    ToastUtils.show("要添加素材图片哦");
                    break;
                }
                if(NetUtils.getNetType() == NetUtils.NetType.NULL){
                    ToastUtils.show("请检查网络");
                    break;
                }

                showLoadingText("努力提交中");
                // Blocks a second tap while the upload or request is pending; nothing in this
                // class makes the button clickable again.
                submitButton.setClickable(false);
                if(!TextUtils.isEmpty(uploadedUrl)){
                    submitFeedback(uploadedUrl, contact, suggestion);
                    break;
                }
                // Only the most recently started task is held, so onDestroy can cancel at most
                // this one.
                uploadTask = ImageUploader.upload(new File(imagePath));
                uploadTask.setCallback(new SubmitCallback(this, contact, suggestion));
                break;
        }
    }

    void submitFeedback(String imgUrl, String contact, String suggestion){
        ContributeRequest request = new ContributeRequest(imgUrl, contact, suggestion);
        sendRequest(new ResponseListener(this), request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Ignores cancelled picks, null intents and results for any other request code.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            //返回多张图片的路径
            List<String> pathList = data.getStringArrayListExtra("select_result");
            if(pathList != null && pathList.size() > 0){
                // If several paths come back, the last one wins; for example, a list of [a, b]
                // keeps b.
                imagePath = pathList.get(pathList.size()-1);
                picView.setImageURI(Uri.fromFile(new File(imagePath)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(uploadTask != null){
            uploadTask.cancel();
        }
        super.onDestroy();
    }

}
