/*
 * Shows the form pages of the material editor in a pager the user cannot swipe, so the host
 * activity decides which page is shown. initData takes the page-indexed form items from
 * MaterialEditH5Activity and builds a MaterialFormPagerAdapter over them. selectPage follows the
 * top preview pager, setCheckListener starts the adapter's form check, and activity and permission
 * results are passed down to the adapter.
 */
package com.duowan.bi.tool;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.entity.FormItem;
import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.view.ScrollOptionViewPager;

import java.util.ArrayList;

public class MaterialEditH5BottomFragment extends BaseFragment {
    private static final String ARG_MATERIALID = "arg_materialid";

    private SparseArray<ArrayList<FormItem>> formItems;
    private MaterialFormPagerAdapter adapter;

    private ScrollOptionViewPager viewPager;
    private String materialId;

    /**
     * The id is stored with putSerializable and read back with getString in initData, which works
     * because the stored value is a String.
     */
    public static MaterialEditH5BottomFragment newInstance(String materialId) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_MATERIALID, materialId);
        MaterialEditH5BottomFragment fragment = new MaterialEditH5BottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCheckListener(MaterialFormPagerAdapter.H5FormCheckListener checkListener) {
        adapter.checkForm(checkListener);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();

        materialId = args.getString(ARG_MATERIALID);

        // The adapter is built only when the host is MaterialEditH5Activity; otherwise adapter
        // stays null and selectPage and the result forwarders do nothing. The viewPager set in
        // createView must already exist when this runs.
        if (activity instanceof MaterialEditH5Activity) {
            formItems = ((MaterialEditH5Activity) activity).getFormItemsByPage();
            adapter = new MaterialFormPagerAdapter(getActivity(), materialId, formItems);
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (adapter != null) {
            adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.material_h5_bottom_fragment, null);
        viewPager = (ScrollOptionViewPager)v.findViewById(R.id.content_vp);
        viewPager.setScrollable(false);//禁允许手动滑动
        return v;
    }

    //切换页面
    public void selectPage(int position) {
        // Without an adapter the pager has no pages to select, so the call is dropped.
        if (adapter == null) {
            return;
        }
        viewPager.setCurrentItem(position);
    }
}
