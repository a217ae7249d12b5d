package com.duowan.bi.tool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.biz.discovery.PostMomentActivity;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.BarInfo;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.video.YStandardVideoPlayer;

import java.util.ArrayList;

/**
 * The result part (picture or video) of a made material. The host page's buttons call the public
 * actions (save, setWallpaper, share, shareTo...), which run the hooks a result overrides; a
 * result without a hook does nothing for that button. A video result hands its player over
 * through getVideoPlayer, so it is paused when scrolled away and released on leaving.
 */
public abstract class MaterialEditResultBaseFragment extends BaseFragment {
    /** Where a post of a made material comes from, for the post page. */
    private static final int POST_FROM_MATERIAL_RESULT = 2;

    /** The host while attached, else null. */
    protected Context context;
    /** The made material, from the arguments ("material_item" or "ext_material_item"). */
    protected String materialId;
    protected String materialName;
    /** The material's name, as the result's title. */
    protected String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Object item = args.getSerializable("material_item");
            if (!(item instanceof MaterialItem)) {
                item = args.getSerializable("ext_material_item");
            }
            if (item instanceof MaterialItem) {
                materialId = ((MaterialItem) item).bi_id;
                materialName = ((MaterialItem) item).bi_name;
                title = materialName;
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return createContentView(inflater);
    }

    /**
     * The result's own view.
     */
    protected View createContentView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void initViews() {
        initListeners();
        addLayoutListener();
    }

    protected void initListeners() {
    }

    protected void addLayoutListener() {
    }

    protected YStandardVideoPlayer getVideoPlayer() {
        return null;
    }

    // ---- the host's buttons ----

    public void save() {
        onSaveClick();
    }

    public void setWallpaper() {
        onWallpaperClick();
    }

    public void share() {
        onShareClick();
    }

    public void shareToWeixin() {
        shareToWechat();
    }

    /** 朋友圈. */
    public void shareToFriend() {
        shareToMoments();
    }

    public void shareToTiktok() {
        shareToDouyin();
    }

    public void shareToOthers() {
        shareToOtherApps();
    }

    protected void onSaveClick() {
    }

    protected void onWallpaperClick() {
    }

    protected void onShareClick() {
    }

    protected void shareToWechat() {
    }

    protected void shareToMoments() {
    }

    protected void shareToDouyin() {
    }

    protected void shareToOtherApps() {
    }

    protected void shareToQQ() {
    }

    protected void shareToKuaishou() {
    }

    protected void postToCommunity() {
    }

    /**
     * The header scrolled by verticalOffset (0 or less): once the player is out of sight it is
     * paused.
     */
    public void onScroll(int verticalOffset) {
        YStandardVideoPlayer player = getVideoPlayer();
        if (player != null && player.getHeight() > 0 && -verticalOffset >= player.getHeight()
                && player.currentState == YVideoPlayer.CURRENT_STATE_PLAYING) {
            player.onVideoPause();
        }
    }

    /**
     * True when leaving needs this result's onBackPressed first: a video has a player to let go.
     */
    public boolean interceptBackPressed() {
        return getVideoPlayer() != null;
    }

    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            YVideoPlayer.backFromFullScreen(getActivity());
        }
        YVideoPlayer.releaseAllVideos();
        return true;
    }

    // ---- helpers of the results ----

    public void showProgressDialog(String text) {
        if (!isPageInvalid()) {
            showLoadingText(text);
        }
    }

    public void hideProgressDialog() {
        dismissLoading();
    }

    /**
     * True once the page is gone or going, when callbacks must not touch it.
     */
    public boolean isPageInvalid() {
        return isStateInvalid();
    }

    protected void showTip(String tip) {
        if (tip != null && tip.length() > 0) {
            ToastUtil.showToast(tip);
        }
    }

    /**
     * Sizes a view to the whole width of the result with the media's aspect ratio, no taller than
     * four thirds of the width. Unknown sizes (0) give a square.
     */
    protected void fitViewSize(int mediaWidth, int mediaHeight, View view) {
        if (view == null) {
            return;
        }
        int width = rootView != null && rootView.getWidth() > 0 ? rootView.getWidth()
                : getResources().getDisplayMetrics().widthPixels;
        int maxHeight = width * 4 / 3;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, width);
        }
        if (mediaWidth <= 0 || mediaHeight <= 0) {
            params.width = width;
            params.height = width;
        } else {
            int height = (int) ((long) width * mediaHeight / mediaWidth);
            if (height > maxHeight) {
                params.width = (int) ((long) maxHeight * mediaWidth / mediaHeight);
                params.height = maxHeight;
            } else {
                params.width = width;
                params.height = height;
            }
        }
        view.setLayoutParams(params);
    }

    /**
     * Opens the post page with the made picture or video.
     */
    protected void postResources(ArrayList<PostSelectedResourceBean> resources) {
        postResources(resources, 0, null, POST_FROM_MATERIAL_RESULT);
    }

    /**
     * Opens the post page in a topic (bar); a bar id of 0 lets the user pick one.
     */
    protected void postResources(ArrayList<PostSelectedResourceBean> resources, int barId, String barName, int postFrom) {
        if (getActivity() == null || resources == null || resources.isEmpty()) {
            return;
        }
        BarInfo barInfo = null;
        if (barId > 0) {
            barInfo = new BarInfo();
            barInfo.iBarId = barId;
            barInfo.sName = barName;
        }
        PostMomentActivity.launch(getActivity(), barInfo, resources, postFrom);
    }
}
