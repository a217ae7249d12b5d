/*
 * Supplies one FloatWinFaceMixTabFragment per face template category and remembers the page
 * currently shown. Each fragment is created with the adapter's page size, span count, face mode
 * and style, plus the single face in mode 1 or the pair faces in mode 2. getItemPosition always
 * answers POSITION_NONE, so every notifyDataSetChanged rebuilds all pages; that is how changed
 * settings or faces reach existing pages. The setters themselves never notify.
 */
package com.duowan.bi.floatwindow.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.floatwindow.FloatWinFaceMixTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗~换脸模板，列表适配器
 */
public class FloatWinFaceTempatePagerAdapter extends FragmentStatePagerAdapter {
    private FloatWinFaceMixTabFragment currentFragment;

    private FaceObjImg singleFaceImg; //单脸数据
    private FaceObjImg pairFaceImgFirst; //双脸数据
    private FaceObjImg pairFaceImgSecond;
    /**
     * 一页最大Item数
     */
    private int itemsPerPage = 30;

    /**
     * 每行item数
     */
    private int spanCount = 4;

    /**
     * 换脸模式：单脸、多脸
     */
    private int faceMode = 1;
    private int faceStyle = 0;
    private ArrayList<FaceTemplateCategory> categories = new ArrayList<>();

    public FloatWinFaceTempatePagerAdapter(FragmentManager fm) {
        super(fm);
        // Starts from the app-wide issued face mode and style.
        setFaceModeAndStyle(FaceObjImg.getFaceIssued(), FaceObjImg.getFaceStyle());
    }

    public void setFaceModeAndStyle(int faceMode, int faceStyle) {
        this.faceMode = faceMode;
        this.faceStyle = faceStyle;
    }

    public void setItemsPerPage(int count) {
        this.itemsPerPage = count;
    }

    public List<DoutuFloatWinFaceImage> getCurrentFragmentImages() {
        List<DoutuFloatWinFaceImage> result = new ArrayList<>();
        // Returns a copy, which is empty until a page has been set as primary.
        if (currentFragment != null && currentFragment.getCurrentData().size() > 0) {
            result.addAll(currentFragment.getCurrentData());
        }
        return result;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        FloatWinFaceMixTabFragment fragment =
                FloatWinFaceMixTabFragment.newInstance(categories.get(position), itemsPerPage, spanCount);
        fragment.setFaceOptions(faceMode, faceStyle);
        // A mode other than 1 or 2 gives the fragment no face data.
        if (faceMode == 1) { //单脸模式
            fragment.setFirstFaceImg(singleFaceImg);
        } else if (faceMode == 2) {  //双脸模式
            fragment.setFaceImgs(pairFaceImgFirst, pairFaceImgSecond);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).categoryName;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Tracks the shown page for getCurrentFragmentImages; the cast holds because getItem only
        // creates this fragment type.
        currentFragment = (FloatWinFaceMixTabFragment) object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public ArrayList<FaceTemplateCategory> getCategories() {
        // Returns a copy, so callers cannot change the adapter's own list.
        ArrayList<FaceTemplateCategory> faceTemplateCategories = new ArrayList<FaceTemplateCategory>();
        for (FaceTemplateCategory fc : categories) {
            faceTemplateCategories.add(fc);
        }
        return faceTemplateCategories;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void clearCategories() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Compares entry by entry by reference, so an equal but newly built list still counts as
     * changed. Without reset the new entries are appended: old [A, B] with new [A, C] and reset
     * false becomes [A, B, A, C], while new [A, B] with the same objects does nothing. A null or
     * empty list is ignored, so clearCategories is the way to empty it.
     */
    public void updateCategories(ArrayList<FaceTemplateCategory> newCategories, boolean reset) {
        if (newCategories != null && newCategories.size() > 0) {
            int oldCount = categories.size();
            boolean isChanged = newCategories.size() != oldCount;
            if (!isChanged) {
                for (int idx = 0; idx < oldCount && idx < newCategories.size(); idx++) {
                    FaceTemplateCategory newCategory = newCategories.get(idx);
                    FaceTemplateCategory current = categories.get(idx);
                    if (newCategory != current) {
                        isChanged = true;
                        break;
                    }
                }
            }
            if (isChanged) {
                if (reset) {
                    categories.clear();
                }
                categories.addAll(newCategories);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds without comparing to the current list; like updateCategories, it ignores a null or
     * empty list.
     */
    public void appendCategories(ArrayList<FaceTemplateCategory> moreCategories, boolean reset) {
        if (moreCategories != null && moreCategories.size() > 0) {
            if (reset) {
                categories.clear();
            }
            categories.addAll(moreCategories);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置单脸图片
     *
     * @param faceObjImg
     */
    public void setSingleFaceImg(FaceObjImg faceObjImg) {
        this.singleFaceImg = faceObjImg;
    }

    public void setPairFaceImgs(FaceObjImg firstFaceObj, FaceObjImg secondFaceObj) {
        this.pairFaceImgFirst = firstFaceObj;
        this.pairFaceImgSecond = secondFaceObj;
    }
}
