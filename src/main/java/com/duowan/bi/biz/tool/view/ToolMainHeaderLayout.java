/*
 * Builds the tool home header: a row of function buttons, a banner, and a horizontal category list
 * filled from the main page request. Category exposure reporting is switched through the adapter.
 * Scroll state changes turn it on, setAdapterScrolling turns it off, and attaching or
 * resetCategoryAdapter reports the visible categories. The Davinci button goes through a storage
 * permission check and then a model-load check before the editor starts. A bubble ViewModel scoped
 * to the hosting activity drives the new-tag visibility. A successful response fills the banner
 * and the list and makes the layout visible.
 */
package com.duowan.bi.biz.tool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.utils.AppContextHolder;
import com.bi.basesdk.util.ClickUtil;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.tool.DouTuClipFaceEditGuideActivity;
import com.duowan.bi.biz.tool.MagicPicVenusChecker;
import com.duowan.bi.biz.tool.adapter.ToolMainCategoryAdapter;
import com.duowan.bi.biz.tool.davinci.DaVinciDialogFactory;
import com.duowan.bi.biz.tool.davinci.DavinciImagePicker;
import com.duowan.bi.biz.tool.davinci.VenusSegmentProvider;
import com.duowan.bi.doutu.DoutuOnekeyMakeActivity;
import com.duowan.bi.entity.MainCategory;
import com.duowan.bi.entity.MainRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.MainPageRequest;
import com.duowan.bi.statistics.DavinciStatistic;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.tool.DaVinciEditResultActivity;
import com.duowan.bi.tool.view.ToolBannerLayout;
import com.duowan.bi.tool.viewmodel.DavinciBubbleStateViewModel;
import com.duowan.bi.utils.ApkDownloadUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.ActivityUtil;
import com.dralavo.commonutil.util.EnvUtil;
import com.dralavo.commonutil.util.ToastUtil;
import com.dralavo.davinci.DavinciFacade;
import com.dralavo.davinci.DavinciOption;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import tv.athena.klog.api.KLog;

