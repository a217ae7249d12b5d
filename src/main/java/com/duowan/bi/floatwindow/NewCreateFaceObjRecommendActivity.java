/*
 * Shows a preview page of recommended face categories for a face detection result passed in
 * through launch, in one of three states: content, network error or empty. initData reads the
 * extras, sets labels by source and calls loadRecommendFaces, whose callback fills detailContainer
 * through showCategories and picks the state view. The colour-mode link flips the shared
 * FaceObjImg style and rebuilds the rows from the cached categories. Leaving through the button or
 * back posts AddFaceEvent on EventBus, which this activity also receives while registered between
 * bindListeners and onDestroy.
 */
package com.duowan.bi.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.FaceModeEvent;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.ManageMyFaceObjListRsp;
import com.duowan.bi.floatwindow.view.NewCreateFaceObjDetailSetLayout;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.NewRecommendFaceListRequest;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.BiContentEmptyRefreshView;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewCreateFaceObjRecommendActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView faceImage;
    private LinearLayout detailContainer;
    private TextView backToFloatButton;
    private TextView guideText;
    private ManageMyFaceObjListRsp detectResult;
    private List<FaceCategoryListDataBean> categories;
    private String fromSource;
    private View contentView;
    private BiContentErrorRefreshView errorView;
    private BiContentEmptyRefreshView emptyView;
    private TextView colorModeSwitch;

    /**
     * Any result code at or above SUCCESS counts as success. A null list then shows the empty
     * view, while a non-null empty list shows the content view with no rows. Network unavailable
     * gives a toast plus the retryable error view, and every other failure shows the empty view.
     */
    private void loadRecommendFaces() {
        showLoading();
        NewRecommendFaceListRequest.load(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                dismissLoading();
                if (response.resultCode >= ResponseCode2.SUCCESS) {
                    final ArrayList<FaceCategoryListDataBean> dataList = response.getResponse(NewRecommendFaceListRequest.class);
                    if (dataList != null) {
                        showCategories(dataList);
                        showContent();
                    } else {
                        showEmptyView();
                    }
                } else if (response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.show(R.string.net_null);
                    showErrorView();
                } else {
                    showEmptyView();
                }
            }
        });

    }

    /**
     * Both sources log the same statistics event and differ only in its label: FloatWin for
     * "from_fw", App otherwise.
     */
    private void finishAndNotify() {
        finish();
        EventBus.getDefault().post(new AddFaceEvent());
        if ("from_fw".equals(fromSource)) {
            StatisticsUtil2.onEvent(this, "ContactGuidePreFacePageKbBackBtnClick", "FloatWin");
        } else {
            StatisticsUtil2.onEvent(this, "ContactGuidePreFacePageKbBackBtnClick", "App");
        }
    }

    /**
     * Each of these three helpers leaves exactly one of the content, error and empty views
     * visible.
     */
    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        if (v == backToFloatButton) {
            finishAndNotify();
        } else if (v == errorView || v == emptyView) {
            loadRecommendFaces();
        } else if (v == colorModeSwitch) {
            // The style toggles between 1 and 0 and is broadcast as a FaceModeEvent. The rows are
            // then rebuilt from the cached categories so they render in the new style; before the
            // first successful load the cache is null and showCategories does nothing.
            if (FaceObjImg.getFaceStyle() == 1) {
                colorModeSwitch.setText(Html.fromHtml("<u>使用彩色模式</u>"));
                FaceObjImg.setFaceStyle(0);
            } else {
                colorModeSwitch.setText(Html.fromHtml("<u>使用黑白模式</u>"));
                FaceObjImg.setFaceStyle(1);
            }
            EventBus.getDefault().post(new FaceModeEvent(FaceObjImg.getFaceStyle()));
            showCategories(categories);
        }
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
        finishAndNotify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in bindListeners, so events stop arriving once the page is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void bindListeners() {
        backToFloatButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        colorModeSwitch.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.new_create_face_obj_recommend_activity);
        faceImage = (SimpleDraweeView) findViewById(R.id.face_obj_img);
        detailContainer = (LinearLayout) findViewById(R.id.face_obj_detail_set_ll);
        guideText = (TextView) findViewById(R.id.recommend_guide_text);
        backToFloatButton = (TextView) findViewById(R.id.back_to_float_win);
        contentView = findViewById(R.id.content_ll);
        errorView = (BiContentErrorRefreshView) findViewById(R.id.net_error_layout);
        emptyView = (BiContentEmptyRefreshView) findViewById(R.id.content_empty_layout);
        colorModeSwitch = (TextView) findViewById(R.id.face_color_mode_switch);
        if (FaceObjImg.getFaceStyle() == 1) {
            colorModeSwitch.setText(Html.fromHtml("<u>使用黑白模式</u>"));
        } else {
            colorModeSwitch.setText(Html.fromHtml("<u>使用彩色模式</u>"));
        }
        return true;
    }

    @Override
    public void initData() {
        setTitleText("效果预览");
        hideBackButton();
        Intent intent = getIntent();
        // detectResult is dereferenced right below, so launch must be given a non-null response.
        detectResult = (ManageMyFaceObjListRsp) intent.getSerializableExtra("ext_detect_result");
        fromSource = intent.getStringExtra("ext_from");
        String faceImgSrcPath = intent.getStringExtra("ext_face_img_src_path"); //本机图片原文件地址
        ImageSelectorUtil.displayImage(faceImage, detectResult.imgUrl);
        // "from_fw" must match the value checked in finishAndNotify; any other source gets the in-app
        // labels.
        if ("from_fw".equals(fromSource)) {
            backToFloatButton.setText("返回悬浮球发表情");
            guideText.setVisibility(View.VISIBLE);
        } else {
            backToFloatButton.setText("完成");
            guideText.setVisibility(View.GONE);
        }
        loadRecommendFaces();
    }


    /**
     * The extra keys here must match those read in initData. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context, such as a service, start this page.
     */
    public static void launch(Context context, ManageMyFaceObjListRsp rsp, String faceImgLocSrcPath, String from) {//源图文件地址
        Intent intent = new Intent(context, NewCreateFaceObjRecommendActivity.class);
        intent.putExtra("ext_from", from);
        intent.putExtra("ext_detect_result", rsp);
        intent.putExtra("ext_face_img_src_path", faceImgLocSrcPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Groups items three per row. For example, 7 items give rows [0,3) and [3,6) from the loop,
     * then the remainder check adds [6,7). A null list leaves both the current rows and the cached
     * categories untouched.
     */
    private void showCategories(List<FaceCategoryListDataBean> dataList) {
        if (dataList != null) {
            categories = dataList;
            detailContainer.removeAllViews();
            // Integer division counts only full rows of three; the leftover one or two items are
            // handled after the loop.
            for (int i = 0; i < dataList.size() / 3; i++) {
                NewCreateFaceObjDetailSetLayout twoColView = new NewCreateFaceObjDetailSetLayout(this);
                twoColView.bindItems(dataList.subList(i * 3, (i + 1) * 3), detectResult, FaceObjImg.getFaceStyle());
                detailContainer.addView(twoColView);
            }
            if (dataList.size() % 3 != 0) {
                NewCreateFaceObjDetailSetLayout twoColView = new NewCreateFaceObjDetailSetLayout(this);
                // Starts where the full rows end and spans size % 3 items, for example 3*2 to 6+1
                // when there are 7 items.
                twoColView.bindItems(dataList.subList(3 * (dataList.size() / 3), (dataList.size() / 3) * 3 + (dataList.size() % 3)), detectResult, FaceObjImg.getFaceStyle());
                detailContainer.addView(twoColView);
            }
        }
    }

    /**
     * Finishes on any AddFaceEvent, including the one finishAndNotify posts, so an event posted
     * from another page also closes this one.
     */
    @Subscribe
    public void onEventMainThread(AddFaceEvent event) {
        finish();
    }
}
