/*
 * Screen for composing a topic post: text of at most 200 characters, up to 9 selected images or
 * videos, and one chosen topic. initViews reads the launch extras, and initData fills the resource
 * grid, ending with an add-placeholder item, and loads the topic strip. The publish action runs a
 * chain of checks, then hands the text, resources and topic to SocialUtil's post task, whose
 * callbacks update the status layout and report the outcome. The posting flag is shared by
 * publish, grid taps and back handling, so a running post blocks new actions and back cancels it.
 */
package com.duowan.bi.biz.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.PostSelectedResAdapter;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.common.bean.VideoBean;
import com.duowan.bi.me.phoneverification.PhoneVerificationActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.BarListRequest;
import com.duowan.bi.utils.DialogUtil;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.social.MomentPostTask;
import com.duowan.bi.utils.social.ResourceUploadTask;
import com.duowan.bi.utils.social.SocialUtil;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.statuslayout.BiCommStatusLayout;
import com.duowan.bi.wup.ZB.BarInfo;
import com.duowan.bi.wup.ZB.BarListRsp;
import com.duowan.bi.wup.ZB.ContentItem;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ViewUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.TotalFileLengthSelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 发帖
 */
public class PostMomentActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private EditText inputEditText;
    private GridView resourceGrid;
    private BiCommStatusLayout statusLayout;
    private PostSelectedResAdapter selectedResAdapter;

    private HorizontalScrollView historyScrollView;
    private LinearLayout historyBarInfoLayout;
    private TextView moreBarInfoButton;
    private View barInfoLayout;

    /**
     * Topic the post goes to. It is set from the launch extra, a tapped chip or the topic
     * selector, and it is matched to chips by iBarId.
     */
    private BarInfo barInfo;
    /**
     * Recent topics shown as chips. The list is first read from cache, then reordered by
     * updateBarHistory and topped up from the server to five entries.
     */
    private BarListRsp barList;

    /**
     * Most recent post task. Callbacks compare against it, so only the current task changes the
     * status text or reports success. Back cancels it.
     */
    private ResourceUploadTask postTask;
    private int maxContentLength = 200;

    /**
     * True from the moment publishing starts until the post callback or a back press clears it.
     */
    private boolean posting = false;

    @Override
    public void bindListeners() {
        super.bindListeners();
        resourceGrid.setOnItemClickListener(this);
        selectedResAdapter.setOnItemDelListener(new PostSelectedResAdapter.OnItemDelListener() {
            @Override
            public void itemDel(int position) {
                // A placeholder is appended only when the last item is a real resource (mType not
                // 0). Removing one of nine resources therefore brings the add slot back, and a
                // list that already ends in a placeholder does not get a second one.
                selectedResAdapter.removeAt(position);

                if (selectedResAdapter.getItem(selectedResAdapter.getCount() - 1).mType != 0) {
                    selectedResAdapter.add(PostSelectedResourceBean.createAddItem());
                }
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length is measured on trimmed text, so on overflow the kept text also loses its
                // leading and trailing spaces. For example, 205 trimmed characters become the
                // first 200, the cursor moves to the end and a warning shows. setText fires this
                // watcher again, but the shortened text is within the limit, so it stops there.
                String text = editable.toString().trim();
                if (text.length() > maxContentLength) {
                    String afterText = text.substring(0, maxContentLength);
                    inputEditText.setText(afterText);
                    inputEditText.setSelection(afterText.length());
                    String tip = String.format("最多只能输入%d个字符哦～", maxContentLength);
                    ToastUtil.showWarning(tip);
                }
            }
        });
    }

    @Override
    public boolean initViews() {

        setContentView(R.layout.post_moment_activity);
        setRightText("发表");

        inputEditText = findViewById(R.id.input_et);
        TextView tipTextView = findViewById(R.id.tips_tv);
        resourceGrid = findViewById(R.id.selected_file_gv);
        statusLayout = findViewById(R.id.status_layout);
        moreBarInfoButton = findViewById(R.id.btn_more_barinfo);
        barInfoLayout = findViewById(R.id.barinfo_layout);
        historyBarInfoLayout = findViewById(R.id.history_barinfo_item_layout);
        historyScrollView = findViewById(R.id.history_barinfo_hsv);
        statusLayout.setIconResource(R.drawable.loading_zzz_anim, true);
        statusLayout.setLayoutClickable(true);

        // The grid height is the screen width minus 20dp. For example, a 1080px-wide screen at
        // density 3 gives 1080 − 60 = 1020px.
        int resHeight = ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(this, 20);
        LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) resourceGrid.getLayoutParams();
        rl.height = resHeight;
        resourceGrid.setLayoutParams(rl);

        // Both extras are written by the launch methods. Without them, barInfo stays null and
        // postFrom falls back to 0.
        barInfo = (BarInfo) getIntent().getSerializableExtra("ext_bar_info");
        postFrom = getIntent().getIntExtra("ext_post_from", 0);
        return true;
    }

    @Override
    public void initData() {
        selectedResAdapter = new PostSelectedResAdapter(this);
        resourceGrid.setAdapter(selectedResAdapter);

        // Resources passed in by launch come first, and the add placeholder is always appended
        // after them.
        ArrayList<PostSelectedResourceBean> postSelectedResourceBeans = (ArrayList<PostSelectedResourceBean>) getIntent().getSerializableExtra("ext_post_selected_resource_bean");
        if (postSelectedResourceBeans != null) {
            selectedResAdapter.appendAll(postSelectedResourceBeans);
        }
        selectedResAdapter.add(PostSelectedResourceBean.createAddItem());

        loadBarList();
    }

    @Override
    public void onRightTextClick() {

        // Each failing check shows a hint or opens the needed screen and returns without posting.
        // This first check makes repeated taps during a running post do nothing.
        if (posting) {
            return;
        }
        if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
            ToastUtil.showWarning("请检查网络～");
            return;
        }
        // A hidden topic strip means no list was available, so the list is reloaded instead of
        // posting.
        if (barInfoLayout.getVisibility() == View.GONE) {
            loadBarList();
            ToastUtil.showWarning("请选择对应的话题～");
            return;
        }
        if (barInfo == null) {
            // With no topic chosen, a tap on the more-topics button is simulated to lead the user
            // to topic selection.
            moreBarInfoButton.performClick();
            return;
        }
        if (selectedResAdapter.getUploadedResources().size() <= 0) {
            ToastUtil.showInfo("没图怎么聊天～");
            return;
        }
        if (!UserModel.isLogined()) {
            ImageViewerLauncher.launchLogin(this);
            return;
        }
        if (!UserModel.needBindPhone()) {
            PhoneVerificationActivity.launch(this);
            return;
        }

        ViewUtil.hideSoftInput(this, inputEditText);

        // The flag is set before the task starts, so grid taps and further publish taps are
        // ignored from here on and back cancels instead of leaving.
        posting = true;

        if (selectedResAdapter.getUploadedResources().size() > 0) {
            statusLayout.showMsg("正在上传资源～");
        } else {
            statusLayout.showMsg("正在发布动态～");
        }

        // The text is trimmed before sending, and postFrom is the value read from the launch
        // intent.
        postTask = SocialUtil.instance.postMoment(barInfo.iBarId, barInfo.sName, inputEditText.getText().toString().trim(), selectedResAdapter.getUploadedResources(), postFrom, new MomentPostTask.OnMomentPostListener() {
            @Override
            public void momentPost(boolean success, MomentPostTask task, int rspCode, String rspMsg,
                                   Hashtable<String, ContentItem> resourceList, Hashtable<String, PostSelectedResourceBean> failList) {
                // Results that arrive after the activity is destroyed are dropped, because the
                // handler touches its views.
                if (isDestroyed())
                    return;
                statusLayout.hide();
                posting = false;
                // Success counts only for the task still stored in postTask. It adds the topic to
                // the saved history and shows the notification tip dialog. Failure shows the
                // server message, or a default text when that message is empty.
                if (success && task.equals(postTask)) {
                    ToastUtil.showSuccess("发布动态成功！");

                    BarListRequest.addToHistory(barInfo);
                    showNotificationTipsDialog();

                } else {
                    ToastUtil.showWarning(TextUtils.isEmpty(rspMsg) ? "发布动态失败！" : rspMsg);
                }
            }

            @Override
            public void uploadComplete(long uniqueID, boolean success) {
                if (isDestroyed()) {
                    return;
                }
                // The status text changes only when the finished upload belongs to the current
                // task. The change is posted with runOnUiThread, so it runs on the UI thread
                // whatever thread delivers the callback.
                if (postTask != null && postTask.getTaskId() == uniqueID) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusLayout.setMsg("正在发布动态～");
                        }
                    });
                }
            }

            @Override
            public void resUploadProg(long taskId, String url, int prog) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the resource selector opened in onItemClick. The selector was seeded
            // with the current selections, so the result is the whole new selection. The
            // placeholder is appended only when fewer than 9 are chosen, matching the selector's
            // limit of 9.
            case 3889: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<LocalResource> resources = ResourceSelectorAPI.parseResult(resultCode, data);
                    if (resources != null && resources.size() > 0) {
                        ArrayList<PostSelectedResourceBean> selectedM = new ArrayList<>();
                        for (int idx = 0; idx < resources.size(); idx++) {
                            LocalResource resource = resources.get(idx);
                            selectedM.add(new PostSelectedResourceBean(resource));
                        }
                        if (selectedM.size() < 9) {
                            selectedM.add(PostSelectedResourceBean.createAddItem());
                        }
                        selectedResAdapter.addAll(selectedM, true);
                    }
                }
            }
            break;
            // Request code 0 is the one passed to MomentBarInfoSelectActivity.start. The picked
            // topic becomes current and moves to the front of the history, and the strip is
            // redrawn with scrolling.
            case 0: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    BarInfo barInfo = (BarInfo) data.getSerializableExtra("barinfo");
                    if (barInfo != null) {
                        this.barInfo = barInfo;
                        updateBarHistory(barInfo);
                        renderBarList(this.barList, true);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public int getPageId() {
        return 2;
    }

    @Override
    public void onBackPressed() {
        // While posting, back cancels the current task and keeps the screen open instead of
        // leaving.
        if (posting) {
            if (postTask != null) {
                postTask.cancel();
            }
            statusLayout.hide();
            ToastUtil.showInfo("已取消");
            posting = false;
        } else {
            // confirmDiscardUnsent returns true when it has shown a dialog, and in that case
            // leaving is left to that dialog.
            if (!confirmDiscardUnsent()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns true and shows a confirm dialog when there is non-blank text or any selected
     * resource. Button index 0 ("离开") finishes the activity, and any other choice keeps editing.
     * Returns false when nothing would be lost.
     */
    private boolean confirmDiscardUnsent() {
        String inputText = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(inputText) && !inputText.trim().equals("") || selectedResAdapter.getUploadedResources().size() > 0) {
            DialogUtil.showConfirmDialog(this, null, "还有内容没有发布，确定要离开吗？", "离开", "继续编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        finish();
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void onBackClicked() {
        // The title-bar back button goes through the same discard check as the system back key.
        if (!confirmDiscardUnsent()) {
            super.onBackClicked();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_barinfo:
                StatisticsUtil2.onEvent("MomentPostMoreBarBtnClick");
                // Request code 0 is the one handled in onActivityResult.
                MomentBarInfoSelectActivity.start(this, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps are ignored while a post is running.
        if (posting) {
            return;
        }
        PostSelectedResourceBean selected = selectedResAdapter.getItem(position);
        //点击添加选择图片
        if (selected.mType == 0) {
            // The selector opens only when requestStoragePermission returns true. Otherwise
            // onRequestPermissionsResult shows the denied dialog if the permission is still
            // missing. The filter caps the total size of the selected files at 50 * 1024 * 1024 =
            // 52,428,800 bytes.
            if (PermissionUtils.requestStoragePermission(this, 10087)) {
                // 选择照片
                ResourceSelectorAPI.with(this)
                        .loader(ImageSelectorLoader.class)
                        .sourceType(3)
                        .multiSelect(true)
                        .maxSelectCount(9)
                        .selectedResources(toLocalResources(selectedResAdapter.getUploadedResources()))
                        .filters(new SelectableFilter[]{
                                new TotalFileLengthSelectableFilter(50 * 1024 * 1024)
                        })
                        .start();
            }
        } else {//查看大图
            // The viewer list is built from all resources, and video items (mType 2) also carry a
            // VideoBean with the same path. The tapped grid position serves as the start index,
            // which lines up because the placeholder is always placed after the resources.
            ArrayList<ImageBean> imageBeans = new ArrayList<>();
            ArrayList<PostSelectedResourceBean> uploadedResources = selectedResAdapter.getUploadedResources();
            for (int i = 0; i < uploadedResources.size(); i++) {
                PostSelectedResourceBean item = uploadedResources.get(i);
                ImageBean imageBean = new ImageBean();
                imageBean.setPath(item.mPath);
                if (item.mType == 2) {
                    imageBean.setVideo(new VideoBean(null, item.mPath));
                }
                imageBeans.add(imageBean);
            }
            ImageViewerActivity.LaunchOption launchOption = new ImageViewerActivity.LaunchOption();
            launchOption.showBottomOperateBtn = false;
            ImageViewerLauncher.launchImageViewer(this, imageBeans, position, getPageId(), launchOption);
        }
    }

    /**
     * Converts resources back into LocalResource for seeding the selector. mType 1 and 2 map to
     * the same type values, and any other mType leaves type at its default.
     */
    private ArrayList<LocalResource> toLocalResources(ArrayList<PostSelectedResourceBean> selectedResourceBeans) {
        ArrayList<LocalResource> localResources = new ArrayList<>();
        for (int i = 0; i < selectedResourceBeans.size(); i++) {
            LocalResource localResource = new LocalResource();
            localResource.path = selectedResourceBeans.get(i).mPath;
            switch (selectedResourceBeans.get(i).mType) {
                case 1:
                    localResource.type = 1;
                    break;
                case 2:
                    localResource.type = 2;
                    break;
            }
            localResources.add(localResource);
        }
        return localResources;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The write-storage permission is checked whatever the request code, and the denied dialog
        // shows whenever it is still missing.
        if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            DialogUtil.showPermissionDeniedDialog(this);
        }
    }

    /**
     * On a chip tap, the tag set in createBarItemView becomes the current topic. All chips are
     * deselected first, so only the tapped one stays selected.
     */
    View.OnClickListener barItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            barInfo = (BarInfo) v.getTag();
            for (int i = 0; i < historyBarInfoLayout.getChildCount(); i++) {
                View child = historyBarInfoLayout.getChildAt(i);
                child.setSelected(false);
            }
            v.setSelected(true);
            StatisticsUtil2.onEvent("MomentPostBarItemClick");

        }
    };

    private void showNotificationTipsDialog() {
        DialogUtil.showNotificationTips(this, getString(R.string.notification_tips_when_comment), true);
    }

    /**
     * Reads the cached list, puts a topic given at launch first, and draws the strip. When fewer
     * than five topics are known, it fetches the server list and appends entries not already
     * present (checked with containsBar) until there are five, then redraws.
     */
    private void loadBarList() {
        barList = BarListRequest.loadCachedBarList();
        //近5次选择+默认一个
        if (barInfo != null) {
            updateBarHistory(barInfo);
        }
        renderBarList(barList, false);

        if (barList == null || barList.vBarInfo == null || barList.vBarInfo.size() < 5) {
            BarListRequest.fetch(0, new ProtoCallback() {

                @Override
                public void onResponse(WupResponse response) {
                    BarListRsp rspBody = response.getResponse(BarListRequest.class);
                    if (response.getResultCode(BarListRequest.class) == 0 && rspBody != null && rspBody.vBarInfo != null) {
                        for (int i = 0; i < rspBody.vBarInfo.size(); i++) {
                            if (barList.vBarInfo.size() >= 5) {
                                break;
                            }

                            if (!BarListRequest.containsBar(barList.vBarInfo, rspBody.vBarInfo.get(i))) {
                                barList.vBarInfo.add(rspBody.vBarInfo.get(i));
                            }
                        }

                        renderBarList(barList, false);
                    }
                }
            });
        }
    }

    /**
     * Keeps a move-to-front list capped at five. From [A,B,C,D,E], picking F drops E and gives
     * [F,A,B,C,D]. Picking C takes it out of its slot and gives [C,A,B,D,E].
     */
    private void updateBarHistory(BarInfo barInfo) {
        boolean exsit = false;
        for (int i = 0; i < barList.vBarInfo.size(); i++) {
            if (barList.vBarInfo.get(i).iBarId == barInfo.iBarId) {
                barList.vBarInfo.remove(i);
                exsit = true;
                break;
            }
        }

        if (!exsit && barList.vBarInfo.size() >= 5) {
            barList.vBarInfo.remove(barList.vBarInfo.size() - 1);
        }

        barList.vBarInfo.add(0, barInfo);
    }

    /**
     * Rebuilds every chip from scratch on each call: 30dp high with an 8dp right margin, marking
     * the chip whose iBarId matches the current topic. A null list or null topic vector hides the
     * strip, and onRightTextClick treats that as a signal to reload.
     */
    private void renderBarList(BarListRsp barList, boolean scrollBar) {
        if (barList != null && barList.vBarInfo != null) {
            this.barInfoLayout.setVisibility(View.VISIBLE);
            historyBarInfoLayout.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(this, 30));
            params.rightMargin = ScreenUtil.dip2px(this, 8);

            for (int i = 0; i < barList.vBarInfo.size(); i++) {
                BarInfo item = barList.vBarInfo.get(i);
                TextView barItemView = createBarItemView(item);

                barItemView.setOnClickListener(barItemClickListener);

                historyBarInfoLayout.addView(barItemView, params);

                if (this.barInfo != null && this.barInfo.iBarId == item.iBarId) {
                    barItemView.setSelected(true);
                }

            }

            // scrollBar is true only when a topic has just come back from the selector.
            if (scrollBar) {
                historyScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        } else {
            barInfoLayout.setVisibility(View.GONE);
        }
    }

    private TextView createBarItemView(BarInfo barInfo) {
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.history_barinfo_item_layout, null);
        tv.setText(barInfo.sName);
        tv.setTag(barInfo);
        return tv;
    }

    /**
     * Source value passed through to postMoment, set from the "ext_post_from" extra in initViews.
     */
    private int postFrom = 0;


    /**
     * 带已选资源启动发帖页
     */
    public static void launch(Context mContext, BarInfo barInfo, ArrayList<PostSelectedResourceBean> selectedResourceBean, int postFrom) {
        // These extra keys must match the ones read in initViews and initData. The resource list
        // lets the page open with resources already chosen.
        Intent intent = new Intent(mContext, PostMomentActivity.class);
        intent.putExtra("ext_bar_info", barInfo);
        intent.putExtra("ext_post_from", postFrom);
        intent.putExtra("ext_post_selected_resource_bean", selectedResourceBean);
        mContext.startActivity(intent);
    }

    public static void launch(Context mContext, BarInfo barInfo, int postFrom) {
        Intent intent = new Intent(mContext, PostMomentActivity.class);
        intent.putExtra("ext_bar_info", barInfo);
        intent.putExtra("ext_post_from", postFrom);
        mContext.startActivity(intent);
    }

    public static void launch(Context mContext, int postFrom) {
        // Opens the page with no preset topic, so the user has to pick one before posting.
        launch(mContext, null, postFrom);
    }

}
