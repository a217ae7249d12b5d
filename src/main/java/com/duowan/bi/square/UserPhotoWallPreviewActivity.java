/*
 * Shows a list of picture paths full-screen in a swipeable pager, starting at a requested index,
 * with an edit button that leads to UserPhotoWallEditActivity. Callers launch it through start,
 * which packs the paths, the start index and a page id into the intent. initData reads these back,
 * drops empty paths and builds one ImgDialogFragment per remaining path. finish plays a zoom exit
 * animation except when the user leaves for the edit screen.
 */
package com.duowan.bi.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.ImgDialogFragment;
import com.duowan.bi.common.bean.ImageBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserPhotoWallPreviewActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager viewPager;
    private TextView editButton;
    private int currentIndex = 0;
    /**
     * Page id returned by getPageId; it defaults to 4 and is replaced by the "from_topic" extra.
     */
    private int fromTopic = 4;
    /**
     * Cleared when heading to the edit screen, so the zoom exit transition does not override the
     * next activity's entrance.
     */
    private boolean animateOnFinish = true;

    @Override
    public boolean initViews() {

        setContentView(R.layout.user_photo_wall_preview_activity);
        viewPager = (ViewPager) findViewById(R.id.vp_image_viewer);
        editButton = (TextView) findViewById(R.id.btn_photo_wall_edit);

        viewPager.setPageMargin(10);
        return true;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        fromTopic = intent.getIntExtra("from_topic", 4);
        ArrayList<String> files = (ArrayList<String>) intent.getSerializableExtra("files");
        // A null or empty list, or one holding only empty paths, leaves the pager without an
        // adapter.
        if (files != null && files.size() > 0) {
            ArrayList<String> filterFiles = filterEmptyPaths(files);
            if (filterFiles.size() > 0) {
                // The index refers to the caller's unfiltered list. For example, files ["a", "",
                // "b"] with index 2 filter to ["a", "b"]; 2 is out of range, so page 0 ("a") is
                // shown.
                currentIndex = intent.getIntExtra("index", 0);
                viewPager.setAdapter(new ImgPreviewPagerAdapter(getSupportFragmentManager(), filterFiles));
                viewPager.setCurrentItem(currentIndex < filterFiles.size() ? currentIndex : 0);
            }
        }
    }

    @Override
    public void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UserPhotoWallPreviewActivity.this, "userphotowallsetbtnclick");
                startActivity(new Intent(UserPhotoWallPreviewActivity.this, UserPhotoWallEditActivity.class));
                // Must be set before finish, because finish reads the flag.
                animateOnFinish = false;
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public int getPageId() {
        return fromTopic;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    public void finish() {
        super.finish();
        if (animateOnFinish) {
            overridePendingTransition(R.anim.activity_anim_finish_zoomin, R.anim.activity_anim_finish_zoomout);
        }
    }

    /**
     * Passes the list as a Serializable extra, which initData casts back to ArrayList<String>.
     */
    public static void start(Context context, ArrayList<String> picPaths, int index, int fromTopic) {
        Intent intent = new Intent(context, UserPhotoWallPreviewActivity.class);
        intent.putExtra("files", picPaths);
        intent.putExtra("index", index);
        intent.putExtra("from_topic", fromTopic);
        context.startActivity(intent);
    }

    private ArrayList<String> filterEmptyPaths(ArrayList<String> srcPaths) {
        ArrayList<String> filterPaths = new ArrayList<>();
        for (String path : srcPaths) {
            if (!TextUtils.isEmpty(path)) {
                filterPaths.add(path);
            }
        }
        return filterPaths;
    }

    /**
     * Builds every page's fragment up front, each holding its ImageBean in the arguments under
     * "ext_img_bean", so getItem only indexes into the list.
     */
    public static class ImgPreviewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public ImgPreviewPagerAdapter(FragmentManager fm, ArrayList<String> picPathLs) {
            super(fm);
            ArrayList<ImageBean> imgBeans = ImageBean.createImageBeans(picPathLs, "", 2);
            for (int i = 0; i < imgBeans.size(); i++) {
                Fragment imgDialogFragment = new ImgDialogFragment();
                ImageBean imgBean = imgBeans.get(i);
                Bundle arguments = new Bundle();
                arguments.putSerializable("ext_img_bean", imgBean);
                imgDialogFragment.setArguments(arguments);
                fragments.add(imgDialogFragment);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // When the list is empty, getCount is 0, so the pager asks for no items.
            return fragments.size() == 0 ? null : fragments.get(position);
        }
    }
}
