/*
 * Screen where the user types a text request, optionally attaches one picture, and submits both.
 * Tapping upload opens a single-image selector with request code 100; onActivityResult turns the
 * chosen file into a path, uploadPic sends it, and parsePicUrl pulls the hosted URL from the reply
 * into picUrls. Submit passes the trimmed text and picUrls to the view model, and its result
 * observer clears the form on success. The upload and submit paths share the uploading flag, so
 * while either is in flight the other is refused with a hint.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bi.baseui.utils.ToastHelper;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.PicCDNBean;
import com.duowan.bi.tool.viewmodel.RequirePicViewModel;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.UploadResourceUtil;
import com.duowan.bi.view.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.ViewUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 求图
 */
public class RequirePicActivity extends BaseActivity
        implements View.OnClickListener {
    EditText inputEdit;
    ImageView clearButton;
    TextView uploadPicView, submitView;

    private RequirePicViewModel viewModel;
    /**
     * Set true before the selector opens or a submit starts. It is cleared by the upload
     * callbacks, by onActivityResult when no upload begins, and by the submit observer; while it
     * is true, both upload and submit clicks are refused.
     */
    private boolean uploading;
    /**
     * Hosted URLs of uploaded pictures, passed along on submit. The upload click is refused once
     * this holds an entry, so it carries at most one URL, and it is cleared only after a
     * successful submit.
     */
    private List<String> picUrls = new ArrayList<>();

    /**
     * 启动页面
     *
     * @param context
     */
    public static void start(Context context) {
        // A null context is ignored and nothing is started.
        if (context != null) {
            Intent intent = new Intent(context, RequirePicActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Returns null for an empty or unparseable response or for a bean whose pic is empty; callers
     * treat null as an upload failure.
     */
    private String parsePicUrl(String rsp) {
        String picUrl = null;
        if (!TextUtils.isEmpty(rsp)) {
            PicCDNBean picCDNBean = null;
            try {
                picCDNBean = new Gson().fromJson(rsp, PicCDNBean.class);
            } catch (JsonParseException e) {
                picCDNBean = null;
            }
            if (picCDNBean != null && !TextUtils.isEmpty(picCDNBean.pic)) {
                picUrl = picCDNBean.pic;
            }
        }
        return picUrl;
    }

    private void uploadPic(String file) {
        // From here the listener's callbacks own the uploading flag: the failure path and the
        // completion path both reset it, so a later upload or submit is allowed again.
        FileLoader.INSTANCE.uploadFile(file, UploadResourceUtil.getPictureUploadUrl(), UploadResourceUtil.getUploadHeaders(), true, new IDownloadListener() {
            @Override
            public void onLoadingStarted(String uri) {
                showLoadingText(getString(R.string.str_uploading));
            }

            @Override
            public void onLoadingFailed(String uri, String reason) {
                dismissLoading();
                ToastHelper.showResult(R.string.str_upload_fail);
                uploading = false;
            }

            @Override
            public void onLoadingComplete(String uri, String result) {
                dismissLoading();
                uploading = false;
                // A reply that parses to no URL counts as a failure even though the transfer
                // completed, and nothing is added to picUrls.
                String url = parsePicUrl(result);
                if (!TextUtils.isEmpty(url)) {
                    ToastHelper.showResult(R.string.str_upload_success);
                    picUrls.add(url);
                } else {
                    ToastHelper.showResult(R.string.str_upload_fail);
                }
            }

            @Override
            public void onLoadingProgressUpdate(String uri, int progress) {

            }
        });
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.require_pic_activity);
        setTitle(R.string.str_require_pic_title);

        inputEdit = findViewById(R.id.et_input);
        clearButton = findViewById(R.id.iv_clear_content);
        uploadPicView = findViewById(R.id.upload_pic);
        submitView = findViewById(R.id.submit);
        return true;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear icon only while the field has text; INVISIBLE rather than GONE keeps
            // the icon's layout space.
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    @Override
    public void bindListeners() {
        clearButton.setOnClickListener(this);
        uploadPicView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        inputEdit.addTextChangedListener(textWatcher);

        // The view model is scoped to this activity, and the observer is tied to its lifecycle, so
        // submit results are delivered only while the activity is active.
        viewModel = ViewModelProviders.of(this).get(RequirePicViewModel.class);
        viewModel.getSubmitResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // A null value is treated as failure. On success the text and picture list are
                // cleared so the next request starts empty; in both cases the shared uploading
                // flag is released.
                if (aBoolean != null && aBoolean) {
                    inputEdit.setText("");
                    picUrls.clear();
                    ToastHelper.showResult(R.string.str_submit_success);
                } else {
                    ToastHelper.showResult(R.string.str_submit_fail);
                }
                uploading = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code the upload click passes to openImageSelector.
        if (requestCode == 100) {
            Uri pickedUri = pickedUriFrom(requestCode, resultCode, data);
            boolean uploadStarted = false;
            if (pickedUri != null) {
                // pickedUriFrom only builds file URIs, so getPath yields the local file path used
                // for the upload.
                String picPath = pickedUri.getPath();
                if (!TextUtils.isEmpty(picPath)) {
                    uploadPic(picPath);
                    uploadStarted = true;
                }
            }
            // 未选择图片时恢复上传状态
            if (!uploadStarted) {
                uploading = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_content:
                inputEdit.setText("");
                break;
            case R.id.upload_pic:
                if (uploading) {
                    ToastHelper.showHint(R.string.str_uploading);
                    return;
                }
                // One picture per request: once a URL is held, further uploads are refused until a
                // submit succeeds and clears the list.
                if (!picUrls.isEmpty()) {
                    ToastHelper.showHint(R.string.str_has_uploaded_pic);
                    return;
                }
                uploading = true;
                openImageSelector(this, 100);
                break;
            case R.id.submit:
                String content = inputEdit.getText().toString().trim();
                // A request needs text or a picture; whitespace-only text counts as empty because
                // of the trim.
                if (picUrls.isEmpty() && TextUtils.isEmpty(content)) {
                    ToastHelper.showHint(R.string.str_submit_content_empty);
                    return;
                }
                // The emptiness check runs first, so an empty form gets that hint even while an
                // upload is running.
                if (uploading) {
                    ToastHelper.showHint(R.string.str_submiting);
                    return;
                }
                uploading = true;
                viewModel.submit(inputEdit.getText().toString().trim(), picUrls);
                ViewUtil.hideSoftInput(this, inputEdit);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher so it is not called against this activity's views after
        // destruction.
        if (inputEdit != null && textWatcher != null) {
            inputEdit.removeTextChangedListener(textWatcher);
        }
        super.onDestroy();
    }

    private void openImageSelector(Activity activity, int requestCode) {
        // Allows one image at most with the camera entry hidden; the result returns to
        // onActivityResult under the given request code.
        ResourceSelectorAPI.with(activity)
                .maxSelectCount(1)
                .loader(ImageSelectorLoader.class)
                .showCamera(false)
                .requestCode(requestCode)
                .start();
    }

    private Uri pickedUriFrom(int requestCode, int resultCode, Intent data) {
        Uri pickedUri = null;
        // The outcome depends only on what parseResult reads from resultCode and data; a null or
        // empty list yields a null URI.
        List<LocalResource> resources = ResourceSelectorAPI.parseResult(resultCode, data);
        if (resources != null && resources.size() > 0) {   // 一张
            File file = new File(resources.get(0).path);
            // Only an existing, readable file becomes a URI. Otherwise an error toast is shown and
            // null is returned, which makes onActivityResult release the uploading flag.
            if (file.exists() && file.canRead()) {
                pickedUri = Uri.fromFile(file);
            } else {
                ToastUtil.showError("图片不存在或无法访问:" + resources.get(0));
            }
        }
        return pickedUri;
    }
}
