/*
 * Hosts the news list fragment, forwarding an optional list, start position and next-page cursor
 * from the launching intent into the fragment's arguments.
 */
package com.duowan.bi.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.NewsListItem;
import com.video.yplayer.YVideoPlayer;

import java.util.ArrayList;

public class NewsMainActivity extends BaseActivity {
    /**
     * Arguments are set only for a non-empty list; otherwise the fragment gets none and, per
     * NewsMainFragment.initData, adds its banner header and loads the first page itself.
     * commitAllowingStateLoss lets the add go through even after state has been saved.
     */
    private void addNewsFragment(ArrayList<NewsListItem> datas, int position, long nextBeginId) {
        NewsMainFragment newsFragment = new NewsMainFragment();
        if (datas != null && datas.size() > 0) {
            Bundle data = new Bundle();
            data.putSerializable("ext_news_list", datas);
            data.putInt("ext_position", position);
            data.putLong("ext_next_begin_id",nextBeginId);
            newsFragment.setArguments(data);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.news_fragment_fl, newsFragment, "NewsMainFragment").commitAllowingStateLoss();
    }

    public static void start(Context context){
        context.startActivity(new Intent(context,NewsMainActivity.class));
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    public int getPageId() {
        return 3;
    }

    private void addDefaultNewsFragment() {
        addNewsFragment(null, 0, 0);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.news_main_activity);
        return true;
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        if (intent != null) {
            // A missing list extra reaches addNewsFragment as null, which also yields an
            // argument-free fragment; the cursor defaults to 1 here, unlike the 0 used by
            // addDefaultNewsFragment.
            addNewsFragment((ArrayList) intent.getSerializableExtra("ext_news_list"),
                    intent.getIntExtra("ext_position", 0), intent.getLongExtra("ext_next_begin_id",
                            1L));
        } else {
            addDefaultNewsFragment();
        }
    }

    @Override
    public void onBackPressed() {
        if (YVideoPlayer.backFromFullScreen(this)) return;
        super.onBackPressed();
    }
}
