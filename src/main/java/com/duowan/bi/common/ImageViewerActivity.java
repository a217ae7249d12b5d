/*
 * Takes a list of pictures through the launch intent and shows them full screen in a ViewPager. A
 * label at the top shows the picture's number out of the total, and a save button appears at the
 * bottom when both LaunchOption flags allow it. launch packs the list, start index, page id and
 * option into extras; initViews reads them back, builds the views in code and fits the start index
 * into range. Each page loads the picture's path, or a video's cover picture, and a tap on it
 * closes the screen. saveCurrent copies the current picture's cached file into a public folder.
 */
package com.duowan.bi.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures to swipe through, with the number of the picture and (unless the launch
 * option hides it) a bar to save the picture shown.
 */
public class ImageViewerActivity extends BaseActivity {
    /**
     * These intent extra keys are shared by launch and initViews, so both sides must use the same
     * names.
     */
    private static final String EXT_IMAGES = "ext_images";
    private static final String EXT_INDEX = "ext_index";
    private static final String EXT_PAGE_ID = "ext_page_id";
    private static final String EXT_OPTION = "ext_option";

    /**
     * What the viewer shows besides the pictures.
     */
    public static class LaunchOption implements Serializable {
        /**
         * The save button is added only when this flag and showBottomOperateBtn are both true.
         */
        public boolean showBottomBar = true;
        public boolean showBottomOperateBtn = true;
    }

    private ArrayList<ImageBean> images;
    private int pageId;
    private ViewPager viewPager;
    private TextView indexView;

    public static void launch(Context context, List<ImageBean> images, int index, int pageId, LaunchOption option) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        // The list is copied into an ArrayList because the extra needs a Serializable value. A
        // null list becomes an empty one, which initViews then rejects.
        intent.putExtra(EXT_IMAGES, images != null ? new ArrayList<>(images) : new ArrayList<ImageBean>());
        intent.putExtra(EXT_INDEX, index);
        intent.putExtra(EXT_PAGE_ID, pageId);
        intent.putExtra(EXT_OPTION, option != null ? option : new LaunchOption());
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getTitleBarLayoutId() {
        return 0;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean initViews() {
        Intent intent = getIntent();
        images = (ArrayList<ImageBean>) intent.getSerializableExtra(EXT_IMAGES);
        // With nothing to show, no views are built and false is returned.
        if (images == null || images.isEmpty()) {
            return false;
        }
        pageId = intent.getIntExtra(EXT_PAGE_ID, 0);
        // A missing option falls back to the defaults, under which the save button is shown.
        LaunchOption option = (LaunchOption) intent.getSerializableExtra(EXT_OPTION);
        if (option == null) {
            option = new LaunchOption();
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexView = new TextView(this);
        indexView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indexParams.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
        root.addView(indexView, indexParams);
        if (option.showBottomBar && option.showBottomOperateBtn) {
            TextView saveView = new TextView(this);
            saveView.setText("保存");
            saveView.setTextColor(Color.WHITE);
            saveView.setPadding(40, 30, 40, 30);
            FrameLayout.LayoutParams saveParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            saveParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.END;
            root.addView(saveView, saveParams);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCurrent();
                }
            });
        }
        setContentView(root);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView view = new SimpleDraweeView(container.getContext());
                view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                ImageBean bean = images.get(position);
                // A video entry shows its cover picture. saveCurrent makes the same choice, so the
                // file it saves is the one displayed.
                String path = bean.getVideo() != null ? bean.getVideo().getThumbImagePath() : bean.getPath();
                ImageSelectorUtil.loadImage(view, path);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that the ViewPager drops are detached from the container.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the requested index to the list. With 5 pictures, 7 becomes 4 and -2 becomes 0.
        int index = Math.max(0, Math.min(intent.getIntExtra(EXT_INDEX, 0), images.size() - 1));
        viewPager.setCurrentItem(index);
        // Sets the label directly instead of relying on the page listener to fire for the start
        // page.
        showIndex(index);
        return true;
    }

    private void showIndex(int position) {
        // Positions are zero-based, so position 0 of 5 reads "1/5".
        indexView.setText((position + 1) + "/" + images.size());
    }

    /**
     * Copies the picture shown (from the image cache, or the local file) into the user's pictures.
     */
    private void saveCurrent() {
        ImageBean bean = images.get(viewPager.getCurrentItem());
        // The file is looked up in the cache by the displayed path. Null is treated as the picture
        // not being loaded yet, and nothing is written.
        File source = CommonUtils.getCachedFile(bean.getVideo() != null ? bean.getVideo().getThumbImagePath() : bean.getPath());
        if (source == null) {
            ToastUtil.showError("图片还没有加载完成");
            return;
        }
        // The file name is the bean's name plus an underscore, if it has a name, then the current
        // time in milliseconds, then .gif or .jpg according to the bean's gif flag. For example,
        // the name "cat" gives cat_<millis>.jpg.
        String name = bean.getName() != null && !bean.getName().isEmpty() ? bean.getName() + "_" : "";
        File target = new File(CommonUtils.getPublicDirectory(CommonUtils.CacheFileType.DOUTU),
                name + System.currentTimeMillis() + (bean.isGif() ? ".gif" : ".jpg"));
        if (FileUtils.copyFile(source, target)) {
            // The media scan is requested only after a successful copy, and the toast names the
            // folder that was written to.
            FileUtils.notifyMediaScan(this, target);
            ToastUtil.showSuccess("已保存到" + target.getParent());
        } else {
            ToastUtil.showError("保存失败");
        }
    }
}
