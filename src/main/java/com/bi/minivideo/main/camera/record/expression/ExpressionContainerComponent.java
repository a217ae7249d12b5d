/*
 * Shows expression categories in a bottom-anchored dialog, with a tab strip above a ViewPager
 * holding one page per category. onCreate copies the categories from IExpressionCore and
 * subscribes to the Sly bus. onCreateView then binds the views and setupViewPager builds the
 * adapter. When the list is empty and the network is up, a request is sent, and the later success
 * event replaces the pages through updateItems. onDestroy unsubscribes and clears the data, and
 * dismissing the dialog posts BeautyPanelEvent(false).
 */
package com.bi.minivideo.main.camera.record.expression;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bi.baseui.component.PopupComponent;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.BeautyPanelEvent;
import com.bi.minivideo.main.event.ExpressionTypeErrorEvent;
import com.bi.minivideo.main.event.ExpressionTypeSuccessEvent;
import com.bi.minivideo.main.expression.ExpressionTypeInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.ui.widget.ControlTouchViewPager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;

/**
 * 表情主容器，展示表情分类的Tab栏+ViewPager
 */
public class ExpressionContainerComponent extends PopupComponent {

    private final static String TAG = "ExpressionContainerComponent";

    private static final String TAG_STATUS_FRAGMENT = "STATUS_TAG";
    private PagerSlidingTabStrip tabStrip;
    private ControlTouchViewPager viewPager;
    private View rootView;
    private ExpressionPagerAdapter pagerAdapter;

