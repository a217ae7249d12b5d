/*
 * Shows saved materials in a tabbed pager and runs an edit mode in which items on the current tab
 * can be selected and deleted from a bottom bar. There is an image tab only when the material
 * cache directory exists, and the video tab always comes last. The activity owns the title-bar
 * buttons and the bottom bar. Page fragments that implement IDeleteState or IBottomState receive
 * edit-mode changes and bottom-button clicks, and send back label text, colour and enabled state
 * through updateBottomState.
 */
package com.duowan.bi.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.me.bean.BottomButtonState;
import com.duowan.bi.me.view.LocalEditedBrowseViewPager;
import com.duowan.bi.utils.CommonUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 已编辑资源浏览页面
 */

public class LocalEditedBrowseActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private LocalEditedBrowseViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private ImageView editBtn;
    private TextView doneBtn;

    private TextView selectAllBtn;
    private TextView deleteBtn;
    private View bottomLayout;

    private FragmentTabAdapter tabAdapter;

    @Override
    public boolean initViews() {
        setContentView(R.layout.me_user_local_collection_activity);
        tabLayout = findViewById(R.id.pager_tag_strip);
        viewPager = findViewById(R.id.content_pager);

        selectAllBtn = findViewById(R.id.tv_select_all_btn);
        deleteBtn = findViewById(R.id.tv_delete_selected_btn);
        bottomLayout = findViewById(R.id.ll_bottom_btn_layout);

        setTitleText("保存素材");

        // The edit icon and the done text share the right side of the title bar. Only one of them
        // is visible at a time, and the page starts outside edit mode.
        editBtn = showRightImage(R.drawable.ic_menu_remove);
        doneBtn = setRightText("完成");
        doneBtn.setVisibility(View.GONE);
        editBtn.setVisibility(View.VISIBLE);

        return true;
    }

    @Override
    public void initData() {
        // When getCacheDir gives null, no image page is built, so page 0 is the video fragment and
        // only one tab exists.
        File imgDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.MATERIAL);

        ArrayList<Fragment> fragments = new ArrayList<>();

        if(imgDir != null) {
            fragments.add(LocalEditedImgBrowseFragment.newInstance(imgDir.getAbsolutePath()));
        }

        fragments.add(new LocalEditedVideoBrowseFragment());

        // The adapter keeps these instances, swapped for any the fragment manager restores, and
        // getItem returns them. That lets the activity
        // call IDeleteState and IBottomState on the fragment shown on each page.
        tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
    }

    @Override
    public void bindListeners() {
        editBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);

        // Links the tab strip to the pager, so tab titles come from
        // FragmentTabAdapter.getPageTitle.
        tabLayout.setViewPager(viewPager);

        //要同步设置viewpager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The activity's edit mode follows the new page's own delete flag. Moving to a
                // page that is not deleting hides the bottom bar, and setEditMode writes the same
                // flag back to that page.
                Fragment object = tabAdapter.getItem(i);
                if(object instanceof IDeleteState) {
                    IDeleteState deleteFragment =  (IDeleteState)object;
                    boolean isOnDeleteState = deleteFragment.isDeleteState();
                    LocalEditedBrowseActivity.this.setEditMode(isOnDeleteState);
                }

                // Replaces the bottom labels left over from the previous page with the selected
                // page's own state. Nothing changes when the page lacks IBottomState.
                IBottomState bottomState = getCurrentBottomState();
                if(bottomState != null) {
                    BottomButtonState bottomButtonState = bottomState.getBottomState();
                    updateBottomState(bottomButtonState);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void onClick(View view) {
        // Swiping is locked while editing, so a selection always belongs to one page. Done unlocks
        // it.
        if(view == editBtn) {
            setEditMode(true);
            viewPager.setScrollable(false);
        } else if(view == doneBtn) {
            setEditMode(false);
            viewPager.setScrollable(true);
        } else if(view == deleteBtn) {
            deleteSelected();
        } else if(view == selectAllBtn) {
            selectAll();
        }

    }

    /**
     * Entering edit mode always resets the labels to plain select-all and delete text, in the same
     * grey the image fragment uses for zero selected. The fragment's later updates then overwrite
     * these labels. In both directions the flag is also pushed to the fragment on the current
     * page.
     */
    private void setEditMode(boolean isEdit) {
        if(isEdit) {
            editBtn.setVisibility(View.GONE);
            doneBtn.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            // The edit icon is disabled while hidden, and leaving edit mode enables it again
            // before showing it.
            editBtn.setEnabled(false);

            selectAllBtn.setText("全选");
            deleteBtn.setText("删除");
            deleteBtn.setTextColor(0xff999999);
        } else {
            editBtn.setEnabled(true);
            doneBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }


        Fragment object = tabAdapter.getItem(viewPager.getCurrentItem());
        if(object instanceof IDeleteState) {
            ((IDeleteState)object).setDeleteState(isEdit);
        }
    }

    /**
     * Returns null when the current position has no fragment (getItem returns null past the end)
     * or when the fragment does not implement IBottomState. Callers skip the action in that case.
     */
    private IBottomState getCurrentBottomState() {
        Fragment object = tabAdapter.getItem(viewPager.getCurrentItem());

        if(object instanceof IBottomState) {
            return (IBottomState) object;
        } else {
            return null;
        }
    }

    private void deleteSelected() {
        IBottomState bottomState = getCurrentBottomState();
        if(bottomState != null) bottomState.onDeleteBtnClick();
    }

    private void selectAll() {
        IBottomState bottomState = getCurrentBottomState();
        if(bottomState != null) bottomState.onSelectAllBtnClick();
    }

    /**
     * Fragments call this after their selection changes. A null state leaves every label as it is.
     */
    public void updateBottomState(BottomButtonState bottomState) {
        if(bottomState == null) return;

        deleteBtn.setTextColor(bottomState.getDeleteTextColor());
        deleteBtn.setText(bottomState.getDeleteText());
        deleteBtn.setEnabled(bottomState.isDeleteEnabled());

        selectAllBtn.setText(bottomState.getSelectAllText());
    }

    /**
     * Pages come from a fixed list built once in initData, so getCount is simply the list size.
     */
    private static class FragmentTabAdapter extends FragmentPagerAdapter {
        private  ArrayList<Fragment> fragments;

        FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions at or past the end give null, which the instanceof checks in the activity
            // turn into no action.
            if(fragments == null || fragments.size() <= position) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Until this runs for a position, getItem still returns the instance built in
            // initData. After it runs, getItem returns the fragment the pager actually shows.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            if(fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles depend on the fragment at the position: the image fragment is the image tab
            // and any other is the video tab.
            if(getItem(position) instanceof LocalEditedImgBrowseFragment) {
                return "图片";
            } else {
                return "视频";
            }
        }
    }

    //对应的Fragment需要实现管理状态的接口,由Acivity通知进行操作，在TabChanged时需要
    public interface IDeleteState {
        /**
         * Read whenever a page becomes selected, so the title bar and bottom bar match that page.
         */
        boolean isDeleteState();
        void setDeleteState(boolean delState);

        /**
         * This activity never calls it. The image fragment uses it to turn a selection count into
         * bottom-bar labels.
         */
        void updateSelectedNumUI(int size);
    }

    /**
     * Lets the activity read a page's bottom-bar labels and pass the delete and select-all clicks
     * to that page.
     */
    public interface IBottomState {
        BottomButtonState getBottomState();
        void onDeleteBtnClick();
        void onSelectAllBtnClick();
    }
}
