/*
 * Shows a full-screen pager of Img entries passed in the launching Intent, opening at a given
 * index. It has a title built from the current file name, a share button, and a top bar that hides
 * and shows on tap. start puts the list and the position into extras. initData reads them back,
 * fills ImagePagerAdapter and moves to the position, and the page listener rebuilds the title on
 * each selection. ImagePagerAdapter keeps the views that destroyItem removes and reuses them for
 * later pages.
 */
package com.duowan.bi.me;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bi.photo.draweeview.OnPhotoTapListener;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.me.bean.Img;
import com.duowan.bi.me.view.PhotoDraweeViewPreviewLayout;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ShareUtils;
import com.duowan.bi.utils.UrlStringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalEditedImgPreviewActivity extends BaseActivity
        implements View.OnClickListener , OnPhotoTapListener {
    private ArrayList<Img> imgList;
    private ViewPager viewPager;

    private ImagePagerAdapter adapter;
    private View backBtn;
    private View shareBtn;

    private View topBar;
    private TextView titleView5;
    private View rootLayout;

    /**
     * The ArrayList goes as a Serializable extra, which initData reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, ArrayList<Img> imgList, int show) {
        Intent starter = new Intent(context, LocalEditedImgPreviewActivity.class);
        starter.putExtra(EXTRA_IMG_LIST, imgList);
        starter.putExtra(EXTRA_START_POS, show);
        context.startActivity(starter);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_edited_img_preview_activity);

        viewPager = findViewById(R.id.content_vp);
        backBtn = findViewById(R.id.back_iv);
        shareBtn = findViewById(R.id.share_tv);

        titleView5 = findViewById(R.id.title_tv);

        topBar = findViewById(R.id.float_top_bar);
        rootLayout = findViewById(R.id.root_layout);

        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        return true;
    }

    @Override
    public void initData() {
        imgList = (ArrayList)getIntent().getSerializableExtra(EXTRA_IMG_LIST);
        // Defaults to -1 when the extra is missing. ViewPager clamps negative items to 0, so the
        // first image is shown.
        int startPos = getIntent().getIntExtra(EXTRA_START_POS, -1);

        // Sets the title for the first image. When another page is selected, the listener from
        // bindListeners rebuilds the title for that page.
        setPageTitle(buildPageTitle(0));

        adapter.setImages(imgList, true);
        // Keeps up to three pages on each side of the current one alive. Only pages farther away
        // are destroyed and their views reused.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setCurrentItem(startPos, true);
    }



    @Override
    public void bindListeners() {
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        adapter.setTapListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                LocalEditedImgPreviewActivity.this.setPageTitle(LocalEditedImgPreviewActivity.this.buildPageTitle(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    /**
     * Does nothing when the list is missing, the position is past the end, or the current Img has
     * no path.
     */
    public void shareCurrentImage() {
        int current = viewPager.getCurrentItem();
        if(imgList == null || current >= imgList.size()) {
            return;
        }

        Img img = imgList.get(current);

        if(img == null || TextUtils.isEmpty(img.getPath())) {
            return;
        }

        // GIFs and other images go to different share calls with different share-source constants.
        boolean isGif = UrlStringUtils.isGif((img.getPath()));

        File file = new File(img.getPath());
        if(isGif) {
            ShareUtils.shareGif(LocalEditedImgPreviewActivity.this, file , ShareEntity.SHARE_FROM_GIF_MATERIAL_RESULT);
        } else {
            ShareUtils.shareImage(LocalEditedImgPreviewActivity.this, file , ShareEntity.SHARE_FROM_PIC_MATERIAL_RESULT);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.share_tv:
                shareCurrentImage();
                break;
            default:
                break;
        }
    }

    private static final String EXTRA_IMG_LIST = "ext_img_list";
    private static final String EXTRA_START_POS = "ext_start_position";

    @Override
    public void onOutsidePhotoTap() {
        toggleBars();
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        toggleBars();
    }

    /**
     * Hides the bar and sets the root background to bi_color_bg_000000 when the bar was visible.
     * When the bar was hidden, it shows the bar and clears the background with resource 0. Both
     * views are driven by the visibility read before the change.
     */
    private void toggleBars() {
        int visibility = topBar.getVisibility();
        topBar.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);

        rootLayout.setBackgroundResource(visibility == View.VISIBLE ? R.color.bi_color_bg_000000 : 0);
    }


    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * A pool of page views: destroyItem adds to it and instantiateItem takes from it first.
         */
        private LinkedList<PhotoDraweeViewPreviewLayout> recycledViews = null;
        private ArrayList<Img> images;
        private OnPhotoTapListener tapListener;

        private Context context;

        public ImagePagerAdapter(Context context) {
            this.context    = context;

            recycledViews   = new LinkedList<PhotoDraweeViewPreviewLayout>();
            images          = new ArrayList<Img>();
        }

        public void setTapListener(OnPhotoTapListener tapListener) {
            this.tapListener = tapListener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The removed view goes back to the pool instead of being discarded.
            container.removeView((View) object);
            recycledViews.add((PhotoDraweeViewPreviewLayout) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position < images.size()) {
                Img img = images.get(position);
                if(img != null) {
                    String name = img.getName();
                    if(name != null) {
                        return name;
                    }
                }
            }

            return "";
        }
        // 更新数据源
        public void setImages(List<Img> imgs, boolean isRefresh) {
            if(isRefresh) {
                images.clear();
            }
            images.addAll(imgs);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and re-create every page after
            // notifyDataSetChanged, so pages never show a stale image.
            return POSITION_NONE;
        }

        @Override
        public PhotoDraweeViewPreviewLayout instantiateItem(ViewGroup container, int position) {
            PhotoDraweeViewPreviewLayout photoView  = null;

            // Reuses a pooled view when there is one and creates a new view only when the pool is
            // empty.
            if (recycledViews.size() > 0) {
                photoView = recycledViews.pop();
            }

            if (photoView == null) {
                photoView = new PhotoDraweeViewPreviewLayout(context);
                // The tap listener is set only on views created here, and pooled views keep the
                // listener they were built with. setTapListener therefore has to run before pages
                // are created for it to reach them.
                photoView.setOnTapListener(tapListener);
            }

            Img image = images.get(position);

            if (image != null) {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImgPath(image.getPath());
            } else {
                // A null entry still takes up its page, as an invisible view, so positions stay
                // aligned with the list.
                photoView.setVisibility(View.INVISIBLE);
            }

            container.addView(photoView);
            return photoView;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void  setPageTitle(CharSequence titleStr) {
        titleView5.setText(titleStr);
    }

    /**
     * Splits the file name stem at underscores: the first part becomes the title, and the second
     * part becomes a date. For abc_123.jpg the stem is abc_123, the title is abc, and 123 is read
     * as milliseconds and formatted yyyy-MM-dd. For abc_xyz.png the date is the raw text xyz.
     */
    private CharSequence buildPageTitle(int position) {
        String path = imgList.get(position).getPath();
        String title= "";
        String date = "";

        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(!TextUtils.isEmpty(file.getName())) {
                title = file.getName();

                // Drops everything from the first dot onward, so a.b.jpg gives a.
                title = title.substring(0,title.indexOf("."));

                String[] words = title.split("_");
                if (words.length > 0) {
                    title = words[0];
                } else {
                    title = "";
                }
                // Names without an underscore produce no date, and the title is the whole stem.
                if (words.length > 1) {
                    try {
                        long time = Long.valueOf(words[1]);
                        // DateFormat.format(Object) accepts a Number as epoch milliseconds, which
                        // is why a Long is passed here.
                        date = new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(time));

                    } catch (NumberFormatException e) {
                        date = words[1];
                    }
                }
            }

        }

        // When there is no title, the date stands in for it. The fixed text 素材图片 is used only when
        // both are empty.
        if(TextUtils.isEmpty(title)) {
            title = TextUtils.isEmpty(date) ? "素材图片" : date;
        } else {
            if(!TextUtils.isEmpty(date)) {
                // The title and date are joined on two lines. The title gets size 14 and the date
                // size 10, with the date span starting one past the newline. For example, title
                // abc with a 10-character date gives spans 0 to 3 and 4 to 14.
                int len_title = title.length(), len_date = date.length();
                title = title + "\n" + date;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
                //设置字体大小（绝对值,单位：像素）
                spannableStringBuilder .setSpan(new AbsoluteSizeSpan(DensityUtil.toPx(14f)),0, len_title, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder .setSpan(new AbsoluteSizeSpan(DensityUtil.toPx(10f)), len_title + 1, len_title+1+len_date, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return spannableStringBuilder;
            }
        }

        return title;
    }

    @Override
    public int getPageId() {
        return 0;
    }
}
