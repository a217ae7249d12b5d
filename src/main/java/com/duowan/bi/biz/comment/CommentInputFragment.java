/*
 * Runs a comment composer: a text field capped at maxLength characters, a post button, and a
 * collapsible panel whose ViewPager tabs let the user pick images or videos into a
 * SelectedResourceView. Child tab fragments call back through the ResBaseFragment interfaces to
 * read the selection, register scrollable views with the panel's ViewSizeChanger, and push or pop
 * sub-fragments that replace the tab area. The text and the selection together decide whether the
 * post button is enabled, how back presses are handled and whether an empty session is cancelled
 * through OnCommentInputListener. Views are bound in createView, listeners in initViews, the size
 * changer in the first onResume and the pager in initData; double-tapping an item toggles its
 * collected state through DoutuHelper.
 */
package com.duowan.bi.biz.comment;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.adapter.ResourceFragmentPagerAdapter;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.biz.comment.config.CommentFragmentAdapterConfig;
import com.duowan.bi.biz.comment.listener.ICallBack;
import com.duowan.bi.biz.comment.view.SelectedResourceView;
import com.duowan.bi.doutu.DoutuHelper;
import com.duowan.bi.ebevent.EmoticonUpdateEvent;
import com.duowan.bi.me.phoneverification.PhoneVerificationActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.LongPressPreviewManager;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ViewSizeChanger;
import com.duowan.bi.view.ToastUtil;
import com.facebook.common.util.UriUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.funbox.lang.utils.NetUtils;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CommentInputFragment extends BaseFragment implements View.OnClickListener,
        ICallBack, SelectedResourceView.OnActionListener, ResBaseFragment.IWatchScrollableView,
        ResBaseFragment.IShowFragment, ResBaseFragment.ISelectedResource {

    /**
     * Cap on the trimmed text, enforced in afterTextChanged; the same value is printed in the
     * warning toast.
     */
    private int maxLength = 200;
    private SelectedResourceView selectedResourceView;
    private ViewGroup imageResLayout;
    private SlidingTabLayout tabStrip;
    private ViewPager contentViewPager;
    private ResourceFragmentPagerAdapter pagerAdapter;

    /**
     * Stored hint, applied only in initViews, resetInput and resetHint, so calling setHintText on
     * its own does not change a field that is already showing.
     */
    private String hintText = "发评论";
    /**
     * Cleared by disableInput and set by enableInput; onBackPressed offers the discard dialog only
     * while this is true.
     */
    private boolean inputEnabled = true;

    private ViewGroup tabFragmentContainer;
    private ViewGroup subFragmentContainer;
    private View outsideView;
    private View addPicButton;
    private View postButton;
    private View clearInputButton;
    private EditText inputEditText;

    private OnCommentInputListener commentInputListener;
    /**
     * Created once in the first onResume; until then addScrollableView and removeScrollableView do
     * nothing.
     */
    private ViewSizeChanger imageResPopup;
    private CommentFragmentAdapterConfig tabConfig;

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(
                R.layout.comment_input_fragment,
                null,
                false);
        selectedResourceView = (SelectedResourceView) findView(R.id.selected_image_res_view);
        imageResLayout = (ViewGroup) findView(R.id.image_res_layout);
        tabStrip = (SlidingTabLayout) findView(R.id.tabstrip);
        contentViewPager = (ViewPager) findView(R.id.content_viewpager);
        tabFragmentContainer = (ViewGroup) findView(R.id.tab_fragment_content_layout);
        subFragmentContainer = (ViewGroup) findView(R.id.sub_fragment_content_layout);
        outsideView = findView(R.id.comment_input_outside);
        addPicButton = findView(R.id.btn_add_pic_handle);
        postButton = findView(R.id.btn_post_comment);
        clearInputButton = findView(R.id.btn_clear_input_iv);
        inputEditText = (EditText) findView(R.id.comment_input_et);
        TextView addedPicNumText = (TextView) findView(R.id.added_pic_num_tv);
        // The panel starts hidden, so isImageResVisible is false until showImageRes is called.
        imageResLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void initViews() {
        inputEditText.setHint(hintText);
        addPicButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        clearInputButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshed before any truncation, so it sees the text as typed.
                updatePostButton();

                String text = s.toString().trim();
                // The length is tested on the trimmed text: pasting 205 characters leaves the
                // first 200. setText re-enters this watcher, and that second pass sees 200
                // characters and stops. Leading and trailing spaces are stripped only when the
                // limit is exceeded.
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                    inputEditText.setText(text);
                    inputEditText.setSelection(text.length());
                    ToastUtil.show(String.format(Locale.getDefault(), "最多只能输入%d个字符哦～", maxLength));
                }
                // Tests the untrimmed text, so a field holding only spaces still shows the clear
                // button.
                if (TextUtils.isEmpty(s.toString())) {
                    clearInputButton.setVisibility(View.GONE);
                } else {
                    clearInputButton.setVisibility(View.VISIBLE);
                }
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the panel so the keyboard and the panel are not both open.
                if (hasFocus) {
                    hideImageRes();
                }
            }
        });
        outsideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first tap outside closes the panel and is consumed; if nothing was typed or
                // selected, the whole comment session is cancelled as well.
                if (isImageResVisible()) {
                    hideImageRes();

                    if (!hasContent() && commentInputListener != null) {
                        commentInputListener.cancelComment();
                    }
                    return true;
                }

                // With no panel open, a tap outside only hides the keyboard. Returning false lets
                // the touch pass through when neither the panel nor the keyboard is showing.
                if (ViewUtil.isKeyboardShown(rootView)) {
                    ViewUtil.hideSoftInput(getContext(), outsideView);
                    return true;
                }

                return false;
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Dims the outside area with translucent black while the keyboard is up. When the
                // keyboard goes away the dim is kept if the panel is open, because the panel uses
                // the same dim.
                if (ViewUtil.isKeyboardShown(rootView)) {
                    outsideView.setBackgroundColor(0x4C000000);
                } else {
                    if (!isImageResVisible()) {
                        outsideView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
        selectedResourceView.setOnActionListener(this);
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs the title of the newly selected tab; showImageRes logs the tab that is
                // current when the panel first opens.
                StatisticsUtil2.onEvent("CommentModuleTabClick", tabConfig.getItemTitle(getContext(), position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updatePostButton() {
        // Whitespace-only text enables posting here, although hasContent and the post click treat
        // it as empty.
        if (TextUtils.isEmpty(inputEditText.getText().toString())
                && selectedResourceView.isEmpty()) {
            postButton.setEnabled(false);
        } else {
            postButton.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (imageResPopup == null) {
            int viewPageHeight = getResources().getDimensionPixelSize(R.dimen.comment_input_viewpager_height);
            // The outside view's minimum height is the pager height plus 90dp converted to pixels,
            // for example 600px plus 270px at a density of 3.
            int outViewMinHeight = viewPageHeight + ScreenUtil.dip2px(getContext(), 90f);

            View imageResLayout = rootView.findViewById(R.id.image_res_layout);
            imageResPopup = new ViewSizeChanger(imageResLayout, -1, viewPageHeight,
                    -1, outViewMinHeight);
        }
    }

    @Override
    public void initData() {
        if (getContext() == null) {
            return;
        }

        // Runs only once because pagerAdapter stays set; tabConfig is used later by
        // onPageSelected, showImageRes and getTabCounts, so they depend on this having run.
        if (pagerAdapter == null) {
            tabConfig = new CommentFragmentAdapterConfig(this);
            pagerAdapter = new ResourceFragmentPagerAdapter(getContext(), getChildFragmentManager());
            pagerAdapter.setConfig(tabConfig);
            contentViewPager.setAdapter(pagerAdapter);

            tabStrip.setViewPager(contentViewPager);
            tabStrip.setVisibility(View.VISIBLE);

            // The pager opens on the second tab, index 1.
            contentViewPager.setCurrentItem(1);
        }
    }

    public void disableInput() {
        inputEnabled = false;
        addPicButton.setEnabled(false);
        postButton.setEnabled(false);
        // Turning off both focus flags keeps taps from focusing the field, and with it the focus
        // listener and the keyboard.
        inputEditText.setFocusable(false);
        inputEditText.setFocusableInTouchMode(false);
        ViewUtil.hideSoftInput(getContext(), rootView);
    }

    public void requestInputFocus() {
        inputEditText.requestFocus();
        ViewUtil.showSoftInput(getContext(), inputEditText);
    }

    /**
     * The post button is enabled here whatever the content; updatePostButton sets it again on the
     * next text or selection change.
     */
    public void enableInput() {
        inputEnabled = true;
        addPicButton.setEnabled(true);
        postButton.setEnabled(true);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setInputText(String text) {
        // Goes through the text watcher, so the cap, the clear button and the post button all
        // update.
        inputEditText.setText(text);
    }

    public void setInputHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void addScrollableView(View scrollableView, String tag) {
        // Tags forwarded before the first onResume are dropped rather than queued.
        if (imageResPopup != null) {
            imageResPopup.bindTag(scrollableView, tag);
        }
    }

    public void removeScrollableView(String tag) {
        if (imageResPopup != null) {
            imageResPopup.unbindTag(tag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_pic_handle:
                // The keyboard is hidden whether the panel is opening or closing.
                ViewUtil.hideSoftInput(getContext(), inputEditText);
                if (isImageResVisible()) {
                    hideImageRes();
                } else {
                    showImageRes();
                }
                break;
            case R.id.btn_clear_input_iv:
                setInputText("");
                break;
            case R.id.btn_post_comment:
                // Content is trimmed before both the empty check and the listener call, so the
                // listener never receives leading or trailing spaces.
                String content = inputEditText.getText().toString().trim();
                if ((TextUtils.isEmpty(content) ||
                        content.trim().equals(""))
                        && selectedResourceView.isEmpty()) {
                    ToastUtil.show("请输入点东西吧~");
                    return;
                }

                // Checked in order: empty input, then login, then phone binding; each failing step
                // returns without posting.
                if (!UserModel.isLogined()) {
                    ImageViewerLauncher.toLogin(getContext());
                    return;
                }
                if (!UserModel.needBindPhone()) {
                    PhoneVerificationActivity.start(getContext());
                    return;
                }

                // Hands over the trimmed text and the selected items; clearing the input
                // afterwards is left to the listener, for example through resetInput.
                if (commentInputListener != null) {
                    commentInputListener.commentPostClickListener(content, selectedResourceView.getItems());
                }
                break;
        }
    }

    /**
     * Trims the text, so whitespace alone is not content.
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(inputEditText.getText().toString().trim())
                || !selectedResourceView.isEmpty();
    }

    public boolean isImageResVisible() {
        return imageResLayout.getVisibility() == View.VISIBLE;
    }

    public void hideImageRes() {
        imageResLayout.setVisibility(View.GONE);
        outsideView.setBackgroundColor(Color.TRANSPARENT);
    }

    private boolean tabClickTracked = false;

    public void showImageRes() {
        imageResLayout.setVisibility(View.VISIBLE);
        outsideView.setBackgroundColor(0x4C000000);
        // Clearing focus means a later tap on the field is a new focus gain, which fires the
        // listener that closes the panel.
        inputEditText.clearFocus();
        // The current tab is logged once, on the first time the panel opens. Later tab changes are
        // logged from onPageSelected.
        if (!tabClickTracked) {
            StatisticsUtil2.onEvent("CommentModuleTabClick", tabConfig.getItemTitle(getContext(), contentViewPager.getCurrentItem()).toString());
            tabClickTracked = true;
        }
    }

    /**
     * Returns false and shows nothing when the field and the selection are both empty; otherwise
     * shows the discard dialog and returns true. The text is not trimmed here, and the context
     * must be an Activity because of the cast.
     */
    public boolean confirmDiscard() {
        if (TextUtils.isEmpty(inputEditText.getText().toString())
                && selectedResourceView.isEmpty()) {
            return false;
        }

        DialogUtil.showConfirmDialog((Activity) getContext(), null, "确认放弃评论内容？", "不发了", "继续编辑");
        return true;
    }

    public void resetInput() {
        inputEditText.setText("");
        inputEditText.setHint(hintText);
        // Clearing the items goes through SelectedResourceView, which may call onRemove for each
        // item.
        selectedResourceView.clearItems();
        outsideView.setBackgroundColor(Color.TRANSPARENT);
        hideImageRes();
    }

    public void resetHint() {
        inputEditText.setHint(hintText);
    }

    public void cancelCommentIfEmpty() {
        // Cancels only when the panel is closed and there is no content, so an open panel keeps
        // the session alive.
        if (!isImageResVisible() && !hasContent()) {
            if (commentInputListener != null) {
                commentInputListener.cancelComment();
            }
        }
    }

    @Override
    public boolean onClick(View v, CommentMediaItem item) {
        // Returning false leaves a single tap to the view's own handling.
        return false;
    }

    @Override
    public boolean onLongPressed(View v, CommentMediaItem item) {
        // Shows a preview of the item's local file for as long as the press lasts;
        // onLongPressedCancel dismisses it.
        LongPressPreviewManager.instance.show(v.getContext(), item.getLocalPath());
        return false;
    }

    @Override
    public boolean onLongPressedCancel(View v, CommentMediaItem item) {
        LongPressPreviewManager.instance.dismiss();
        return false;
    }

    private boolean isFileTooLarge(String localPath) {
        // A null path or a missing file counts as size 0, so neither is rejected here.
        if (localPath == null)
            return false;

        long size = 0;
        File f = new File(localPath);
        if (f.exists() && f.isFile()) {
            size += f.length();
        }
        // The limit is 10 × 1024 × 1024 = 10485760 bytes, so a file of exactly that size passes.
        return size > 1024 * 1024 * 10;
    }

    @Override
    public boolean onCheckBoxClick(CompoundButton buttonView, CommentMediaItem item, boolean isChecked) {
        // Re-checking an item that is already selected just marks it selected again, without
        // adding a duplicate.
        if (isChecked && selectedResourceView.containsItem(item)) {
            item.setIndex(0);
        } else if (isChecked) {
            // The count limit is checked first, then the file size, then whether a network image
            // is in the local cache; the first failure warns and leaves the item unselected.
            if (selectedResourceView.getSize() >= selectedResourceView.getMaxNumber()) {
                ToastUtil.showWarning("最多允许选择9项图片(视频)~");
                return true;
            }

            if (isFileTooLarge(item.getLocalPath())) {
                ToastUtil.showWarning("不能超过10M");
                return true;
            }

            if (UriUtil.isNetworkUri(item.getLocalUri()) && CommonUtils.getCachedFile(item.getLocalUri().toString()) == null) {
                ToastUtil.showWarning("该图片未加载");
                return true;
            }

            // If addItem fails, the item is marked unselected so the checkbox matches the real
            // selection.
            item.setIndex(selectedResourceView.addItem(item) ? 0 : 1);
        } else {
            if (!selectedResourceView.containsItem(item)) {
                item.setIndex(1);
            } else {
                // If removeItem fails, the item stays marked selected.
                item.setIndex(selectedResourceView.removeItem(item) ? 1 : 0);
            }
        }

        return true;
    }

    @Override
    public void onAdd(CommentMediaItem item) {
        updatePostButton();
    }

    @Override
    public void onRemove(int index, CommentMediaItem item) {
        // Marks the item unselected and broadcasts it on EventBus, so other subscribers can
        // refresh their checkbox for the same item.
        item.setIndex(1);
        EventBus.getDefault().post(new EmoticonUpdateEvent(item));
        updatePostButton();
    }

    public void setCommentInputListener(OnCommentInputListener commentInputListener) {
        this.commentInputListener = commentInputListener;
    }

    @Override
    public int onGetCurrentSelectableNumber() {
        // The number of items still allowed: for example, a maximum of 9 with 3 selected leaves 6.
        return selectedResourceView.getMaxNumber() - selectedResourceView.getItems().size();
    }

    @Override
    public List<CommentMediaItem> onGetSelectedResourceInfo() {
        return selectedResourceView.getItems();
    }

    @Override
    public void onWatchScrollableView(View scrollableView, String tag) {
        addScrollableView(scrollableView, tag);
    }

    @Override
    public void onUnwatchScrollableView(String tag) {
        removeScrollableView(tag);
    }

    @Override
    public void onAddFragmentToBackStack(Fragment fragment, String tag) {
        // The sub-fragment area replaces the tab area before the transaction is committed.
        switchContent(2);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        int count = fm.getBackStackEntryCount();
        // Each fragment already on the stack is found by its entry name, because entries and tags
        // both use the class name set below; the earlier fragments are hidden so only the new one
        // shows.
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry te = fm.getBackStackEntryAt(i);
            Fragment frm = fm.findFragmentByTag(te.getName());
            transaction.hide(frm);
        }
        // The class name is both tag and back-stack name, which is what the lookup above and in
        // onPopFragmentFromBackStack relies on.
        transaction.add(R.id.sub_fragment_content_layout, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        // Allows the commit after state save, so the transaction still runs when the fragment is
        // being paused.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPopFragmentFromBackStack() {
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        // With an empty stack, calling this only switches back to the tab area.
        if (count > 0) {
            FragmentTransaction transaction = fm.beginTransaction();
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            Fragment fragment = fm.findFragmentByTag(entry.getName());
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();

            // popBackStack is asynchronous, so count still holds the size before the pop.
            fm.popBackStack();

            // A count of 1 means the stack is now empty, so the tab area comes back.
            if (count == 1) {
                switchContent(1);
            }
        } else {
            switchContent(1);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            onPopFragmentFromBackStack();
            return true;
        }
        if (isImageResVisible()) {
            hideImageRes();
            return true;
        }
        if (inputEnabled && (!TextUtils.isEmpty(inputEditText.getText().toString())
                || !selectedResourceView.isEmpty())) {
            DialogUtil.showConfirmDialog((Activity) getContext(), null, "确认放弃评论内容？", "不发了", "继续编辑");
            return true;
        }
        return false;
    }

    // 2: sub fragment container, 1: tab fragment container
    public void switchContent(int contentType) {
        // Values other than 1 and 2 change nothing; the visibility checks only skip needless
        // setVisibility calls.
        if (contentType == 2) {
            if (subFragmentContainer.getVisibility() != View.VISIBLE) {
                subFragmentContainer.setVisibility(View.VISIBLE);
            }
            if (tabFragmentContainer.getVisibility() == View.VISIBLE) {
                tabFragmentContainer.setVisibility(View.GONE);
            }
        } else if (contentType == 1) {
            if (tabFragmentContainer.getVisibility() != View.VISIBLE) {
                tabFragmentContainer.setVisibility(View.VISIBLE);
            }
            if (subFragmentContainer.getVisibility() == View.VISIBLE) {
                subFragmentContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onDoubleClick(View v, CommentMediaItem item) {
        // Items without the enable_collect extra, or with it set false, cannot be collected, and
        // the double-tap is not consumed.
        final Boolean enableCollect = (Boolean) item.getExtra("enable_collect");
        if (enableCollect == null || !enableCollect) {
            return false;
        }

        if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
            ToastUtil.showWarning("网络有问题，无法收藏该图片~");
            return false;
        }
        // A uid of -1 is taken as not logged in.
        if (UserModel.getUid() == -1) {
            ImageViewerLauncher.toLogin(getActivity() == null ? getContext() : getActivity());
            return false;
        }
        // A second request for the same path is refused while the first is still in progress.
        if (DoutuHelper.instance.isLoading(item.getLocalPath())) {
            ToastUtil.showWarning("该图片正在被收藏……");
            return false;
        }

        EmoticonPackageBean emoticonPackageBean = (EmoticonPackageBean) item.getExtra(EmoticonPackageBean.class.getName());
        // Items from an emoticon package go through collectEmoticon unless their URI is a local
        // file; every other item is collected by its local path.
        if (emoticonPackageBean != null) {
            if (UriUtil.isLocalFileUri(item.getLocalUri())) {
                collectLocalPath(item);
            } else {
                collectEmoticon(item, emoticonPackageBean);
            }
        } else {
            collectLocalPath(item);
        }
        return true;
    }

    /**
     * The item's count holds the collected state, and the new state is written before the request
     * so the UI updates at once. For example, a state of 1 gives action 2 and a new state of 2; a
     * state of 0 picks the action from whether the package id contains the marker string.
     */
    private void collectEmoticon(final CommentMediaItem item, EmoticonPackageBean emoticonPackageBean) {
        // 收藏状态 1：已收藏 2：未收藏
        int state = item.getCount();
        // 1 收藏 or 2 取消收藏
        int action;
        if (state != 0) {
            action = state == 1 ? 2 : 1;
        } else {
            action = emoticonPackageBean.mId.contains("mystoreloveemoticon") ? 2 : 1;
        }

        // 收藏之后的状态
        int newState = action == 1 ? 1 : 2;
        item.setCount(newState);

        DoutuHelper.instance.collectEmoticon(item.getTitle(), item.getLocalPath(), action, new DoutuHelper.OnCollectListener() {
            @Override
            public void collectCallback(boolean success, int action, String localPath, String title) {
                // On failure the state is rolled back only when the item's title still matches the
                // callback's, so a callback for another item leaves this one alone.
                if (!success && item.getTitle() != null && item.getTitle().equals(title)) {
                    if (action == 1) {
                        item.setCount(2);
                        ToastUtil.showWarning("收藏失败~");
                    } else {
                        item.setCount(1);
                        ToastUtil.showWarning("取消收藏失败~");
                    }
                } else {
                    LogUtil.log("collect success:" + success + " id:" + item.getTitle() + " :" + localPath);
                }
            }
        });
    }

    /**
     * Only a state of 1 uncollects; states 0 and 2 both collect. As in collectEmoticon, the new
     * state is written before the request.
     */
    protected void collectLocalPath(final CommentMediaItem item) {
        // 收藏状态 1：已收藏 2：未收藏
        int state = item.getCount();
        // 1 收藏 or 2 取消收藏
        int action;
        if (state == 1) {
            action = 2;
        } else {
            action = 1;
        }

        // 收藏之后的状态
        int newState = action == 1 ? 1 : 2;
        item.setCount(newState);

        DoutuHelper.instance.collectLocalPath(item.getLocalPath(), action, new DoutuHelper.OnCollectListener() {
            @Override
            public void collectCallback(boolean success, int action, String localPath, String title) {
                // Rolls back by path match, without a toast, unlike the emoticon path.
                if (!success && item.getLocalPath() != null && item.getLocalPath().equals(localPath)) {
                    if (action == 1) {
                        item.setCount(2);
                    } else {
                        item.setCount(1);
                    }
                } else {
                    LogUtil.log("action:" + action + " success:" + success + " id:" + item.getTitle() + " :" + localPath);
                }
            }
        });
    }

    public void setCurrentTab(int position) {
        // The null check lets this be called before createView has run.
        if (contentViewPager != null) {
            contentViewPager.setCurrentItem(position);
        }
    }

    /**
     * Builds a "key:count|key:count" summary of the selected items per tab key. Pairs come out in
     * HashMap order, not tab order. Items with no tab_id, or one not among the keys, are not
     * counted.
     */
    public String getTabCounts() {
        try {
            List<CommentMediaItem> items = selectedResourceView.getItems();

            Map<String, Integer> tabCounts = new HashMap<>();
            String[] keys = tabConfig.getKeys();
            for (String key : keys) {
                tabCounts.put(key, 0);
            }

            for (CommentMediaItem item : items) {
                String tabKey = (String) item.getExtra("tab_id");
                if (tabKey != null && tabCounts.containsKey(tabKey)) {
                    int count = tabCounts.get(tabKey);
                    tabCounts.put(tabKey, count + 1);
                }
            }

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> e : tabCounts.entrySet()) {
                sb.append(e.getKey())
                        .append(":")
                        .append(e.getValue())
                        .append("|");
            }

            // Drops the trailing "|". With no keys the builder is empty, substring(0, -1) throws,
            // and the catch returns the fixed fallback string.
            return sb.substring(0, sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "album:0|onekey:0|favorite:0|recommend:0";
        }
    }

    /**
     * Implemented by the host that owns the composer.
     */
    public interface OnCommentInputListener {

        /**
         * Receives the trimmed text and the selected items, only after the empty, login and phone
         * checks in onClick.
         */
        void commentPostClickListener(String content, ArrayList<CommentMediaItem> imgPaths);

        /**
         * Called when a tap outside closes the panel, or cancelCommentIfEmpty runs, with nothing
         * typed or selected.
         */
        void cancelComment();
    }

}
