/*
 * Builds a horizontal strip of up to five tappable category cells, each an icon above a name, laid
 * out in equal widths with dividers between them. The constructor fixes orientation, dividers and
 * the per-cell width once. setMaterialCellItems then rebuilds the children from a list, and
 * getDefaultCategories supplies a built-in list with local drawable icons. Tapping a cell opens
 * its url and records a statistics event.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.duowan.bi.R;
import com.duowan.bi.entity.MainCategory;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class DouTuMainHeaderMaterialSortLayout extends LinearLayout {
    private int itemWidth;
    private Context context;

    public DouTuMainHeaderMaterialSortLayout(Context context) {
        this(context, null);
    }

    public DouTuMainHeaderMaterialSortLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Opaque white, in ARGB form.
        this.setBackgroundColor(0xffffffff);
        this.context=context;
        setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT));
        setDividerPadding(ScreenUtil.dip2px(context,20));
        setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_vertical_w20));
        // With five cells these flags draw six dividers: one before, four between and one after.
        setShowDividers(SHOW_DIVIDER_BEGINNING |SHOW_DIVIDER_MIDDLE |SHOW_DIVIDER_END);
        // Cell width splits what is left after six 20dp gaps, matching the six dividers, across
        // five cells. For example, a 1080px screen at density 3 gives 20dp = 60px, so (1080 - 360)
        // / 5 = 144px per cell.
        itemWidth=(ScreenUtil.getScreenWidth(AppContextHolder.getContext())-ScreenUtil.dip2px(context,20)*6)/5;

    }
    /**
     * Returns a fresh list of six categories with iconId set, so cells built from it load local
     * drawables. setMaterialCellItems shows only the first five of them.
     */
    public ArrayList<MainCategory> getDefaultCategories(){
        ArrayList<MainCategory> mainCategories = new ArrayList<>();
        MainCategory category = new MainCategory();
        category.type = "ERGAO";
        category.name = "恶搞类";
        category.url = "categoryList.html?action=clist&cid=ERGAO&ctitle=%E6%81%B6%E6%90%9E%E7%B1%BB";
        category.iconId = R.drawable.category_egao_ic;
        mainCategories.add(category);
        category = new MainCategory();
        category.type = "LOVE";
        category.name = "表白类";
        category.url = "categoryList.html?action=clist&cid=LOVE&ctitle=%E8%A1%A8%E7%99%BD%E7%B1%BB";
        category.iconId = R.drawable.category_love_ic;
        mainCategories.add(category);
        category = new MainCategory();
        category.type = "WEIXIN";
        category.name = "微信红包";
        category.url = "categoryList.html?action=weixin&cid=WEIXIN&ctitle=%E5%BE%AE%E4%BF%A1%E7%BA%A2%E5%8C%85";
        category.iconId = R.drawable.category_weixin_ic;
        mainCategories.add(category);
        category = new MainCategory();
        category.type = "LOL";
        category.name = "游戏类";
        category.url = "categoryList.html?action=clist&cid=LOL&ctitle=%E6%B8%B8%E6%88%8F%E7%B1%BB";
        category.iconId = R.drawable.category_game_ic;
        mainCategories.add(category);
        category = new MainCategory();
        category.type = "XUANFU";
        category.name = "炫富类";
        category.url = "categoryList.html?action=clist&cid=XUANFU&ctitle=%E7%82%AB%E5%AF%8C%E7%B1%BB";
        category.iconId = R.drawable.category_rich_ic;
        mainCategories.add(category);
        category = new MainCategory();
        category.type = "CERT";
        category.name = "证书类";
        category.url = "categoryList.html?action=clist&cid=CERT&ctitle=%E8%AF%81%E4%B9%A6%E7%B1%BB";
        category.iconId = R.drawable.category_certificate_ic;
        mainCategories.add(category);
        return mainCategories;
    }

    public void setMaterialCellItems(ArrayList<MainCategory> categories) {
        // Old cells are dropped first, so each call replaces the strip rather than appending to
        // it.
        this.removeAllViews();
        if (categories!=null&&categories.size()>0){
            setVisibility(VISIBLE);
            // The i != 5 test caps the strip at five cells, whatever the list size.
            for (int i = 0; i < categories.size() && i != 5; i++) {
                // The inflater gets this as parent but does not attach the view, so the
                // fixed-width params set next are the ones that count.
                final View inflate = LayoutInflater.from(context).inflate(R.layout.main_header_material_sort_item, this, false);
                final SimpleDraweeView imageView = (SimpleDraweeView) inflate.findViewById(R.id.category_icon);
                final TextView textView = (TextView) inflate.findViewById(R.id.category_name);
                inflate.setLayoutParams(new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
                addView(inflate);
                final MainCategory category = categories.get(i);
                // A non-zero iconId selects a bundled drawable; otherwise the icon field is loaded
                // instead.
                if (category.iconId!=0){
                    ImageSelectorUtil.loadImage(imageView,category.iconId);
                }else {
                    ImageSelectorUtil.loadImage(imageView,category.icon);
                }

                textView.setText(category.name);
                // Each listener captures its own final category, so every cell opens its own url
                // and logs its own name.
                inflate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageViewerLauncher.open(context, category.url);
                        StatisticsUtil2.onEvent(DouTuMainHeaderMaterialSortLayout.this.getContext(), "toolmaincategoryclickevent", category.name);

                    }
                });
            }
        }else {
            // A null or empty list hides the strip entirely, taking no layout space.
            setVisibility(GONE);
        }
    }
}
