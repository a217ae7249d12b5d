/*
 * Lets the user choose a music track from category tabs in a ViewPager, set up from a MusicConfig
 * read from the intent or from saved state. The presenter loads the categories and calls back
 * onMusicsLoaded, showLoading or showError, which switch between the status view and the tabs.
 * Playback runs through a MusicPlayerController whose service arrives when the bound player
 * service connects. The controller is paused in onPause and resumed in onResume when it was
 * playing. A pick from a list page or the search screen goes through applySelectedMusic, which
 * posts unapply and apply events and ends the activity with the selection as its result.
 */
package com.yy.bimodule.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.yy.bimodule.music.adapter.MusicMenuFragmentPagerAdapter;
import com.yy.bimodule.music.base.BaseSupportWrapperActivity;
import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.yy.bimodule.music.base.mvp.MusicActivityTracker;
import com.bi.musicstore.music.MusicCategory;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.event.MusicApplyEvent;
import com.yy.bimodule.music.event.MusicUnApplyEvent;
import com.yy.bimodule.music.model.MusicListModel;
import com.yy.bimodule.music.presenter.MusicChoosePresenter;
import com.yy.bimodule.music.service.MusicPlayerController;
import com.yy.bimodule.music.service.MusicPlayerInnerService;
import com.yy.bimodule.music.view.MusicChooseView;
import com.yy.bimodule.music.widget.MusicMultiStatusView;
import com.flyco.tablayout.SlidingTabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 音乐选择界面
 *
 */
public class MusicChooseActivity extends BaseSupportWrapperActivity<BasePresenter> implements IActivityHolder, MusicChooseView {

    private View backButton;
    private MusicMultiStatusView statusView;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private MusicMenuFragmentPagerAdapter pagerAdapter;

    /**
     * Must be non-null by the time initView builds the pager adapter, whether it came from the
     * intent or from saved state.
     */
    private MusicConfig config;
    private MusicItem selectedMusic;
    /**
     * Captured in onPause, so onResume resumes only playback that was running when the activity
     * paused.
     */
    private boolean wasPlaying = false;
    /**
     * True from onResume until onPause or onStop; selections arriving from fragments outside that
     * window are ignored.
     */
    private boolean resumed = false;

    /**
     * Starts with no service; the service connection sets one on connect and clears it on
     * disconnect.
     */
    private MusicPlayerController playerController = new MusicPlayerController(null);

    /**
     * Both start overloads pass the config under "key_config" and launch for a result.
     * onBackPressed returns the selection under "key_default_result".
     */
    static void start(Activity activity, MusicConfig config, int requestCode) {
        Intent intent = new Intent(activity, MusicChooseActivity.class);
        intent.putExtra("key_config", config);
        activity.startActivityForResult(intent, requestCode);
    }