public class ToolMainHeaderLayout extends LinearLayout implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

  private  ToolMainCategoryAdapter categoryAdapter;

  // 界面
  private RecyclerView categoryRecyclerView;
  private ToolBannerLayout bannerLayout;
  private View davinciNewTag;

  private View.OnClickListener flowImageClickListener;
  /**
   * Scoped to the hosting FragmentActivity through ViewModelProviders, so every user of this
   * ViewModel in that activity shares one instance.
   */
  private DavinciBubbleStateViewModel bubbleStateViewModel;

  /**
   * 上一次的状态是否是Scrolling状态
   */
  private boolean scrolling = false;

  public ToolMainHeaderLayout(Context context) {
    // Chains to the two-argument constructor with no attributes.
    this(context, null);
  }

  public ToolMainHeaderLayout(final Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflation must come before initViews so the findViewById lookups there resolve.
    inflate(context, R.layout.tool_main_header_layout, this);
    initViews();

    // 设置表情分类
    categoryAdapter = new ToolMainCategoryAdapter(getContext());
    categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    categoryRecyclerView.setAdapter(categoryAdapter);
    categoryAdapter.bindToRecyclerView(categoryRecyclerView);
    categoryAdapter.setOnItemClickListener(this);
    //大icon气泡
    bubbleStateViewModel =  ViewModelProviders.of((FragmentActivity) context).get(DavinciBubbleStateViewModel.class);
    // The observed value goes straight to setVisibility, so the LiveData carries View visibility
    // constants such as VISIBLE or GONE.
    bubbleStateViewModel.getBubbleState().observe((FragmentActivity) context,state -> davinciNewTag.setVisibility(state));
    // Starts the load; the result reaches davinciNewTag through the observer above.
    bubbleStateViewModel.loadBubbleState();
  }

  public boolean isScrolling() {
    return scrolling;
  }

  /**
   * Turns exposure reporting off; the next scroll state change in scrollListener turns it back on.
   */
  public void setAdapterScrolling() {
    if (categoryAdapter != null) {
      categoryAdapter.setReportExposure(false);
    }
  }

  /**
   * Only asks the adapter to report its currently visible categories; nothing is reset here.
   */
  public void resetCategoryAdapter() {
    if (categoryAdapter != null) {
      categoryAdapter.reportVisibleItems();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Added on attach and removed on detach, so a detached header gets no scroll callbacks and a
    // re-attach does not register the listener twice.
    if (categoryRecyclerView != null) categoryRecyclerView.addOnScrollListener(scrollListener);
    if (categoryAdapter != null) categoryAdapter.reportVisibleItems();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    if (categoryRecyclerView != null) categoryRecyclerView.removeOnScrollListener(scrollListener);
  }

  /**
   * Any state change, a return to idle included, sets reportExposure back to true.
   */
  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
      // Dragging and settling both count as scrolling; only IDLE clears the flag.
      if (newState != RecyclerView.SCROLL_STATE_IDLE) {
        scrolling = true;
      } else {
        scrolling = false;
      }

      // categoryAdapter is assigned in the constructor, before the listener can be attached, so it
      // is non-null here.
      categoryAdapter.setReportExposure(true);
    }
  };

  public void loadCategoryData() {
    getCategoryData();
  }

  /**
   * Returns the result of ensureModelsLoaded, which onClick ignores; the editor is launched only
   * from onSuccess.
   */
  private boolean runVenusCheck() {
    String[] modelNames = new String[] {
            "segment",
            "head",
    };
    Activity activity = ActivityUtil.getActivity(getContext());
    MagicPicVenusChecker checker =
            new MagicPicVenusChecker(activity, modelNames);
    return checker.ensureModelsLoaded(new MagicPicVenusChecker.VenusPrepareListener() {
      @Override
      public void onSuccess() {
        launchDavinci();
      }

      @Override
      public void onFail(String msg) {
        // On failure the message is shown to the user and logged, and the editor is not opened.
        ToastUtil.show(msg);
        KLog.info("ToolMainHeader",msg);
      }
    });
  }

  private void initViews() {
    categoryRecyclerView = findViewById(R.id.material_category_rv);
    bannerLayout = findViewById(R.id.banner_layout);
    davinciNewTag = findViewById(R.id.davinci_new_tag);
    float density = getContext().getResources().getDisplayMetrics().density;
    // 5dp turned into pixels with the screen density, e.g. 15px at density 3.0.
    bannerLayout.setCornerRadius(5 * density);

    // 顶部功能按钮区
    ImageSelectorUtil.displayImage((SimpleDraweeView) findViewById(R.id.tool_func_flow_image), "asset://com.duowan.bi/" + "flow_image.webp");

    ImageView imageView = findViewById(R.id.tool_func_davinci_edit);
    Glide.with(this).load(R.drawable.tool_main_icon_davinci).into(imageView);

    // All four buttons share onClick, which switches on the view id.
    findViewById(R.id.tool_func_flow_image).setOnClickListener(this);
    findViewById(R.id.tool_func_modify_img).setOnClickListener(this);
    findViewById(R.id.tool_func_davinci_edit).setOnClickListener(this);
    findViewById(R.id.tool_func_onekey).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tool_func_flow_image:
        // The host supplies the flow-image action through setOnFlowImageClickListener; without
        // one, only the event is reported.
        if (flowImageClickListener != null) {
          flowImageClickListener.onClick(v);
        }
        StatisticsUtil2.reportEvent(getContext(), "toolMainTopFuncClick", "动态美图");
        break;
      case R.id.tool_func_modify_img: // 改图
        DouTuClipFaceEditGuideActivity.start(getContext());
        StatisticsUtil2.reportEvent(getContext(), "toolMainTopFuncClick", "改图");
        break;
      case R.id.tool_func_davinci_edit: // 达芬奇编辑
        // Casts the context to Activity. When this returns false, the model check and the click
        // event are both skipped, so the Davinci flow only starts on a later tap.
        if (PermissionUtils.requestStoragePermission((Activity) getContext(), 2021)) {
          // venus检查
          runVenusCheck();
          StatisticsUtil2.reportEvent(getContext(), "toolMainTopFuncClick", "一键抠像");
        }
        break;
      case R.id.tool_func_onekey:
        // 一键配图
        DoutuOnekeyMakeActivity.start(getContext());
        StatisticsUtil2.reportEvent(getContext(), "toolMainTopFuncClick", "一键配图");
        break;
      default:
        break;
    }
  }

  public void setOnFlowImageClickListener(View.OnClickListener listener) {
    this.flowImageClickListener = listener;
  }

  private void launchDavinci() {
    // The segment provider, statistic, picker and dialog factory are passed to the Davinci library
    // as classes, not instances.
    DavinciOption option = new DavinciOption();
    option.setSegmentClass(VenusSegmentProvider.class);
    option.setStatisticClass(DavinciStatistic.class);
    option.setImagePicker(DavinciImagePicker.class);
    option.setIntent(new Intent(getContext(), DaVinciEditResultActivity.class));
    option.setDialogFactory(DaVinciDialogFactory.class);
    option.setDebug(EnvUtil.isDebug());
    DavinciFacade.start(getContext(), option);
    // The new tag is cleared only while it is shown, and that entrance click is recorded through
    // the ViewModel.
    if( davinciNewTag.getVisibility() == View.VISIBLE ) {
      bubbleStateViewModel.recordEntranceClick();
      davinciNewTag.setVisibility(View.GONE);
    }
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // Rapid repeated taps are ignored.
    if (ClickUtil.isFastClick()) {
      return;
    }
    MainCategory category = categoryAdapter.getItem(position);
    if (category != null) {
      // 跳转图片或app列表
      if (category.action == 2) {
        ApkDownloadUtils.downloadOrLaunchWithAction(getContext(), category.url, category.app_name, category.app_package, category.class_name);
      } else {
        ImageViewerLauncher.launch(getContext(), category.url);
      }
      StatisticsUtil.reportEvent("toolMainMaterialCategoryClick", category.name);
      reportCategoryClick(category, position);
    }
  }

  private void reportCategoryClick(MainCategory category, int index) {
    Property property = new Property();
    property.putString("key1", category.name);
    // 1-based index, so the first category is reported as 1.
    property.putString("key2", String.valueOf(index+1));
    HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "13201", "0001", property);
  }

  private void getCategoryData() {
    // The view's hashCode tags the request.
    int reqHashCode = hashCode();
    MainPageRequest mainRequest = new MainPageRequest(1);
    ProtoRequest.create(reqHashCode, mainRequest).execute(CachePolicy.CACHE_NET, new ProtoCallback2() {
      @Override
      public void onResponse(ProtoResponse response) {
        // 表情主数据
        MainRsp mainRsp = response.getResponse(MainPageRequest.class);
        // dataFrom is handed to the adapter together with the new list.
        DataFrom dataFrom = response.dataFrom;
        // A negative resultCode or a missing body leaves the banner, the list and the visibility
        // unchanged.
        if (response.resultCode >= 0 && mainRsp != null) {
          bannerLayout.setBanners(mainRsp.banner, 0);
          categoryAdapter.setDataFrom(dataFrom);
          categoryAdapter.setNewData(mainRsp.category);
          setVisibility(VISIBLE);
        }
      }
    });
  }
}
