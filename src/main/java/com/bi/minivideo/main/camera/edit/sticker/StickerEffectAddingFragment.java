/*
 * Hosts a sliding panel with two ViewPager tabs: a sticker grid and an emoji grid built from
 * EmojiProvider resource ids. Choosing a sticker, or tapping the root view, slides the panel down
 * and passes the choice (or null) to addingEffectListener. Choosing an emoji first makes sure a
 * PNG of that emoji exists in the sticker directory, writing it on an IO thread if missing, then
 * reports the file path and dismisses. The panel slides up when the fragment resumes or is
 * unhidden while visible, and slides down on back press. The hidingPanel flag, set by
 * hideStickerPanel and cleared by its animation listener, stops overlapping hide animations.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bi.basesdk.util.BitmapUtil;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EffectAddingBaseFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.duowan.bi.view.DensityUtil2;
import com.dralavo.module.emoji.Emoji;
import com.dralavo.module.emoji.EmojiProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.athena.klog.api.KLog;

public class StickerEffectAddingFragment extends EffectAddingBaseFragment {

    /**
     * The sliding panel; set INVISIBLE at inflation, and hideStickerPanel only acts while it is
     * VISIBLE.
     */
    View stickerContainer;

    /**
     * The sticker tab, built with no id list, unlike the emoji tab.
     */
    private StickerGridFragment stickerFragment;

    /**
     * True from the moment a hide is accepted until its animation ends, so further hide requests
     * in between are dropped.
     */
    private boolean hidingPanel;


    /**
     * Slides the panel down by its own height over 100 ms, and EndHideListener handles the end.
     * The guard skips this when the panel is missing, the fragment is hidden, the panel is not
     * visible or it is already sliding down, so repeated back presses do not restart the animation.
     */
    private void hideStickerPanel() {
        if (stickerContainer == null || isHidden() || stickerContainer.getVisibility() != View.VISIBLE
                || hidingPanel) {
            return;
        }
        hidingPanel = true;

        final StickerEffectAddingFragment fragment = this;

        // Posting defers the height read to the view's message queue, so the value comes after the
        // current layout pass rather than possibly 0.
        stickerContainer.post(() -> {
            int showHeight = stickerContainer.getHeight();
            // Moving from 0 to the panel height pushes it fully below its laid-out spot, e.g. a
            // 600 px panel ends at translationY 600.
            ObjectAnimator anim = ObjectAnimator.ofFloat(stickerContainer, "translationY", 0, showHeight);
            anim.setDuration(100L);
            anim.addListener(new EndHideListener(this, fragment));
            // Clearing the flag on end is what lets the next hide request through.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hidingPanel = false;
                }
            });
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
        });
    }

    /**
     * Mirror of the hide animation from height back to 0, with no guard, so each call from
     * onResume or onHiddenChanged starts a new slide-up.
     */
    private void showStickerPanel() {

        stickerContainer.post(() -> {
            int showHeight = stickerContainer.getHeight();
            ObjectAnimator anim = ObjectAnimator.ofFloat(stickerContainer, "translationY", showHeight, 0);
            anim.setDuration(100L);
            anim.addListener(new StartVisibleListener(this));
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
        });
    }

    /**
     * Only starts the hide, and returns nothing to say whether the press was consumed.
     */
    public void onBackPressed() {
        hideStickerPanel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_effect_adding, container, false);

        stickerContainer = view.findViewById(R.id.container_sticker);
        stickerContainer.setVisibility(View.INVISIBLE);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.sticker_content_view);

        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sticker_title_indicator);

        final StickerEffectAddingFragment fragment = this;
        // Taps on the root view outside the panel hide it and report a null selection, but only
        // once a listener is set.
        view.setOnClickListener(v -> {
            if (addingEffectListener != null) {
                hideStickerPanel();
                addingEffectListener.onSelectedEffect(fragment, null);
            }
        });

        // Needs arguments set through newInstance; the defaults apply only to keys that are
        // absent.
        String baseUrl = getArguments().getString("ARG_STICKER_URL", "http://stickers.example/decal/common");
        int entranceId = getArguments().getInt("ARG_ENTRANCE_ID", 2);
        stickerFragment = StickerGridFragment.newInstance(null, entranceId, baseUrl);
        // Assumes addingEffectListener is already set, and passes the grid data through unchanged.
        stickerFragment.setStickerClickListener((data, position) -> {
            hideStickerPanel();
            addingEffectListener.onSelectedEffect(StickerEffectAddingFragment.this, data);
        });
        EmojiProvider emojiProvider = new EmojiProvider();
        ArrayList<Integer> emojiIdList = new ArrayList<>();
        // Ids are collected in provider order, which becomes the emoji grid order.
        for (Emoji emoji : emojiProvider.getEmojis()) {
            emojiIdList.add(emoji.resId);
        }

        StickerGridFragment emojiFragment = StickerGridFragment.newInstance(emojiIdList, entranceId, baseUrl);
        emojiFragment.setStickerClickListener((data, position) -> {
            // Data from the emoji grid is the Integer resource id taken from emojiIdList.
            Integer emojiId = (Integer) data;
            addEmojiSticker(emojiId);
        });

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(stickerFragment);
        fragmentList.add(emojiFragment);
        viewPager.setAdapter(new StickerPagerAdapter(getChildFragmentManager(), fragmentList));
        // Titles must follow the order of fragmentList: sticker first, then emoji.
        slidingTabLayout.setViewPager(viewPager, new String[]{
                getString(R.string.edit_effect_sticker),
                getString(R.string.edit_effect_emoji)});
        int dispW = DensityUtil2.getScreenWidth();
        // Splits the screen width minus 50 px across the tabs, e.g. (1080 - 50) / 2 = 515 px per
        // indicator.
        slidingTabLayout.setIndicatorWidth((dispW - 50) / fragmentList.size());
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isVisible()) {
            showStickerPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            showStickerPanel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Stores the url and entrance id under the same keys that onCreateView reads back.
     */
    public static StickerEffectAddingFragment newInstance(int entranceId, String url) {
        Bundle args = new Bundle();
        args.putString("ARG_STICKER_URL", url);
        args.putInt("ARG_ENTRANCE_ID", entranceId);
        StickerEffectAddingFragment fragment = new StickerEffectAddingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires a positive id and a non-empty sticker directory; each emoji is cached once as
     * emoji_<id>.png, e.g. id 12345 in dir /d gives /d/emoji_12345.png.
     */
    private void addEmojiSticker(final int emojiId) {
        final String emojiDir = getStickerDirectory();
        if (emojiId <= 0 || TextUtils.isEmpty(emojiDir)) {
            return;
        }

        final String emojiPath = String.format(Locale.US, "%s/emoji_%d.png", emojiDir, emojiId);
        File emojiFile = new File(emojiPath);
        // File.length returns 0 for a missing file, so one check covers both a missing file and an
        // empty one.
        long fileSize = emojiFile.length();
        if (fileSize > 0) {
            addingEffectListener.onSelectedEffect(StickerEffectAddingFragment.this, emojiPath);
            addingEffectListener.onDismiss(StickerEffectAddingFragment.this);
            KLog.info("StickerAddFragment", "Emoji %d Exist, skip compress", emojiId);
            return;
        }

        // subscribeOn applies to the whole upstream chain, so decoding and saving both run on the
        // IO scheduler; results return to the main thread.
        Observable.just(emojiId)
                .map(resId -> BitmapFactory.decodeResource(getResources(), resId))
                .subscribeOn(Schedulers.io())
                .map(bitmap -> {
                    // Save the decoded emoji as PNG and always release the bitmap
                    try {
                        BitmapUtil.saveBitmap(bitmap, emojiPath, Bitmap.CompressFormat.PNG, 100);
                    } finally {
                        bitmap.recycle();
                    }
                    return emojiPath;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    addingEffectListener.onSelectedEffect(StickerEffectAddingFragment.this, path);
                    addingEffectListener.onDismiss(StickerEffectAddingFragment.this);
                    KLog.info("StickerAddFragment", "save emoji Success?");
                }, throwable -> {
                    ToastUtil.show(R.string.failed_to_add_emoji);
                    KLog.error("StickerAddFragment", "save emoji failed,", throwable, new Object[0]);
                });
    }

    /**
     * Pages map one-to-one onto the fixed fragment list passed in.
     */
    private class StickerPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        StickerPagerAdapter(FragmentManager fm, List<Fragment> frags) {
            super(fm);
            fragments = frags;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