    /**
     * Shared category list. The adapter keeps its own copy, so changes here reach the pages only
     * through updateItems, while the tab decorator reads this list directly by index.
     */
    private ArrayList<ExpressionTypeInfo> expressionTypes = new ArrayList<>();
    private PagerSlidingTabStrip.OnClickCallBack tabClickCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Style 0 is DialogFragment.STYLE_NORMAL, used with a full-screen, title-less theme that
        // onCreateDialog then narrows to a bottom panel.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
        // If the service is missing, the list stays empty and setupViewPager will try to fetch it.
        IExpressionCore iExpressionCore = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class);
        if (iExpressionCore != null) {
            expressionTypes.addAll(iExpressionCore.getExpressionType());
        }
        super.onCreate(savedInstanceState);
        // Registers this component's @MessageBinding handlers; onDestroy must undo this.
        tv.athena.core.sly.Sly.Companion.subscribe(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the 230dp panel dismisses it, which in turn triggers onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The window spans the full width and is 230dp tall; on a 3x-density screen that is 690
        // px.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                (int) ResolutionUtils.convertDpToPixel(230, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expression_container_layout, container, false);
        bindViews(rootView);
        setupViewPager();
        return rootView;
    }

    /**
     * Position of the currently selected tab. getPageViewLayout compares each position against it
     * to pick the selected or unselected icon.
     */
    private int selectedIndex = 0;
    private PagerSlidingTabStrip.SlidingTabListener tabListener = new PagerSlidingTabStrip.SlidingTabListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position, int selectedPosition) {
            // Stored before notifying the adapter so that any tab views rebuilt afterwards use the
            // new selection.
            selectedIndex = selectedPosition;
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Removes the child fragment tagged STATUS_TAG if one exists. commitAllowingStateLoss lets
     * this run even after state has been saved, and any failure is logged instead of thrown.
     */
    private void removeStatusFragment() {
        try {
            Fragment temp = getChildFragmentManager().findFragmentByTag(TAG_STATUS_FRAGMENT);
            if (temp != null) {
                getChildFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            MLog.error(TAG, e);
        }
    }

    private void requestExpressionList() {
        IExpressionCore iExpressionCore = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class);
        if (iExpressionCore != null) {
            // The result comes back asynchronously as an ExpressionTypeSuccessEvent or
            // ExpressionTypeErrorEvent, handled below.
            iExpressionCore.requestExpressionList("0");
        }
    }

    public void setupViewPager() {
        // Runs on every onCreateView, so a recreated view gets a fresh adapter.
        removeStatusFragment();
        // 列表为空且有网时请求数据
        if (expressionTypes.size() == 0) {
            if (NetworkUtils.isNetworkStrictlyAvailable(getContext())) {
                requestExpressionList();
            }
        }

        // The adapter copies expressionTypes at this moment; if the list is empty, getCount is 0
        // until updateItems supplies data.
        pagerAdapter = new ExpressionPagerAdapter(getChildFragmentManager(), expressionTypes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);
        // The tab strip must be bound after the adapter is set so it can read the pages.
        tabStrip.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(tabListener);
    }

    /**
     * Pager adapter that also provides each tab's custom view, built from the category icons.
     */
    private class ExpressionPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        private ArrayList<ExpressionTypeInfo> items = new ArrayList<ExpressionTypeInfo>();


        /**
         * A null list leaves the adapter empty rather than failing.
         */
        ExpressionPagerAdapter(FragmentManager fm, ArrayList<ExpressionTypeInfo> items) {
            super(fm);
            if (items != null) {
                this.items.addAll(items);
            }
        }

        /**
         * A null argument keeps the current items, but both the pager and the tab strip are still
         * refreshed.
         */
        public void updateItems(List<ExpressionTypeInfo> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is an ExpressionComponent whose bundle carries the category id under
            // "type_key". The empty-list branch returns a blank Fragment.
            if (items.size() != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("type_key", items.get(position).id);
                return ExpressionComponent.newInstance(bundle);
            } else {
                return new Fragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Assumes position is within range; getCount bounds the positions the pager asks for.
            return items.get(position).name;
        }


        @Override
        public View getPageViewLayout(int position) {
            if (items != null && items.size() > 0) {
                // Only the tab at selectedIndex gets the selected icon; all others get the
                // unselected one.
                return createTabView(items.get(position), position == selectedIndex);
            }
            return null;
        }

        /**
         * Left empty, so page states saved by the base adapter are not restored when the dialog is
         * recreated.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribed after super.onDestroy; from here on, the binder no longer delivers events.
        tv.athena.core.sly.Sly.Companion.unSubscribe(this);
        if (tabStrip != null) {
            tabStrip.setOnClickCallBack(null);
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        // Clears the shared list, so a later onCreate starts again from IExpressionCore.
        expressionTypes.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells other listeners that this panel has closed.
        tv.athena.core.sly.Sly.Companion.postMessage(new BeautyPanelEvent(false));
    }


    @MessageBinding
    public void onExpressionTypeSuccess(ExpressionTypeSuccessEvent event) {
        // The new list replaces expressionTypes and is also pushed to the adapter. If the view is
        // not built yet, pagerAdapter is null, and setupViewPager will later pick up the filled
        // expressionTypes instead.
        final ArrayList<ExpressionTypeInfo> types = event.getTypeList();
        MLog.info(TAG, "onExpressionTypeSuccess ");
        removeStatusFragment();
        expressionTypes.clear();
        expressionTypes.addAll(types);

        if (pagerAdapter != null) {
            pagerAdapter.updateItems(types);
        }
    }

    @MessageBinding
    public void onExpressionTypeError(ExpressionTypeErrorEvent event) {
        MLog.info(TAG, "onExpressionTypeError ");
        // On error, only the status fragment is removed; existing pages stay as they are.
        removeStatusFragment();
    }

    private void bindViews(View container) {
        viewPager = container.findViewById(R.id.pager);
        tabStrip = container.findViewById(R.id.tabs);
        tabStrip.setTypeface(null, Typeface.NORMAL);
        tabStrip.setShouldExpand(false);
        tabStrip.setTabBackground(R.drawable.nav_white_bg);
        tabStrip.setZoomMax(0.1f);
        tabStrip.setTextColor(getResources().getColor(R.color.social_color_9_transparent_30));
        tabStrip.setPressTextColor(getResources().getColor(R.color.social_color_10));
        // Colour 0 is fully transparent in ARGB, which hides the underline.
        tabStrip.setUnderlineColor(0);
        tabStrip.setTextSize(DimenConverter.sp2px(getActivity(), 13f));

        // tab栏动态加载资源。
        tabStrip.setTabDecorator((index, isTabSelected, originalTabView) -> {
            try {
                if (originalTabView != null && expressionTypes != null && expressionTypes.size() > index) {
                    loadTabIcon(originalTabView, expressionTypes.get(index), isTabSelected);
                }
            } catch (Throwable e) {
                MLog.error(TAG, e);
            }
        });
        // A no-op callback, cleared again in onDestroy.
        tabClickCallBack = index -> {

        };
        tabStrip.setOnClickCallBack(tabClickCallBack);
    }

    private View createTabView(ExpressionTypeInfo typeInfo, boolean isTabSelected) {
        // Inflated without a parent, so the tab strip decides the layout params when it adds the
        // view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_expression_tab, null, false);
        loadTabIcon(view, typeInfo, isTabSelected);
        return view;
    }

    private void loadTabIcon(View originalTabView, ExpressionTypeInfo typeInfo, boolean isTabSelected) {
        ImageView img = originalTabView.findViewById(R.id.image_icon);
        // Selection only chooses which of the two image URLs is loaded into image_icon.
        String url = isTabSelected ? typeInfo.imgUrlSelected : typeInfo.imgUrlUnSelected;
        com.bi.basesdk.image.ImageLoader.loadImage(url, img);
    }
}
