package com.duowan.bi.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.utils.ImageFileUtils;
import com.duowan.bi.utils.ImageSaveUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager viewPager;
    private ImageView backButton;
    private Button saveButton;

    private ArrayList<String> imagePaths;
    private int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initViews() {
        setContentLayout(R.layout.image_viewer_activity, false);

        viewPager = (ViewPager) findViewById(R.id.vp_image_viewer);
        backButton = (ImageView) findViewById(R.id.back_iv);
        saveButton = (Button) findViewById(R.id.save_img_btn);
        // Leaves a 10-pixel gap between pages.
        viewPager.setPageMargin(10);

        setTitleText("图片预览");
        return true;
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent i = getIntent();

        // Without a "files" list no adapter is set, though the current item is still requested.
        imagePaths = (ArrayList<String>) i.getSerializableExtra("files");
        startIndex = i.getIntExtra("index", 0);

        if (imagePaths != null) {
            viewPager.setAdapter(new ImagePagerAdapter(imagePaths));
        }

        viewPager.setCurrentItem(startIndex);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv)
            finish();
        else if (v.getId() == R.id.save_img_btn) {
        }
    }

    final void saveCurrentImage() {
        int currentIndex = viewPager.getCurrentItem();
        String imageName = imagePaths.get(currentIndex);

        if (imageName != null) {
            File file = null;
            String extName = null;

            if (imageName.startsWith("http://")) {
                file = ImageLoader.getInstance().getDiskCache().get(imageName);
                extName = ImageSaveUtils.getExtension(imageName);
            } else {
                file = new File(imageName);
                extName = ".jpg";
            }

            ImageSaveUtils.saveImage(this, file, extName, new ImageSaveCallback(this));
        }
    }

    /**
     * Keeps its own reference to the list it was given; getCount treats null as zero pages.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> imagePaths;

        public ImagePagerAdapter(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            return imagePaths != null ? imagePaths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the PhotoView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String imgPath = imagePaths.get(position);

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);

            // A null path falls through to decodeBitmap rather than the loader.
            if(imgPath != null && imgPath.startsWith("http://")) {
                ImageLoader.getInstance().displayImage(imgPath, photoView, builder.build(), new ImageLoadListener(ImageViewerActivity.this));
            } else {
                Bitmap bmpOriginal = ImageFileUtils.decodeBitmap(imgPath);
                photoView.setImageBitmap(bmpOriginal);
            }

            // Each page fills the pager.
            container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            photoView.setOnViewTapListener(new PhotoTapListener(ImageViewerActivity.this));
            photoView.setOnLongClickListener(new PhotoLongClickListener(ImageViewerActivity.this));

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; pages are built anew in instantiateItem.
            container.removeView((View) object);
        }
    }
}