    static void start(Fragment fragment, MusicConfig config, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MusicChooseActivity.class);
        intent.putExtra("key_config", config);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_choose_activity;
    }

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * createPresenter returns this, and the casts of presenter to MusicChoosePresenter below rely
     * on it.
     */
    public MusicChoosePresenter buildPresenter() {
        return new MusicChoosePresenter(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // 获取参数
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // Without the key in the extras, config stays null unless saved state supplies one.
            if (bundle != null && bundle.containsKey("key_config")) {
                this.config = getIntent().getParcelableExtra("key_config");
            }

            // 当前选中的音乐
            if (this.config != null) {
                this.selectedMusic = this.config.getSelectMusicEntry();
            }
        }

        // 初始化音乐管理器
        MusicManager.init(this);

        // 恢复数据
        if (savedInstanceState != null) {
            // Runs after reading the intent, so a saved config, with its selection, overrides the
            // one from the intent.
            restoreState(savedInstanceState);
        }

        backButton = findView(R.id.music_titlebar_return_iv);
        tabLayout = findView(R.id.music_tab_layout);
        viewPager = findView(R.id.music_viewpager);
        statusView = findView(R.id.music_multi_status_view);

        // Dereferences config, so a launch without "key_config" and without saved state fails
        // here.
        pagerAdapter = new MusicMenuFragmentPagerAdapter(this, getSupportFragmentManager(), config.isShowLocal(), config.getDisplayFilter());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);


        backButton.setOnClickListener(clickListener);
        statusView.setOnClickListener(clickListener);
        final View searchLayout = findView(R.id.search_layout);
        searchLayout.setOnClickListener(clickListener);


        ((MusicChoosePresenter) presenter).setModel(new MusicListModel());
        ((MusicChoosePresenter) presenter).loadData();

        // 绑定后台播放服务
        Intent service = new Intent(this, MusicPlayerInnerService.class);
        // Paired with unbindService in onDestroy; the connection below hands the binder to
        // playerController.
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * A bundle with no saved config leaves the values read from the intent as they are.
     */
    private void restoreState(Bundle savedInstanceState) {
        // In saved state, "key_config" holds the MusicConfig, as in the intent, with the
        // selection made so far.
        MusicConfig saved = savedInstanceState.getParcelable("key_config");
        if (saved != null) {
            config = saved;
            selectedMusic = saved.getSelectMusicEntry();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current selection into the config before saving, so restoreState brings the
        // selection back with it.
        if (config != null) {
            config.setSelectMusicEntry(selectedMusic);
            outState.putParcelable("key_config", config);
        }
    }

    @Override
    public void setPlayingUrl(String playingUrl) {
        playerController.play(playingUrl);
    }

    @Override
    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    @Override
    public String getPlayingUrl() {
        return playerController.getPlayingUrl();
    }

    @Override
    public MusicItem getSelectedMusic() {
        return selectedMusic;
    }

    @Override
    public void onMusicSelected(MusicItem musicItem) {
        if (resumed) {
            applySelectedMusic(musicItem);
        }
    }

    /**
     * Posts an unapply event for the old pick when its local path is non-empty and differs from
     * the new one's, then stores and applies the new pick. E.g. old A at /a and new B at /b:
     * unapply A's URL, apply B's URL, dispatch, finish. With null, as from the unapply dialog:
     * unapply A, and the apply event carries "" and no finish follows. Re-picking the same path
     * posts only the apply event.
     */
    private void applySelectedMusic(MusicItem musicItem) {
        String localPath = "";
        if (selectedMusic != null) {
            localPath = selectedMusic.getLocalPath();
        }

        String newLocalPath = "";
        if (musicItem != null) {
            newLocalPath = musicItem.getLocalPath();
        }

        if (!TextUtils.isEmpty(localPath) && !TextUtils.equals(localPath, newLocalPath)) {
            final MusicUnApplyEvent unApplyEvent = new MusicUnApplyEvent(selectedMusic != null ? selectedMusic.getMusicUrl() : "");
            EventBus.getDefault().post(unApplyEvent);
        }

        selectedMusic = musicItem;

        final MusicApplyEvent applyEvent = new MusicApplyEvent(selectedMusic != null ? selectedMusic.getMusicUrl() : "");
        EventBus.getDefault().post(applyEvent);

        if (musicItem != null) {
            if (MusicEventDispatcher.getInstance() != null)
                MusicEventDispatcher.getInstance().dispatch("event_key_apply_music", musicItem);
            // Ends the activity, returning the new selection as the result.
            onBackPressed();
        }
    }

    public void resumePlayback() {
        playerController.resume();
    }

    public void pausePlayback() {
        playerController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (wasPlaying) {
            // Resumes only if playback was running at the last pause.
            resumePlayback();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Read before pausing, so it records the state the user left the screen in.
        wasPlaying = isPlaying();
        if (wasPlaying) {
            pausePlayback();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from stop, every local-music page reloads its list (the pages the pager
        // holds: the adapter's getItem would make new ones).
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalMusicListFragment) {
                ((LocalMusicListFragment) fragment).refresh();

            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also cleared here, so selections stay ignored until the next onResume.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what initView set up: the MusicManager initialized there and the bound player
        // service.
        MusicManager.getInstance().release();
        unbindService(serviceConnection);
        MusicActivityTracker.release();
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError() {
        // The error status (2) shows only when the category list is empty, not null. Loaded
        // categories stay on screen.
        if (pagerAdapter.getCategories() != null && pagerAdapter.getCategories().size() == 0) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setStatus(2);
        }

        updateTabVisibility();
    }

    public void showLoading() {
        // Status 0 is set only when the category list is empty, not null.
        if (pagerAdapter.getCategories() != null && pagerAdapter.getCategories().size() == 0) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setStatus(0);
        }

        updateTabVisibility();
    }

    @Override
    public void onMusicsLoaded(List<MusicCategory> categoryList, boolean isNetwork) {
        if (categoryList != null && categoryList.size() > 0) {
            statusView.setVisibility(View.GONE);

            pagerAdapter.setCategories(categoryList);
            tabLayout.notifyDataSetChanged();

            // With the local page shown and at least two categories, the pager opens on page 1
            // rather than page 0.
            if (config.isShowLocal() && categoryList.size() > 1) {
                viewPager.setCurrentItem(1);
            }

            updateTabVisibility();
        } else {
            // A null or empty category list falls back to showLoading.
            showLoading();
        }
    }

    private void updateTabVisibility() {
        // Tabs appear only for two or more categories; a single page needs none.
        if ((pagerAdapter.getCategories() != null && pagerAdapter.getCategories().size() > 1)) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 33: 搜索界面的请求码
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            // onActivityResult runs before onResume, when resumed is still false, so this calls
            // applySelectedMusic directly rather than onMusicSelected.
            MusicItem musicItem = MusicSearchActivity.extractMusicEntry(data);
            applySelectedMusic(musicItem);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button finishes with the result, a tap on the status view retries the load,
            // and the search bar opens search with request code 33 and the current selection.
            if (v == backButton) {
                onBackPressed();
            } else if (v == statusView) {
                ((MusicChoosePresenter) presenter).loadData();
            } else if (v.getId() == R.id.search_layout) {
                MusicSearchActivity.start(MusicChooseActivity.this, 33, selectedMusic);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK, even when nothing is selected, and finishes without calling
        // super.
        Intent intent = new Intent();
        intent.putExtra("key_default_result", selectedMusic);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the raw binder in the service interface for the controller.
            playerController.setService(IMusicPlayerService.MusicPlayerStub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            playerController.setService(null);
        }
    };

    @Override
    public Context getActivityContext() {
        return this;
    }
}
