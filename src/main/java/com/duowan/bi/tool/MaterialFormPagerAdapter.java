package com.duowan.bi.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.duowan.bi.entity.FormItem;
import com.duowan.bi.tool.view.MaterialFormLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The forms of an H5 material, one page per preview page (page i holds the form items of preview
 * page i; a preview page without items gets an empty page). The forms are built at once, so all of
 * them are checked together when the material is made, not only the pages the pager has built.
 * Pictures are picked through the activity, which passes its results on.
 */
public class MaterialFormPagerAdapter extends PagerAdapter {

    public interface H5FormCheckListener {
        /**
         * @param result   whether every page's form is complete
         * @param formData form item id to value, from every page
         * @param images   form item id to picked picture path, from every page
         * @param tagArray page index to whether that page's form is complete
         */
        void onFormCheckResult(boolean result, HashMap<String, String> formData, HashMap<String, String> images, SparseBooleanArray tagArray);
    }

    private final Context context;
    private final SparseArray<MaterialFormLayout> forms = new SparseArray<>();
    private final int pageCount;

    public MaterialFormPagerAdapter(Context context, String materialId, SparseArray<ArrayList<FormItem>> formItems) {
        this.context = context;
        int count = 0;
        if (formItems != null) {
            for (int i = 0; i < formItems.size(); i++) {
                int page = formItems.keyAt(i);
                ArrayList<FormItem> items = formItems.valueAt(i);
                if (items == null || items.isEmpty()) {
                    continue;
                }
                MaterialFormLayout form = new MaterialFormLayout(context);
                if (context instanceof Activity) {
                    form.setHostActivity((Activity) context);
                }
                form.setSubmitVisible(false);
                form.initForms(materialId, items, null, 1);
                forms.put(page, form);
                count = Math.max(count, page + 1);
            }
        }
        pageCount = count;
    }

    /**
     * Checks every page's form and reports the values (the user is told about the first item left
     * empty).
     */
    public void checkForm(H5FormCheckListener listener) {
        HashMap<String, String> formData = new HashMap<>();
        HashMap<String, String> images = new HashMap<>();
        SparseBooleanArray tagArray = new SparseBooleanArray();
        boolean result = true;
        for (int i = 0; i < forms.size(); i++) {
            MaterialFormLayout form = forms.valueAt(i);
            form.clearEditFocus();
            boolean complete = form.collectForms(formData, images) == null;
            tagArray.put(forms.keyAt(i), complete);
            result &= complete;
        }
        if (listener != null) {
            listener.onFormCheckResult(result, formData, images, tagArray);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < forms.size(); i++) {
            forms.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < forms.size(); i++) {
            forms.valueAt(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ScrollView page = new ScrollView(context);
        MaterialFormLayout form = forms.get(position);
        if (form != null) {
            if (form.getParent() != null) {
                ((ViewGroup) form.getParent()).removeView(form);
            }
            page.addView(form, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ScrollView page = (ScrollView) object;
        // The form (and what was typed) is kept for when the page comes back.
        page.removeAllViews();
        container.removeView(page);
    }
}
