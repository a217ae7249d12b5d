/*
 * Shows a material's preview images in a swipeable pager above a bottom fragment that holds the
 * form for each page, then submits the filled form to make the result. initData reads the
 * MaterialItem from the intent. groupFormItemsByPage then builds formItemsByPage and the matching
 * previewUrls, both indexed 0..N-1, and the bottom fragment reads that same array back through
 * getFormItemsByPage. Swiping the top pager moves the bottom one to the same index. Tapping the
 * right text asks the bottom fragment's adapter to check the form; onFormCheckResult uploads any
 * picked images, then submitMaterial sends the request and opens the result screen on success.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.entity.FormItem;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.H5Share;
import com.duowan.bi.entity.ImageUploadResult;
import com.duowan.bi.entity.MaterialEditH5Rsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.proto.MaterialEditRequest;
import com.duowan.bi.proto.RecordMaterialUsedRequest;
import com.duowan.bi.proto.SaveUsedMaterialRequest;
import com.duowan.bi.tool.bean.MaterialTextItem;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.MaterialFormMerger;
import com.duowan.bi.utils.uploader.MultiPicUploadTask;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.WupMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MaterialEditH5Activity extends BaseActivity
        implements MaterialFormPagerAdapter.H5FormCheckListener {

    //传入的参数 MaterialItem
    private static final String K_EXT_MATERIAL = "ext_material";

    private MaterialEditH5PagerAdapter pagerAdapter;
    private MaterialEditH5BottomFragment bottomFragment;

    private MaterialItem materialItem;

    private SparseArray<ArrayList<FormItem>> formItemsByPage;//以page的下标为key（当前页如果没有需要上传或编辑的数据对应index无key）
    private List<String> previewUrls;
    //true-提交中
    private boolean isSubmitting = false;

    private MultiPicUploadTask uploadTask;
    private okhttp3.OkHttpClient requestCall;//发起的网络请求

    private ViewPager viewPager;

    /**
     * Returns false, and so makes initData close the screen, when the material has no form items,
     * no preview image URL or an empty preview URL array. Otherwise it fills formItemsByPage and
     * previewUrls so that index i of each belongs to the same page. Example: forms on pages 1 and
     * 3 with three URLs give keys 0 and 2, URLs 0 and 2 are kept, and both are re-indexed to 0 and
     * 1.
     */
    private boolean groupFormItemsByPage() {
        List<FormItem> formItems = materialItem.bi_form;
        if (formItems == null || formItems.size() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(materialItem.getPreviewImgUrl())) {
            return false;
        }

        formItemsByPage = new SparseArray<>();

        for (FormItem item : formItems) {
            if (item == null) {
                continue;
            }
            // Form pages are 1-based; items with page 0 or below are skipped.
            int page = (item.page - 1);
            if (page >= 0) {
                ArrayList<FormItem> list = formItemsByPage.get(page);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(item);
                formItemsByPage.put(page, list);
            }
        }

        //预览图列表
        String[] sArray = materialItem.getPreViewImgUrls();
        if (sArray == null || sArray.length == 0) {
            return false;
        }

        previewUrls = Arrays.asList(sArray);
        //去掉previewUrls和formItemsByPage不一致的数据
        int urlsSize = previewUrls.size();
        int formSize = formItemsByPage.size();
        // Form pages beyond the last preview URL are dropped. For example, with forms on pages
        // 1, 2 and 3 and only 2 URLs, size is 2 and page 3 is dropped.
        int size = urlsSize;

        previewUrls = previewUrls.subList(0, size);

        //先将剩余的预览图的信息删掉
        for (int index = formSize - 1; index >= 0 && formItemsByPage.keyAt(index) >= size; index--) {
            int key = formItemsByPage.keyAt(index);
            formItemsByPage.remove(key);
        }

        List<String> newUrls = new ArrayList<>();
        //去掉预览图里formItem为空的数据
        for (int index = 0; index < size; index++) {
            // A page with no form items has no key, so its preview URL is dropped here; the kept
            // URLs stay in page order.
            ArrayList<FormItem> itemList = formItemsByPage.get(index);
            if (itemList != null) {
                newUrls.add(previewUrls.get(index));
            }
        }
        previewUrls = newUrls;

        //重新设置key（从0 -》N）
        SparseArray<ArrayList<FormItem>> newFormItems = new SparseArray<>();
        formSize = formItemsByPage.size();
        // keyAt walks the keys in ascending order, so the new indices 0..N-1 keep page order and
        // line up with newUrls.
        for (int index = 0; index < formSize; index++) {
            int key = formItemsByPage.keyAt(index);
            newFormItems.put(index, formItemsByPage.get(key));
        }
        formItemsByPage = newFormItems;

        return true;
    }

    @Override
    public void bindListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both pagers use the 0..N-1 indices built by groupFormItemsByPage, so the
                // selected preview position is also the form page to show below.
                if (position < 0 || position >= formItemsByPage.size()) {
                    return;
                }
                List<FormItem> list = formItemsByPage.get(position);
                if (list == null || list.size() <= 0) {
                    return;
                }
                if (bottomFragment != null) {
                    bottomFragment.selectPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_edit_h5_activity);

        viewPager = (ViewPager) findViewById(R.id.content_vp);
        viewPager.setPageMargin(DensityUtil2.dip2px(5f));
        // Keeps up to three pages on each side of the current one alive, so nearby previews are
        // not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);//预加载
        viewPager.setPageTransformer(true, new ScalePageTransformer());

        pagerAdapter = new MaterialEditH5PagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        setRightText("制作");
        return true;
    }

    @Override
    public void initData() {
        materialItem = (MaterialItem) getIntent().getSerializableExtra(K_EXT_MATERIAL);
        if (materialItem != null) {
            setTitleText(materialItem.bi_name);
        }
        // groupFormItemsByPage must run before the bottom fragment is added, because the fragment reads
        // formItemsByPage through getFormItemsByPage when it initialises.
        if (materialItem == null || !groupFormItemsByPage()) {
            finish();
            return;
        }

        //设置预览图
        pagerAdapter.setData(MaterialTextItem.fromStrings(previewUrls), true);

        bottomFragment = MaterialEditH5BottomFragment.newInstance(materialItem.bi_id);

        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_content_fl, bottomFragment).commitAllowingStateLoss();

    }

    @Override
    public void onRightTextClick() {
        // This check runs before isSubmitting is set, so a tap while offline does not block a
        // later submit.
        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
            ToastUtil.showRes(R.string.net_null);
            return;
        }

        // Repeat taps are ignored while a check, upload or request is running. The flag is cleared
        // on a failed check, on upload error and when a response arrives.
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;

        // The loading view stays up until onFormCheckResult or the submit callbacks dismiss it.
        // The next step hands this activity to the bottom fragment's adapter, whose checkForm
        // reports back through onFormCheckResult.
        showLoading();
        //获取表单信息
        bottomFragment.setCheckListener(this);
    }

    //BottomFragment调用 返回可以制作的表单信息
    public SparseArray<ArrayList<FormItem>> getFormItemsByPage() {
        return formItemsByPage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of pickers started from the form are forwarded to the bottom fragment, which
        // passes them on to its adapter.
        if (bottomFragment != null) {
            bottomFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a call built with custom timeouts is kept here; it is cancelled by this activity's
        // tag, which the calls of sendRequest share.
        if (requestCall != null) {
            ProtoRequest.cancel(hashCode());
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void onFormCheckResult(boolean result, HashMap<String, String> formDatas, final HashMap<String, String> images, SparseBooleanArray tagArray) {
        // An incomplete form was pointed out to the user (MaterialFormPagerAdapter); nothing is
        // made.
        if (!result) {
            dismissLoading();
            isSubmitting = false;
            return;
        }
        // Only the values of images are uploaded, as image paths. When there are any, submission
        // waits for the upload callback; otherwise the form is submitted at once.
        if (images.values().size() > 0) {
            // The upload task is created once and reused for later submits.
            if (uploadTask == null) {
                uploadTask = new MultiPicUploadTask(MultiPicUploadTask.PicServer.NORMAL);
            }
            uploadTask.setImagePaths(new ArrayList<>(images.values()));
            uploadTask.start(new MultiPicUploadTask.MultiUICallBack<ImageUploadResult>() {
                @Override
                public void onSuccess(HashMap<String, String> updateImgUrl) {
                    // MaterialFormMerger.merge receives the uploaded URLs together with the local
                    // image map and formDatas, and formDatas is what is submitted afterwards.
                    MaterialFormMerger.merge(updateImgUrl, images, formDatas);

                    HashMap<String, String> formInfos = formDatas;
                    // A null formDatas is replaced by an empty map, so the request still gets a
                    // map.
                    if (formInfos == null) {
                        formInfos = new HashMap<>();
                    }

                    submitMaterial(formInfos);
                }

                @Override
                public void onError(ImageUploadResult errorResult) {
                    dismissLoading();
                    isSubmitting = false;
                    ToastUtil.show("生成失败~");
                }
            });
        } else {
            submitMaterial(formDatas);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (bottomFragment != null) {
            bottomFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //(开始制作)提交制作请求
    private void submitMaterial(HashMap<String, String> formInfos) {
        if (isDestroyed()) {
            //Activity已经被销毁了,就不再回调
            return;
        }
        ProtoCallback2 callback = new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isDestroyed()) {
                    //Activity已经被销毁了,就不再回调
                    return;
                }
                dismissLoading();
                // Loading and the submit flag are reset before the response is inspected, so any
                // answer that reaches a live activity ends the submit.
                isSubmitting = false;
                MaterialEditH5Rsp rsp = response.getResponse(MaterialEditRequest.class);
                // Success needs a non-negative code and a non-empty url. For example, code 0 with
                // a url records the material as used and opens the result screen, while a negative
                // code shows rsp.msg if present, or else the generic failure toast.
                if (rsp != null && rsp.code >= 0 && !TextUtils.isEmpty(rsp.url)) {
                    if (materialItem != null) {
                        SaveUsedMaterialRequest.submit(materialItem.bi_id, materialItem.bi_name, materialItem.bi_img, materialItem.bi_cate_type);
                        RecordMaterialUsedRequest.recordUsed(materialItem.bi_id, MaterialEditH5Activity.this.hashCode());
                    }

                    //跳转生成结果界面
                    MaterialEditH5ResultActivity.start(MaterialEditH5Activity.this, rsp.url, getShareData(rsp));
                }else if (rsp != null && !TextUtils.isEmpty(rsp.msg)) {
                    ToastUtil.show(rsp.msg);
                } else {
                    ToastUtil.show("生成失败，请重试");
                }
            }
        };

        MaterialEditRequest request = new MaterialEditRequest(String.valueOf(materialItem.bi_id), formInfos, materialItem.server);
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        request.buildRequest(requestBuilder);
        // Timeouts of 30 seconds on all three are treated as the default, and the request then
        // goes through sendRequest. If any differs, for example a read timeout of 60, a client is
        // derived from the shared OkHttpClient with the request's timeouts, and the request is
        // tagged with hashCode() so onDestroy can cancel it.
        boolean usingDefaultTimeout = requestBuilder.connectTimeout == 30
                && requestBuilder.writeTimeout == 30
                && requestBuilder.readTimeout == 30;
        if (!usingDefaultTimeout) {
            requestCall = WupMaster.getOkHttpClient().newBuilder()
                    .connectTimeout(requestBuilder.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(requestBuilder.readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(requestBuilder.writeTimeout, TimeUnit.SECONDS).build();

            ProtoRequest.create(hashCode(), requestCall, request).execute(CachePolicy.ONLY_NET, callback);
        } else {
            sendRequest(callback, CachePolicy.ONLY_NET, request);
        }
    }

    @NonNull
    private H5Share getShareData(MaterialEditH5Rsp rsp) {
        return rsp.data;
    }

    /**
     * The MaterialItem goes in as a Serializable extra, matching the getSerializableExtra read in
     * initData.
     */
    public static void start(Context context, MaterialItem materialItem) {
        Intent intent = new Intent(context, MaterialEditH5Activity.class);
        intent.putExtra(K_EXT_MATERIAL, materialItem);
        context.startActivity(intent);
    }
}
