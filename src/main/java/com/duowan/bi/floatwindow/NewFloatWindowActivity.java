package com.duowan.bi.floatwindow;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DoutuHelper;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FwMaterialItem;
import com.duowan.bi.floatwindow.view.FloatWinDoutuPreviewLayout;
import com.duowan.bi.floatwindow.view.FloatWinShareLayout;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.FileUriHelper;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The float window panel, opened from the mini ball over QQ or WeChat: tabs (recommended
 * packages, the user's own, face mixing, name mixing) over a page, and pages opened from them (the
 * emoji keyboard, search, one-key making, a new name, a package's pictures). Picking a picture
 * sends it to the app the ball floated over (or, elsewhere, lets the user choose QQ or WeChat) and
 * closes the panel; the pages open are kept, so the panel opens again where it was left (the
 * pages are then built with their "resume" flag and restore their last state).
 *
 * Pages talk to the panel through FloatWindowBaseFragment: showMessage("frag_…") opens a page
 * (other messages are shown to the user), refreshState goes back a page, refresh and update ask
 * the panel to apply its state to the page again.
 */
public class NewFloatWindowActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_APP_TYPE = "ext_app_type";
    private static final int REQUEST_STORAGE = 3101;

    /** The soft keyboard is up: pages show their input only. */
    public static final int MODE_INPUT = 1;
    /** The page is fully shown; long presses preview pictures. */
    public static final int MODE_NORMAL = 2;
    /** Something covers the page (face picker, settings, share choice). */
    public static final int MODE_COVERED = 3;

    private static final int PAGE_MAIN = 0;
    private static final int PAGE_MINE = 1;
    private static final int PAGE_FACE = 2;
    private static final int PAGE_NAME = 3;
    private static final int PAGE_EMOJI_KEYBOARD = 10;
    private static final int PAGE_SEARCH = 11;
    private static final int PAGE_MAKE = 12;
    private static final int PAGE_CREATE_NAME = 13;
    private static final int PAGE_PKG_DETAIL = 14;

    /** The pages open when the panel was last closed, the tab first. */
    private static final ArrayList<Integer> savedPages = new ArrayList<>();
    private static boolean panelShowing;

    private View outsideArea;
    private View panel;
    private FrameLayout fragmentContainer;
    private TextView[] tabViews;
    private View closeButton;
    private RelativeLayout previewContainer;
    private FloatWinDoutuPreviewLayout previewLayout;
    private FloatWinShareLayout shareLayout;
    private TextView messageView;

    private final ArrayList<Integer> pages = new ArrayList<>();
    private FloatWindowBaseFragment currentFragment;
    private int targetApp = FloatWindowManager.APP_OTHER;
    private boolean keyboardShown;
    private boolean faceSelectShowing;
    private boolean pendingReload;
    private int panelContentHeight;
    private final Map<String, List<View>> previewViews = new HashMap<>();
    private final Map<View, RecyclerView.OnItemTouchListener> previewTouchListeners = new HashMap<>();

    private final Runnable hideMessageRunnable = new Runnable() {
        @Override
        public void run() {
            messageView.setVisibility(View.GONE);
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int covered = root.getRootView().getHeight() - visible.bottom;
            boolean shown = covered > ScreenUtil.dip2px(NewFloatWindowActivity.this, 150);
            if (shown != keyboardShown) {
                keyboardShown = shown;
                applyModeToPage();
            }
        }
    };

    /**
     * Opens the panel over an app.
     *
     * @param appType the app the pictures go to: FloatWindowManager.APP_WX, APP_QQ, or APP_OTHER
     *                (the user chooses)
     */
    public static void start(Context context, int appType) {
        Intent intent = new Intent(context, NewFloatWindowActivity.class);
        intent.putExtra(EXTRA_APP_TYPE, appType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Whether the panel is in front (the mini ball hides meanwhile). */
    public static boolean isPanelShowing() {
        return panelShowing;
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    protected boolean isImmersionEnabled(ImmersionBar immersionBar) {
        return false;
    }

    @Override
    public boolean initViews() {
        setContentLayout(R.layout.new_float_window_activity, false);
        outsideArea = findViewById(R.id.fw_outside_area);
        panel = findViewById(R.id.fw_panel);
        fragmentContainer = findViewById(R.id.fw_fragment_container);
        tabViews = new TextView[]{
                findViewById(R.id.fw_tab_main),
                findViewById(R.id.fw_tab_mine),
                findViewById(R.id.fw_tab_face),
                findViewById(R.id.fw_tab_name)};
        closeButton = findViewById(R.id.fw_btn_close);
        previewContainer = findViewById(R.id.fw_preview_container);
        previewLayout = findViewById(R.id.fw_preview_layout);
        shareLayout = findViewById(R.id.fw_share_layout);
        messageView = findViewById(R.id.fw_message_tv);
        panelContentHeight = fragmentContainer.getLayoutParams().height;
        return true;
    }

    @Override
    public void initData() {
        targetApp = getIntent().getIntExtra(EXTRA_APP_TYPE, FloatWindowManager.APP_OTHER);
        if (savedPages.isEmpty()) {
            pages.add(PAGE_MAIN);
            showTopPage(false);
        } else {
            pages.addAll(savedPages);
            showTopPage(true);
            pendingReload = true;
        }
    }

    @Override
    public void bindListeners() {
        outsideArea.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        targetApp = intent.getIntExtra(EXTRA_APP_TYPE, targetApp);
        pendingReload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        panelShowing = true;
        FloatWinMiniBallManager.instance.hideMiniBall(this);
        // The panel came back: the page is told once its view is built.
        panel.post(new Runnable() {
            @Override
            public void run() {
                if (pendingReload && currentFragment != null && currentFragment.getView() != null) {
                    pendingReload = false;
                    currentFragment.onReload();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        panelShowing = false;
        hidePreview();
        savedPages.clear();
        savedPages.addAll(pages);
    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        messageView.removeCallbacks(hideMessageRunnable);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_enter_anim_push_up, R.anim.activity_exit_anim_push_down);
    }

    @Override
    public void onBackPressed() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
            return;
        }
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        if (pages.size() > 1) {
            refreshState();
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == outsideArea || v == closeButton) {
            finish();
            return;
        }
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                switchTab(i);
                return;
            }
        }
    }

    // ---- pages ----

    private void switchTab(int tab) {
        if (pages.size() == 1 && pages.get(0) == tab) {
            return;
        }
        clearSubPageState();
        pages.clear();
        pages.add(tab);
        showTopPage(false);
        StatisticsUtil2.onEvent("FWTabClick", tabViews[tab].getText().toString());
    }

    /** Leaving the sub pages for good: they forget what they showed. */
    private void clearSubPageState() {
        if (currentFragment != null && pages.size() > 1) {
            currentFragment.refreshContent();
        }
    }

    private void pushPage(int page) {
        if (pages.get(pages.size() - 1) == page) {
            return;
        }
        pages.add(page);
        showTopPage(false);
    }

    private FloatWindowBaseFragment createPage(int page, boolean resume) {
        switch (page) {
            case PAGE_MINE:
                return FloatWinMyEmojiFragment.createFragment();
            case PAGE_FACE:
                return FloatWinFaceMixFragment.newInstance(resume);
            case PAGE_NAME:
                return FloatWinNameMixFragment.createWithResume(resume);
            case PAGE_EMOJI_KEYBOARD:
                return FloatWinEmojiKeyboardFragment.newInstance(resume);
            case PAGE_SEARCH:
                return FloatWindowSearchFragment.newInstance(resume);
            case PAGE_MAKE:
                return FloatWindowOnekeyMakeFragment.newInstance(resume);
            case PAGE_CREATE_NAME:
                return FloatWinCreateNameFragment.newInstance(resume);
            case PAGE_PKG_DETAIL:
                return FloatWinEmoticonPkgDetailFragment.newResumeInstance(true);
            case PAGE_MAIN:
            default:
                return FloatWinMainFragment.newInstance();
        }
    }

    /**
     * Shows the page on top of the stack, built anew.
     *
     * @param resume whether the page comes back (it restores its last state) rather than opens
     */
    private void showTopPage(boolean resume) {
        showPage(createPage(pages.get(pages.size() - 1), resume));
    }

    private void showPage(FloatWindowBaseFragment fragment) {
        hidePreview();
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fw_fragment_container, fragment)
                .commitAllowingStateLoss();
        update();
    }

    /**
     * Opens the pictures of a package.
     *
     * @param from         where it was opened from: 0 the recommended page, 1 the user's own, 2 the
     *                     emoji keyboard
     * @param backToOpener whether back returns to the page it was opened from (the emoji
     *                     keyboard); otherwise back returns to the tab
     */
    public void openEmoticonPkg(FloatWinEmoticonPkgBean pkg, int from, boolean backToOpener) {
        if (pkg == null) {
            return;
        }
        if (!backToOpener) {
            clearSubPageState();
            while (pages.size() > 1) {
                pages.remove(pages.size() - 1);
            }
        }
        if (pages.get(pages.size() - 1) == PAGE_PKG_DETAIL) {
            pages.remove(pages.size() - 1);
        }
        pages.add(PAGE_PKG_DETAIL);
        showPage(FloatWinEmoticonPkgDetailFragment.newInstance(pkg, from));
    }

    /**
     * Goes back a page: the page left forgets its state, the one below comes back.
     */
    public void refreshState() {
        if (pages.size() <= 1) {
            return;
        }
        if (currentFragment != null) {
            currentFragment.refreshContent();
        }
        pages.remove(pages.size() - 1);
        // A page may go back while it is still being built; the change waits for that to end.
        panel.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showTopPage(true);
                }
            }
        });
    }

    /**
     * The pages changed: the tab bar shows which tab they belong to, and no preview stays over
     * them.
     */
    public void update() {
        int tab = pages.isEmpty() ? PAGE_MAIN : pages.get(0);
        for (int i = 0; i < tabViews.length; i++) {
            boolean selected = i == tab;
            tabViews[i].setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            tabViews[i].getPaint().setFakeBoldText(selected);
            tabViews[i].invalidate();
        }
        hidePreview();
    }

    /**
     * A page was (re)built: the panel's state is applied to it again.
     */
    public void refresh() {
        applyModeToPage();
    }

    /**
     * With the keyboard up, the page shows its input row only and the panel shrinks to it (so it
     * stays above the keyboard); otherwise the page shows everything.
     */
    private void applyModeToPage() {
        ViewGroup.LayoutParams params = fragmentContainer.getLayoutParams();
        int height = keyboardShown ? ViewGroup.LayoutParams.WRAP_CONTENT : panelContentHeight;
        if (params.height != height) {
            params.height = height;
            fragmentContainer.setLayoutParams(params);
        }
        if (currentFragment != null) {
            currentFragment.setContentVisible(keyboardShown);
        }
        if (keyboardShown) {
            hidePreview();
        }
    }

    public int getCurrentMode() {
        if (faceSelectShowing || shareLayout.getVisibility() == View.VISIBLE) {
            return MODE_COVERED;
        }
        return keyboardShown ? MODE_INPUT : MODE_NORMAL;
    }

    /** The app pictures are sent to: FloatWindowManager.APP_WX, APP_QQ or APP_OTHER. */
    public int getTargetApp() {
        return targetApp;
    }

    public void onFaceSelectLayoutShow() {
        faceSelectShowing = true;
        hidePreview();
    }

    public void onFaceSelectLayoutHide() {
        faceSelectShowing = false;
    }

    /**
     * A message for the user, or, for "frag_emoji_kb", "frag_search", "frag_make" and
     * "frag_create", the page to open.
     */
    public void showMessage(String msg, boolean longShow) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        switch (msg) {
            case "frag_emoji_kb":
                pushPage(PAGE_EMOJI_KEYBOARD);
                return;
            case "frag_search":
                pushPage(PAGE_SEARCH);
                return;
            case "frag_make":
                pushPage(PAGE_MAKE);
                return;
            case "frag_create":
                pushPage(PAGE_CREATE_NAME);
                return;
            default:
                break;
        }
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
        messageView.removeCallbacks(hideMessageRunnable);
        messageView.postDelayed(hideMessageRunnable, longShow ? 3500 : 2000);
    }

    // ---- preview ----

    /**
     * Shows a picture large above the one held down. The box is placed from where the picture is
     * on screen (the offsets the pages work out are not needed).
     */
    public void showPreview(View target, DouTuHotImg img, int index, int screenOffX, int screenOffY) {
        if (target == null || img == null || getCurrentMode() != MODE_NORMAL) {
            return;
        }
        int[] targetLocation = new int[2];
        int[] containerLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        previewContainer.getLocationInWindow(containerLocation);
        int x = targetLocation[0] - containerLocation[0];
        int y = targetLocation[1] - containerLocation[1];

        previewLayout.setPreviewData(img);
        previewLayout.showAt(target, previewContainer, x, y, Math.max(0, index) % 4);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        if (params.topMargin < 0) {
            // No room above: below the picture.
            params.topMargin = y + target.getHeight();
        }
        int maxLeft = previewContainer.getWidth() - params.width;
        if (params.leftMargin > maxLeft && maxLeft > 0) {
            params.leftMargin = maxLeft;
        }
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        }
        previewLayout.setLayoutParams(params);
        previewLayout.setVisibility(View.VISIBLE);
        // The list must not scroll away under the finger while the preview is up.
        if (target.getParent() != null) {
            target.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** A name-mixing material, previewed in the middle of the page. */
    public void previewMaterial(FwMaterialItem item) {
        if (item == null || TextUtils.isEmpty(item.url) || getCurrentMode() != MODE_NORMAL) {
            return;
        }
        DouTuHotImg img = new DouTuHotImg();
        img.pic_type = 1;
        img.fthumb = item.url;
        previewLayout.setPreviewData(img);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(this, 165), ScreenUtil.dip2px(this, 175));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        int[] panelLocation = new int[2];
        int[] containerLocation = new int[2];
        panel.getLocationInWindow(panelLocation);
        previewContainer.getLocationInWindow(containerLocation);
        params.topMargin = Math.max(0, panelLocation[1] - containerLocation[1] + ScreenUtil.dip2px(this, 60));
        previewLayout.setBackgroundResource(R.drawable.fw_long_click_preview_bg);
        previewLayout.setLayoutParams(params);
        previewLayout.setVisibility(View.VISIBLE);
    }

    public void hidePreview() {
        if (previewLayout != null) {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A list of the page named key: lifting the finger anywhere on it ends a preview, even when
     * the picture's own listener misses it.
     */
    public void registerPreviewView(View view, String key) {
        if (view == null || key == null) {
            return;
        }
        List<View> views = previewViews.get(key);
        if (views == null) {
            views = new ArrayList<>();
            previewViews.put(key, views);
        }
        if (views.contains(view)) {
            return;
        }
        views.add(view);
        if (view instanceof RecyclerView) {
            RecyclerView.OnItemTouchListener listener = new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    int action = e.getActionMasked();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        hidePreview();
                    }
                    return false;
                }
            };
            ((RecyclerView) view).addOnItemTouchListener(listener);
            previewTouchListeners.put(view, listener);
        }
    }

    public void unregisterPreviewViews(String key) {
        List<View> views = previewViews.remove(key);
        if (views == null) {
            return;
        }
        for (View view : views) {
            RecyclerView.OnItemTouchListener listener = previewTouchListeners.remove(view);
            if (listener != null && view instanceof RecyclerView) {
                ((RecyclerView) view).removeOnItemTouchListener(listener);
            }
        }
        hidePreview();
    }

    // ---- sending ----

    /**
     * A picture was picked: it goes to the app the panel floats over. A picture that is not on
     * the phone yet (no storage permission, or the copy failed) is not sent.
     */
    public void onImageSelected(DouTuHotImg img, File file) {
        if (file == null || !file.exists()) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestStoragePermission(this, REQUEST_STORAGE);
            } else {
                showMessage("图片还没准备好，请稍后再试", false);
            }
            return;
        }
        sendFile(file, "image/*");
    }

    /**
     * A name-mixing material was made with the user's name: the picture (or video) is sent.
     */
    public void shareMaterial(FwMaterialItem item, File file) {
        if (file == null || !file.exists()) {
            showMessage("素材还没准备好，请稍后再试", false);
            return;
        }
        sendFile(file, item != null && item.type == 2 ? "video/*" : "image/*");
    }

    private void sendFile(File file, String mimeType) {
        hidePreview();
        if (targetApp != FloatWindowManager.APP_QQ && targetApp != FloatWindowManager.APP_WX) {
            // Not over QQ or WeChat: the user chooses.
            shareLayout.showFile(file, false);
            return;
        }
        StatisticsUtil2.onEvent("FWSendEmoticon", targetApp == FloatWindowManager.APP_WX ? "WX" : "QQ");
        try {
            if (mimeType.startsWith("image")) {
                FloatWindowManager.shareFile(this, false, targetApp, file);
            } else {
                sendVideo(file);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(targetApp == FloatWindowManager.APP_WX ? "启动微信失败" : "启动QQ失败");
        }
    }

    private void sendVideo(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(targetApp == FloatWindowManager.APP_WX ? "com.tencent.mm" : "com.tencent.mobileqq");
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(this, file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * A double tap collects a picture of a package into the user's favourites, instead of sending
     * it. Pictures made on the phone (face or name mixing) have nothing to collect: for them the
     * double tap is a tap (true).
     */
    public boolean onImageDoubleClick(DouTuHotImg img) {
        if (img == null || img.isLocal || TextUtils.isEmpty(img.listid)) {
            return true;
        }
        String thumb = img.pic_type == 2 ? img.fgif_thumb : img.fthumb;
        if (TextUtils.isEmpty(thumb)) {
            return true;
        }
        if (UserModel.getUserProfile() == null) {
            showMessage("登录后才能收藏表情哦", false);
            return false;
        }
        StatisticsUtil2.onEvent("FWEmoticonDoubleClickCollect");
        DoutuHelper.instance.collectEmoticon(img.listid, thumb, 1, new DoutuHelper.OnCollectListener() {
            @Override
            public void collectCallback(boolean success, int type, String localPath, String imgId) {
                if (!isFinishing()) {
                    showMessage(success ? "已收藏到我的表情" : "收藏失败，请稍后再试", false);
                }
            }
        });
        return false;
    }
}
