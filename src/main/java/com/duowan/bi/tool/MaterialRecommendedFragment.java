/*
 * Builds a vertical list backed by ExtendedMomentAdapter. initData sends one
 * MaterialRecommendRequest with the bi id and type from the arguments, and toRows turns the answer
 * into rows that replace the adapter data. Arguments are expected from newInstance; without a
 * bundle no request is sent and the list stays empty. The adapter is released in onDestroy.
 */
package com.duowan.bi.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.ExtendedMomentAdapter;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.biz.discovery.bean.SectionTitleBean;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.MaterialRecommendRequest;
import com.duowan.bi.tool.callback.IWatchActivityScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * The "推荐" tab under a material: materials like it, two to a row. A tap opens one in place of
 * the material on show.
 */
public class MaterialRecommendedFragment extends BaseFragment implements IWatchActivityScroll {
    /**
     * Bundle keys written by newInstance and read back in initData; the two must stay in step.
     */
    private static final String ARG_BI_ID = "arg_bi_id";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_WITH_TITLE = "arg_with_title";

    private RecyclerView recyclerView;
    private ExtendedMomentAdapter adapter;

    /**
     * @param withTitle whether the list starts with its section title
     */
    public static MaterialRecommendedFragment newInstance(String biId, String type, boolean withTitle) {
        MaterialRecommendedFragment fragment = new MaterialRecommendedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_BI_ID, biId);
        bundle.putString(ARG_TYPE, type);
        bundle.putBoolean(ARG_WITH_TITLE, withTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.material_recommended_fragment, null);
        recyclerView = findView(R.id.recommended_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ExtendedMomentAdapter(getContext(), 0);
        adapter.setFromType(FromType.MATERIAL_PAGE_RECOMMENDED_MOMENT);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        final boolean withTitle = bundle.getBoolean(ARG_WITH_TITLE);
        MaterialRecommendRequest.request(bundle.getString(ARG_BI_ID), bundle.getString(ARG_TYPE), new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // The answer can arrive after the fragment has lost its views, and isStateInvalid
                // stops the adapter from being touched then.
                if (isStateInvalid()) {
                    return;
                }
                List<MaterialItem> materials = response.getResponse(MaterialRecommendRequest.class);
                // setNewData replaces the whole list, so a null or empty answer clears it, because
                // toRows then returns no rows, not even the title.
                adapter.setNewData(toRows(materials, withTitle));
            }
        });
    }

    /**
     * The title row uses FeedItem type 0 and each pair of materials type 4. Five materials with a
     * title give four rows: the title, [m0, m1], [m2, m3] and [m4].
     */
    private static List<FeedItem> toRows(List<MaterialItem> materials, boolean withTitle) {
        List<FeedItem> rows = new ArrayList<>();
        if (materials == null || materials.isEmpty()) {
            return rows;
        }
        if (withTitle) {
            SectionTitleBean title = new SectionTitleBean("相关素材", false, null);
            title.showDivider = false;
            rows.add(new FeedItem(0, title));
        }
        // Steps by two; when the count is odd, the last material goes into a one-element array.
        for (int i = 0; i < materials.size(); i += 2) {
            MaterialItem[] pair = i + 1 < materials.size()
                    ? new MaterialItem[]{materials.get(i), materials.get(i + 1)}
                    : new MaterialItem[]{materials.get(i)};
            rows.add(new FeedItem(4, pair));
        }
        return rows;
    }

    /**
     * Scroll updates from the host are accepted and ignored.
     */
    @Override
    public void onScroll(int dy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null when the view was never created, so release is skipped then.
        if (adapter != null) {
            adapter.release();
        }
    }
}
