/*
 * Builds the search-result list header, with an emoticon package section and a material section.
 * setEmoPkgData and setMaterialData each clear their container. Given null, they hide their
 * section. Otherwise they show the section with at most three items, plus a "show all" button only
 * when there are more than three. Each setter adds a newly built row layout holding those items.
 * Clicks on the two show-all buttons are forwarded to the nested OnClickListener interface, which
 * inside this class shadows View.OnClickListener.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;

import java.util.List;

/**
 * 搜索结果列表的headerview
 */
public class EmoSearchListHeaderView extends LinearLayout implements View.OnClickListener {

    private LinearLayout emoPkgContainer;

    private View emoPkgTitle;

    private TextView showAllEmoPkgView;

    private LinearLayout materialContainer;

    private TextView materialShowAllView;

    /**
     * Of the nested interface type, not View.OnClickListener; null means show-all clicks are
     * ignored.
     */
    private OnClickListener listener;

    private View emoPkgDivider;

    private View materialDivider;

    private View emoTitleLayout;

    public EmoSearchListHeaderView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.emoticon_search_header_layout, this);

        materialContainer = view.findViewById(R.id.material_ll);
        materialShowAllView = view.findViewById(R.id.material_show_all_tv);
        materialShowAllView.setOnClickListener(this);
        materialDivider = view.findViewById(R.id.material_divider_view);

        // inflate with a root attaches the layout to this view and returns it, so this lookup and
        // view.findViewById search the same tree.
        emoPkgTitle = findViewById(R.id.emo_pkg_set_title_rl);
        emoPkgContainer = view.findViewById(R.id.emoticon_pkg_ll);
        showAllEmoPkgView = view.findViewById(R.id.show_all_tv);
        showAllEmoPkgView.setOnClickListener(this);
        emoPkgDivider = findViewById(R.id.emo_pkg_divider_view);

        emoTitleLayout = findViewById(R.id.emo_rl);


    }

    /**
     * Only this section has a title to hide; the material section has none among its fields.
     */
    private void hideEmoPkgSection() {
        emoPkgTitle.setVisibility(GONE);
        emoPkgContainer.setVisibility(GONE);
        showAllEmoPkgView.setVisibility(GONE);
        emoPkgDivider.setVisibility(GONE);
    }

    private void hideMaterialSection() {
        materialContainer.setVisibility(GONE);
        materialShowAllView.setVisibility(GONE);
        materialDivider.setVisibility(GONE);
    }

    /**
     * enough is true when more than three packages exist, and only then shows the show-all button.
     */
    private void setEnoughEmoPkgLayout(boolean enough) {
        emoPkgTitle.setVisibility(VISIBLE);
        emoPkgContainer.setVisibility(VISIBLE);
        if (enough) {
            showAllEmoPkgView.setVisibility(VISIBLE);
        } else {
            showAllEmoPkgView.setVisibility(GONE);
        }
        emoPkgDivider.setVisibility(VISIBLE);
    }

    private void setEnoughMaterialLayout(boolean enough) {
        materialContainer.setVisibility(VISIBLE);
        if (enough) {
            materialShowAllView.setVisibility(VISIBLE);
        } else {
            materialShowAllView.setVisibility(GONE);
        }
        materialDivider.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (view == showAllEmoPkgView) {
                listener.onShowAllEmoPkgBtnClick();
            } else if (view == materialShowAllView) {
                listener.onShowAllMaterialBtnClick();
            }
        }
    }

    /**
     * 设置表情包数据
     *
     * @param emoPkgList 表情包列表
     */
    public void setEmoPkgData(List<EmoticonBeanRsp> emoPkgList) {
        emoPkgContainer.removeAllViews();
        // Only null hides the section. An empty list still shows the title and divider, with an
        // empty row.
        if (emoPkgList == null) {
            hideEmoPkgSection();
            return;
        }

        List<EmoticonBeanRsp> subList = emoPkgList;
        if (emoPkgList.size() > 3) {
            // Keeps the first three items; the row copies them out immediately in setData.
            subList = emoPkgList.subList(0, 3);
            setEnoughEmoPkgLayout(true);
        } else {
            setEnoughEmoPkgLayout(false);
        }

        EmoPkgSearchCoverSetLayout emoPkgSetLayout = new EmoPkgSearchCoverSetLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds a 15dp gap below the row.
        layoutParams.setMargins(0, 0, 0,
                DensityUtil2.dpToPx(15.0F, AppContextHolder.getContext().getResources().getDisplayMetrics()));
        emoPkgSetLayout.setLayoutParams(layoutParams);
        emoPkgSetLayout.setData(subList);
        emoPkgContainer.addView(emoPkgSetLayout);
    }

    /**
     * 设置表情区域标题是否可见
     *
     * @param visibility 可见性
     */
    public void setEmoTitleLayoutVisibility(int visibility) {
        emoTitleLayout.setVisibility(visibility);
    }

    /**
     * 设置素材数据
     *
     * @param materialList 素材列表
     */
    public void setMaterialData(List<MaterialItem> materialList) {
        materialContainer.removeAllViews();
        // Same rules as setEmoPkgData: null hides the section, an empty list shows it empty, and
        // more than three shows the button.
        if (materialList == null) {//搜索无结果, 也隐藏头部
            hideMaterialSection();
            return;
        }

        List<MaterialItem> subList = materialList;
        if (materialList.size() > 3) {
            subList = materialList.subList(0, 3);
            setEnoughMaterialLayout(true);
        } else {
            setEnoughMaterialLayout(false);
        }

        MaterialSearchResultSetLayout materialSetLayout = new MaterialSearchResultSetLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0,
                DensityUtil2.dpToPx(15.0F, AppContextHolder.getContext().getResources().getDisplayMetrics()));
        materialSetLayout.setLayoutParams(layoutParams);

        materialSetLayout.setData(subList);
        materialContainer.addView(materialSetLayout);
    }

    public void setOnEmoSearchListHeaderViewClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen hosting the header to open the full lists.
     */
    public interface OnClickListener {
        void onShowAllEmoPkgBtnClick();

        void onShowAllMaterialBtnClick();
    }
}
