/*
 * Lays out a news item's images either as one large image sized by its aspect ratio or as a grid
 * of equal square cells, and opens an image viewer at the tapped index. setImages rebuilds the
 * child views only when the list or the single flag differs from the last call. Each image view
 * carries an ImageTag with the shared list and its index, which onClick reads. mapThumbUrls
 * converts the list with ImageUrlUtils before the viewer opens.
 */
package com.duowan.bi.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageUrlUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 功能描述：资讯多图布局
 */
public class NewsMultipleImageLayout extends LinearLayout implements View.OnClickListener {
    private Context context;

    /**
     * Screen metrics; the width in pixels drives every size below.
     */
    private DisplayMetrics displayMetrics;
    /**
     * 图与图之间的间距，统一为 5dp
     */
    private int spacing;

    /**
     * layout 外围的间距，为图片间距的 3 倍
     */
    private int padding;

    /**
     * 是否单图模式
     */
    private boolean singleMode = false;
    /**
     * The list from the last rebuild, kept by reference and compared by isSameImages.
     */
    private ArrayList<String> images;

    public NewsMultipleImageLayout(Context context) {
        this(context, null);
    }

    public NewsMultipleImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsMultipleImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        padding = 3 * spacing;
    }

    /**
     * Keeps the text before the first '#'. For example "a.jpg#x" gives "a.jpg". Empty input gives
     * "", and so does "#", because Java's split drops trailing empty strings and returns an empty
     * array.
     */
    private String extractFirstUrl(String images) {
        if (TextUtils.isEmpty(images)) {
            return "";
        }

        String[] array = images.split("#");
        if (array.length > 0) {
            return array[0];
        }
        return "";
    }

    /**
     * Same only when the single flag matches, both lists are non-null and of equal size, and every
     * entry is equal position by position. A null new entry always counts as different.
     */
    private boolean isSameImages(ArrayList<String> newImages, boolean newSingle) {
        if (singleMode != newSingle) {
            return false;
        }
        if (newImages == null || images == null || newImages.size() != images.size()) {
            return false;
        }

        boolean bRet = true;
        for (int i = 0; i < newImages.size(); i++) {
            String newImage = newImages.get(i);
            String oldImage = images.get(i);
            if (newImage == null || !newImage.equals(oldImage)) {
                bRet = false;
            }

            if (!bRet) {
                break;
            }
        }

        return bRet;
    }

    public void setImages(ArrayList<String> newImages, boolean newSingle) {
        // Null or empty input returns at once and leaves the current children as they are.
        if (newImages == null || newImages.isEmpty()) {
            return;
        }

        if (!isSameImages(newImages, newSingle)) {
            removeAllViews();
            images = newImages;
            singleMode = newSingle;

            int imageNumber = newImages.size();
            if (imageNumber == 1) {// 图片个数为 1 张
                SimpleDraweeView singleImageView = new SimpleDraweeView(context);
                singleImageView.setId(R.id.news_image_sdv);
                singleImageView.setTag(new ImageTag(images, 0));
                LayoutParams lp = new LayoutParams(0, 0);
                // Full screen width minus padding on both sides.
                lp.width = displayMetrics.widthPixels - (padding << 1);
                String imageUrl = extractFirstUrl(newImages.get(0));
                float thumbRatio = ImageUrlUtils.getImageRatio(imageUrl);
                // Wide or square images use their ratio, and taller ones get a fixed 3:4 box. With
                // a width of 990, a ratio of 2 gives 495 and a ratio of 0.5 gives 1320.
                if (thumbRatio >= 1.0f) {
                    lp.height = (int) (lp.width / thumbRatio);
                } else {
                    lp.height = lp.width * 4 / 3;
                }

                addView(singleImageView, lp);

                singleImageView.getHierarchy().setPlaceholderImage(R.color.bg_list_img_default_color);
                // The single image loads the text before '#', while grid cells load the stored
                // string as given.
                ImageSelectorUtil.loadImage(singleImageView, imageUrl);
                singleImageView.setOnClickListener(this);
            } else {
                // Columns: the rounded square root, raised until a square grid holds every image.
                // 2 images give round(1.41)=1, raised to 2. 4 give 2. 5 give round(2.24)=2, raised
                // to 3.
                int imagePerRow = (int) Math.round(Math.sqrt(imageNumber));
                while ((imagePerRow * imagePerRow) < imageNumber) {
                    ++imagePerRow;
                }

                // 行数：在放满整行的前提下少于图片总数的最大行数再加 1
                int fullRows = imagePerRow;
                // The loop ends at the largest row count whose full rows hold fewer images than
                // there are, so rows = ceil(n / columns). For 5 images in 3 columns, 3*3 and 2*3
                // are both at least 5, so it stops at 1 and rows is 2. For 2 images in 2 columns,
                // rows is 1.
                while ((fullRows * imagePerRow) >= imageNumber) {
                    --fullRows;
                }

                int rows = fullRows + 1;
                // Example: a 1080px screen, padding 45 and spacing 15 in 3 columns gives (1080 -
                // 90 - 30) / 3 = 320px cells.
                int imageWidth = (displayMetrics.widthPixels - (padding << 1) - (spacing * (imagePerRow - 1))) / imagePerRow;

                for (int i = 0; i < rows; i++) {
                    // The row height equals the cell width, so cells are square.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageWidth);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // Every row except the last gets spacing below it.
                    if (i != rows - 1) {
                        lp.setMargins(0, 0, 0, spacing);
                    } else {
                        lp.setMargins(0, 0, 0, 0);
                    }

                    addView(linearLayout, lp);

                    for (int j = 0; j < imagePerRow; j++) {
                        int index = (i * imagePerRow) + j;
                        // The last row may be partial. Missing cells are simply not added, and no
                        // empty cells are added in their place.
                        if (index < newImages.size()) {
                            SimpleDraweeView imageView = new SimpleDraweeView(context);
                            imageView.setId(R.id.news_image_sdv);
                            imageView.setTag(new ImageTag(images, index));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setOnClickListener(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                            if (j != imagePerRow - 1) {
                                params.setMargins(0, 0, spacing, 0);
                            } else {
                                params.setMargins(0, 0, 0, 0);
                            }

                            String imageUrl = newImages.get(index);
                            imageView.getHierarchy().setPlaceholderImage(R.color.bg_list_img_default_color);
                            ImageSelectorUtil.loadImage(imageView, imageUrl);

                            linearLayout.addView(imageView, params);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.news_image_sdv) {
            ImageTag imageTag = (ImageTag) v.getTag();
            // The tag's index is checked against the list size before the viewer opens.
            if (imageTag.images != null && imageTag.images.size() > 0 && imageTag.images.size() > imageTag.position) {
                ArrayList<String> thumbs = mapThumbUrls(imageTag.images);
                ImageViewerLauncher.startImageViewer(context, thumbs, imageTag.position, 0);
            }
        }
    }

    /**
     * Entries whose converted URL is empty are dropped. A null or empty input is returned as it
     * is.
     */
    private ArrayList<String> mapThumbUrls(ArrayList<String> originImages) {
        ArrayList<String> images = new ArrayList<String>();
        if (originImages != null && originImages.size() > 0) {
            for (String url : originImages) {
                String imageUrl = ImageUrlUtils.getImageUrl(url);
                if (!TextUtils.isEmpty(imageUrl)) {
                    images.add(imageUrl);
                }
            }
        } else {
            return originImages;
        }
        return images;
    }

    /**
     * Tag set on each image view. It shares the layout's list by reference and stores the view's
     * index in it.
     */
    public class ImageTag {
        public ArrayList<String> images;
        public int position;

        public ImageTag(ArrayList<String> images, int position) {
            this.images = images;
            this.position = position;
        }
    }
}
