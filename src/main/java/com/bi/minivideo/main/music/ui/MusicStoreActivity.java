package com.bi.minivideo.main.music.ui;

import com.bi.musicstore.music.MusicCategory;
import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.common.NoDataFragment;
import com.bi.baseui.viewpager.SelectedViewPager;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.CameraRecordFinishEvent;
import com.bi.minivideo.main.event.MusicClipEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicNavInfoErrorEvent;
import com.bi.minivideo.main.event.MusicNavInfoEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.music.MusicReporter;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.utils.stat.StatReporter;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.valid.BlankUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.core.axis.Axis;

public class MusicStoreActivity extends BaseActivity implements MusicSelectListener {

    private static final String TAG = "MusicStoreActivity";

    private MusicStoreSearchFragment searchFragment;

    private SelectedViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private MusicStorePagerAdapter pagerAdapter;
    private int currentPage = 0;
    private boolean pageSelectedOnce = false;

    // 默认选中的分类 id
    private int defaultNavigateId = -1;

    private int recordDuration;

    // 判断MusicStoreActivity 是从哪里跳转过来的
    private String musicFromPath;

    private View networkStateView;

    private MusicClipCompoent clipComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_musicstore);

        setStatusBarColor(R.color.status_bar_color);
        recordDuration = getIntent().getIntExtra("record_duration", 20);

        musicFromPath = getIntent().getStringExtra("music_from_path");
        defaultNavigateId = getIntent().getIntExtra("music_default_navigate_id", -1);
        initViews();

        // 请求后台接口
        Axis.INSTANCE.getService(IMusicStoreCore.class).requestNavData(0);
        searchFragment = MusicStoreSearchFragment.newInstance();
        // 设置music如果下载完毕，可以自动播放
        Axis.INSTANCE.getService(IMusicStoreCore.class).setEnableAutoPlayAfterDownloaded(true);

        MusicReporter.reportEnter(MusicReporter.getSource(musicFromPath));    // 点击音乐按钮入口埋点。
    }

    private void initViews() {
        networkStateView = findViewById(R.id.internet_state);
        networkStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
                intent.setAction("android.intent.action.VIEW");

                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    MLog.info(TAG, "resolveActivity null --" + intent);
                    intent = new Intent(Settings.ACTION_SETTINGS);
                }

                try {
                    startActivity(intent);
                } catch (Throwable t) {
                    MLog.error(TAG, t);
                }
            }
        });

        initTitleBar();

        viewPager = (SelectedViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.video_music_tabs);
        tabStrip.setTypeface(null, Typeface.NORMAL);
        tabStrip.setShouldExpand(false);
        tabStrip.setUnderlineShaderColors(getResources().getColor(R.color.status_bar_color), getResources().getColor(R.color.status_bar_color));
        tabStrip.setUseFadeEffect(true);
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.1f);

        tabStrip.setOnPageChangeListener(new PagerSlidingTabStrip.SlidingTabListener() {

            @Override
            public void onPageSelected(int oldPosition, int position) {
                MLog.info(TAG, "onPageSelected : " + position);
                Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(false);

                // 分页切换时，音乐播放组件动画
                Sly.Companion.postMessage(new MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL));
                Sly.Companion.postMessage(new MusicInfoStateEvent(false));

                if (pageSelectedOnce && pagerAdapter.getItems() != null && position < pagerAdapter.getItems().size()) {
                    MusicCategory category = pagerAdapter.getItems().get(position);
                    MusicReporter.reportPageSelect(MusicReporter.getSource(musicFromPath),
                            String.valueOf(category.id));
                }
                pageSelectedOnce = true;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTitleBar() {
        this.findViewById(R.id.titlebar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.findViewById(R.id.titlebar_right).setOnClickListener((v) -> onUploadClick(v));

        // 搜索
        ((TextView) this.findViewById(R.id.music_search_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(false);

                // 这个是音乐播放
                Sly.Companion.postMessage(new MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL));

                Sly.Companion.postMessage(new MusicInfoStateEvent(false));

                searchFragment.show(getSupportFragmentManager(), "MusicStoreSearchFragment");
                MusicReporter.reportSearchClick(MusicReporter.getSource(musicFromPath));
            }
        });
    }

    private void onUploadClick(View v) {

        requestPermissions(new PermissionCallbackEx() {
            @Override
            public void hasPermission() {
                Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(false);
                Sly.Companion.postMessage(new MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL));
                Sly.Companion.postMessage(new MusicInfoStateEvent(false));
                UploadMusicActivity.Companion.start(MusicStoreActivity.this, 33, recordDuration);
            }

            @Override
            public void noPermission() {
            }

            @Override
            public void onPermissionDialogShow() {
            }
        }, (permissions, grantResults) -> {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        MusicReporter.reportUploadClick(MusicReporter.getSource(musicFromPath));
        StatReporter.report("14107", "0001", new HashMap<String, String>() {{
                    put("key1", String.valueOf(EditActivity.getStatisticKey1Value()));
                    put("key2", String.valueOf(EditActivity.getStatisticKey2Value()));
                }});
    }

    // tabStrip 布局&回调
    public void showNavTabs(List<MusicCategory> musicStoreNavInfos) {
        pagerAdapter = new MusicStorePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setItems(musicStoreNavInfos);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(2);
        selectDefaultPage(musicStoreNavInfos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            networkStateView.setVisibility(View.GONE);
        }

        YYTaskExecutor.postToMainThread(() -> resumeMusicPlay(), 200);
    }

    private static void resumeMusicPlay() {
        Axis.INSTANCE.getService(IMusicStoreCore.class).restorePlayMusic(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        Axis.INSTANCE.getService(IMusicStoreCore.class).restorePlayMusic(false);
    }

    // 根据默认分类 id 选择初始 tab
    public void selectDefaultPage(List<MusicCategory> infos) {

        if (viewPager != null) {
            int defaultItem = -1;
            int fallbackItem = -1;
            for (MusicCategory info : infos) {
                if (defaultNavigateId == info.id && defaultItem < 0) {
                    defaultItem = infos.indexOf(info);
                }
                if (1 == info.id && fallbackItem < 0) {
                    fallbackItem = infos.indexOf(info);
                }
            }
            if (defaultItem >= 0) {
                currentPage = defaultItem;
            } else if (fallbackItem >= 0) {
                currentPage = fallbackItem;
            }

            if (infos.size() > 0) {// 如果有数据就偏移一个position，默认第一页是本地歌曲tab
                currentPage = currentPage + 1;
            }
            //Set current Item, viewpager need data set before this.
            viewPager.setCurrentItem(currentPage, true);
        }
    }


    /**
     * 后台返回音乐分类导航数据.
     */
    @MessageBinding
    public void onRequestMusicStoreNavInfo(MusicNavInfoEvent event) {
        List<MusicCategory> navInfos = event.getNavInfos();
        MLog.info(TAG, "alice-musicstore onRequestMusicStoreNavInfo navInfo size() = %d ", navInfos.size());

        showNavTabs(navInfos);

        // 如果tab分类是空的，提示一下暂无数据.
        if (BlankUtil.isBlank(navInfos)) {
            showStatus(R.drawable.no_data, getString(R.string.music_no_data));
        }
    }

    /**
     * 后台请求音乐分类导航数据失败.
     */
    @MessageBinding
    public void onRequestMusicStoreNavInfoError(MusicNavInfoErrorEvent event) {
        MLog.info(TAG, "alice-musicstore onRequestMusicStoreNavInfoError error = " + event.getError());
        List<MusicCategory> empty = new ArrayList<>();
        showNavTabs(empty);

        // 直接提示一下暂无音乐
        if (BlankUtil.isBlank(empty)) {
            showStatus(R.drawable.no_data, getString(R.string.no_music));
        }
    }

    /**
     * 点击音乐弹出剪辑界面．
     */
    @MessageBinding
    public void onMusicClipResponse(MusicClipEvent event) {
        MusicInfo2 info = event.getMusicInfo();
        if (info == null || StringUtils.isEmpty(info.musicPath)) return;
        MLog.info(TAG, "alice-musicstore onMusicClipResponse musicPath = " + info.musicPath);

        clipComponent = MusicClipCompoent.newInstance(info, recordDuration, this, true, 0);
        if (!clipComponent.isShowing()) {
            clipComponent.show(getSupportFragmentManager(), "MusicClipCompoent");
        }
    }

    @MessageBinding
    public void finishCameraRecordFromMusic(CameraRecordFinishEvent event) {
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }

        MLog.info(TAG, "finishCameraRecordFromMusic.");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Axis.INSTANCE.getService(IMusicStoreCore.class).resetCachedMusicState();
        Axis.INSTANCE.getService(IMusicStoreCore.class).setEnableAutoPlayAfterDownloaded(false);
        if (!"music_from_edit".equals(musicFromPath)) {
            Axis.INSTANCE.getService(IMusicStoreCore.class).releasePlayState();
        }
    }

    @Override
    public void onMusicItemChanged(MusicInfo2 oldMusic, int oldTime) {
    }

    @Override
    public void finishWithResult(MusicInfo2 musicInfo2, int clipbeginTime, int duration, int index) {
        Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic("", false);
        Intent intent = new Intent();
        if (musicInfo2 != null) {
            intent.putExtra("music_info", musicInfo2);
        }

        if (clipbeginTime >= 0) {
            intent.putExtra("music_start_time", clipbeginTime);
        }

        if (duration >= 0) {
            intent.putExtra("music_record_duration", duration);
        }

        if ("music_from_main".equals(this.musicFromPath) || "music_from_push".equals(this.musicFromPath)) {
            intent.setClass(BasicConfig.getInstance().getAppContext(), RecordActivity.class);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK, intent);
        }

        finish();

        if (musicInfo2 == null) {
            return;
        }
        if (musicInfo2.position != -1) {
            MusicReporter.reportMusicSelect(musicInfo2.position + 1, "" + musicInfo2.id, "");
        } else {
            MusicReporter.reportMusicSelectFrom(MusicReporter.getSource(musicFromPath),
                    String.valueOf(musicInfo2.id), String.valueOf(index));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {    // 33 upload's result
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    //get user music operator in this page from
    public String getMusicFromPath() {
        return musicFromPath;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    private class MusicStorePagerAdapter extends FragmentStatePagerAdapter {
        private List<MusicCategory> items = new ArrayList<>();
        private final MusicCategory localItem;

        MusicStorePagerAdapter(final FragmentManager fm) {
            super(fm);
            localItem = new MusicCategory(0, getString(R.string.local_music_short), null);
        }

        public List<MusicCategory> getItemsCopy() {
            return new ArrayList<>(items);
        }

        @Override
        public Fragment getItem(final int position) {
            if (items != null) {
                // 第一页本地tab
                MusicCategory item = items.get(position);
                if (item == localItem) {
                    return LocalMusicFragment.newInstance();
                } else {
                    return MusicStoreFragment.newInstance(item);
                }
            } else {
                return new Fragment();
            }

        }

        @Override
        public int getCount() {
            return items.size();
        }

        public List<MusicCategory> getItems() {
            return items;
        }

        public void setItems(List<MusicCategory> datas) {
            if (!BlankUtil.isBlank(datas)) {
                items.clear();
                items.addAll(datas);
                items.add(0, localItem);    // 设置第一页本地音乐tab
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return items.get(position).name;
        }
    }

    /**
     * Showing a status,such as loading view,empty view,error view or other custom status
     */
    public void showStatus(int image, CharSequence text) {
        if (!isActive()) {
            return;
        }
        View statusLayout = findViewById(com.bi.baseui.R.id.status_layout);
        if (statusLayout == null) {
            MLog.error(TAG, "bob, had not set layout id ");
            return;
        }

        //Create the status view.
        NoDataFragment fragment = NoDataFragment.newInstance(image, text);
        getSupportFragmentManager().beginTransaction().replace(statusLayout.getId(), fragment,
                "STATUS_TAG").commitAllowingStateLoss();
    }

}
