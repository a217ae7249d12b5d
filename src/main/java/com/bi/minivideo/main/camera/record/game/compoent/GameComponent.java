/*
 * Fragment panel that lets the user pick camera expressions in two categories, effects and music
 * magic, each shown in its own ViewPager backed by a GameTypeAdapter. A caller builds it with
 * newInstance, then injects the presenter and record model, and uses initComponent, showComponent
 * and hideComponent to place it in the host's expression_fragment container. Data arrives through
 * the IPreloadMvpView callbacks: onDataBack binds the effect pager at once but defers the music
 * pager through pendingRefresh until that category is shown. Selections flow out as Sly messages
 * (SelectGameItemEvent, UpdateItemEvent and others) and come back in through onItemClickEvent.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bi.basesdk.util.StringUtils2;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.statistic.StatisticManager;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.data.GameCategory;
import com.bi.minivideo.main.camera.record.game.ExpressionStatisticHelper;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.bi.minivideo.main.camera.record.game.preload.IPreloadMvpView;
import com.bi.minivideo.main.camera.record.game.event.HideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.AutoSelectItemEvent;
import com.bi.minivideo.main.camera.record.game.event.PreloadShowEvent;
import com.bi.minivideo.main.camera.record.game.event.SelectGameItemEvent;
import com.bi.minivideo.main.camera.record.game.event.UpdateListEvent;
import com.bi.minivideo.main.camera.record.game.event.UpdateItemEvent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.setting.RecordNewSettingMenu;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.bi.minivideo.main.event.BeautyPanelEvent;
import com.bi.minivideo.ofdebug.OfDebugCmdLiveData;
import com.yy.commonutil.system.RuntimeContext;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

public class GameComponent extends Fragment implements IPreloadMvpView {
    /**
     * Caller's layout that holds the expression_fragment container, set only by newInstance; when
     * it is null, show, hide and init skip their fragment transactions.
     */
    private View rootView;
    private View maskView;
    private ExpressionRecordPresenter presenter;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView loadingText;
    private TextView emptyDataText;
    private ImageView clearButton;

    private RecordModel recordModel;

    private TextView categoryTab1;
    private TextView categoryTab2;
    private View categoryView1;
    private View categoryView2;
    private ViewPager viewPager2;
    /**
     * Set by onDataBack while the music category is hidden; resetCategory(1) sees it and calls
     * updateMusicList, which clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * True from initViewPagers until the first onPageScrolled callback, which uses it to run its
     * one-time reporting and selection restore.
     */
    private boolean pagersReady = false;
    /**
     * Set true in onDataBack when either item map is empty and in updateMusicList when the music
     * map is empty; read only by updateEmptyText together with emptyTabIndex.
     */
    private boolean musicEmpty = false;
    /**
     * 0 when the effect map is empty, 1 when only the music map is empty, -1 until one of these is
     * seen; if both are empty the effect check wins and it becomes 0.
     */
    private int emptyTabIndex = -1;
    private List<GameCategory> effectTypes;
    private List<GameCategory> musicTypes;
    private GameTypeAdapter effectAdapter;
    private GameTypeAdapter musicAdapter;

    public GameComponent() {
        MLog.info("GameComponent", "new GameListComponent");
    }

    /**
     * Each tab click first restyles and swaps the visible category through resetCategory, then
     * applies the empty-data text for that same index, then reports a statistic.
     */
    private void initCategoryTabs(View root) {
        categoryTab1 = (TextView) root.findViewById(R.id.layout_category1);
        categoryTab1.setOnClickListener((view) -> {
            resetCategory(0);
            updateEmptyText(0);
            RecordStatistic.reportTimesEvent0043();
        });
        categoryTab2 = (TextView) root.findViewById(R.id.layout_category2);
        categoryTab2.setOnClickListener((view) -> {
            resetCategory(1);
            updateEmptyText(1);
            RecordStatistic.reportTimesEvent0044();
        });
        categoryView1 = root.findViewById(R.id.layout_category_view1);
        categoryView2 = root.findViewById(R.id.layout_category_view2);
    }

    /**
     * pagersReady is raised before the adapters are attached, so the first scroll callback after
     * attachment performs the one-time work.
     */
    private void initViewPagers(View root) {
        pagersReady = true;
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        viewPager2 = (ViewPager) root.findViewById(R.id.pager2);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        tabStrip.setUnderlineColor(0);
        // The strip calls this for a tab when its selected state changes; recoloring is delegated
        // to the effect adapter, and any throwable is logged so it does not escape the strip's
        // callback.
        tabStrip.setTabDecorator((i, isSelected, v) -> {
            MLog.info("GameComponent", "setTabDecorator position:" + i + " selected:" + isSelected);
            try {
                if (v != null && effectAdapter != null) {
                    effectAdapter.updateTabSelection(v, i, isSelected);
                }
            } catch (Throwable t) {
                MLog.error("GameComponent", t);
            }
        });
        // Adapters are built from whatever category lists are held at this moment; before the
        // first onDataBack those lists are null and both adapters start with no pages.
        setupPagers();
    }

    public static GameComponent newInstance(View rootView) {
        GameComponent component = new GameComponent();
        component.rootView = rootView;
        return component;
    }

    private void observeDebugCommand() {
        // Observed with this fragment as lifecycle owner; a command of type 3 makes the presenter
        // re-run default selection for both expression types and shows a toast.
        OfDebugCmdLiveData.instance.observe(this, (cmd) -> {
            if (cmd == null) {
                return;
            }
            if (cmd.getCmdType() == 3) {
                presenter.selectDefaultItem(GroupExpandJson.ExpressionType.EFFECT);
                presenter.selectDefaultItem(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
                ToastUtil.showToast("已更新调试素材");
            }
        });
    }

    /**
     * Shows the loading text and hides the empty text before asking the presenter to clear its
     * game data; the loading text stays visible until onDataBack hides it.
     */
    private void refreshEffectList() {
        if (presenter != null) {
            loadingText.setVisibility(View.VISIBLE);
            emptyDataText.setVisibility(View.GONE);
            presenter.clearGameData();
        }
    }

    /**
     * Binds the music-magic pager from the presenter's current categories and item map.
     * pendingRefresh is cleared before the null check on the categories, so a null list still
     * consumes a pending refresh. The empty toast and text appear only while the music category is
     * on screen.
     */
    private void updateMusicList() {
        KLog.info("GameComponent", "updateMagicMusic");
        if (presenter == null) {
            return;
        }
        pendingRefresh = false;
        musicTypes = presenter.getCategories(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (musicTypes == null) {
            return;
        }
        Map<Integer, List<GameItem>> musicItems = presenter.getItemMap(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (FP.empty(musicItems)) {
            musicEmpty = true;
        }
        if (FP.empty(musicItems)) {
            if (categoryView2.getVisibility() == View.VISIBLE) {
                showToast(getString(R.string.no_list_data));
                emptyDataText.setVisibility(View.VISIBLE);
            }
        }
        bindAdapter(musicAdapter, musicTypes, musicItems);
    }

    private void notifyTabStrip() {
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * Jumps the effect pager to the page whose typeId matches and asks that page to select the
     * item at index. Only effectTypes is searched, so a typeId absent from it is ignored. Example:
     * typeIds [5, 8, 12] and typeId 8 give page 1, shown without animation, then
     * SelectGameItemEvent(8, index) is posted.
     */
    @Override
    public void autoSelectItem(int index, int typeId) {
        if (typeId <= 0 || index < 0) {
            return;
        }
        int targetPosition = findPositionByType(typeId);
        if (targetPosition < 0) {
            return;
        }
        viewPager.setCurrentItem(targetPosition, false);
        Sly.Companion.postMessage(new SelectGameItemEvent(typeId, index));
    }

    /**
     * If the fragment is already visible it is hidden synchronously first, so the following show
     * transaction starts from a hidden fragment. The container is made VISIBLE because
     * initComponent leaves it INVISIBLE. Statistics are reset and PreloadShowEvent is posted even
     * when rootView is null.
     */
    public void showComponent(FragmentManager fm) {
        KLog.info("GameComponent", "show component");
        if (rootView != null) {
            if (this.isVisible()) {
                KLog.info("GameComponent", "show isVisible");
                fm.beginTransaction().hide(this).commitNowAllowingStateLoss();
            }

            rootView.findViewById(R.id.expression_fragment).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = fm.beginTransaction().setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out);

            if (!isAdded()) {
                KLog.info("GameComponent", "replace component");
                transaction.replace(R.id.expression_fragment, this, "tag_expression_fragment").commitAllowingStateLoss();
            } else {
                KLog.info("GameComponent", "show component");
                KLog.info("GameComponent", "findFragmentByTag(TAG_EXPRESSION_FRAGMENT) : " + fm.findFragmentByTag("tag_expression_fragment"));
                KLog.info("GameComponent", "isAdded() : " + isAdded());
                transaction.show(this).commitAllowingStateLoss();
            }
        }
        ExpressionStatisticHelper.reset();
        Sly.Companion.postMessage(new PreloadShowEvent());
    }

    /**
     * Only drops the reference; every later use is guarded by a null check, so after this
     * onDestroyView no longer calls detachView and selection calls become no-ops.
     */
    public void releasePresenter() {
        if (presenter != null) {
            presenter = null;
        }
    }

    /**
     * Needs both the fragment visible and its container VISIBLE; right after initComponent the
     * fragment is added but the container is INVISIBLE, so this returns false.
     */
    public boolean isShowing() {
        if (this.isVisible()) {
            if (rootView != null && rootView.findViewById(R.id.expression_fragment).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_component_layout, container, false);

        MLog.info("GameComponent", "onCreateView");
        initViews(root);
        // The presenter is attached only if setPresenter ran before the view was created;
        // refreshEffectList below likewise does nothing without it.
        if (presenter != null) {
            presenter.attachView(this);
        }
        refreshEffectList();
        observeDebugCommand();
        // Subscribes this fragment to Sly messages, which the generated binder delivers to
        // onItemClickEvent; onDestroy unsubscribes.
        Sly.Companion.subscribe(this);
        return root;
    }

    /**
     * Presenter callback with fresh data: reads effect categories and both item maps, records
     * which tab is empty, binds the effect pager and rebuilds its tabs. Example: effect map
     * non-empty and music map empty give musicEmpty true and emptyTabIndex 1. The music pager is
     * bound now only if its category is visible, otherwise pendingRefresh defers it.
     */
    @Override
    public void onDataBack(GameData gameData) {
        loadingText.setVisibility(View.GONE);
        if (presenter == null) {
            return;
        }
        effectTypes = presenter.getCategories(GroupExpandJson.ExpressionType.EFFECT);
        if (effectTypes == null) {
            return;
        }
        Map<Integer, List<GameItem>> effectItems = presenter.getItemMap(GroupExpandJson.ExpressionType.EFFECT);
        Map<Integer, List<GameItem>> musicItems = presenter.getItemMap(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (FP.empty(effectItems) || FP.empty(musicItems)) {
            musicEmpty = true;
            if (FP.empty(effectItems)) {
                emptyTabIndex = 0;
            } else if (FP.empty(musicItems)) {
                emptyTabIndex = 1;
            }
        } else {
            musicEmpty = false;
        }
        if (FP.empty(effectItems)) {
            if (categoryView1.getVisibility() == View.VISIBLE) {
                showToast(getString(R.string.no_list_data));
                emptyDataText.setVisibility(View.VISIBLE);
            }
        }
        bindAdapter(effectAdapter, effectTypes, effectItems);
        // The tab strip must be told after the effect adapter's page count changes so it rebuilds
        // its tab views.
        notifyTabStrip();
        if (categoryView2.getVisibility() == View.VISIBLE) {
            updateMusicList();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onDownloadLoading() {

    }

    @Override
    public void onComplete(GameItem item) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info("GameComponent", "onDestroy");
        Sly.Companion.unSubscribe(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.info("GameComponent", "onDestroyView");
        // Paired with attachView in onCreateView.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onError(String err) {
        ToastUtil.showToast(err);
    }

    /**
     * Delivered through the Sly binder. Choosing an effect item clears the clear button's selected
     * state, since that state marks "no effect". Statistics are reported even when the presenter
     * is absent, but recordModel is dereferenced here, so setRecordModel must have been called
     * before this event arrives. The capture value is "2" when mCaptureDuration is positive, else
     * "1".
     */
    @MessageBinding
    public void onItemClickEvent(AutoSelectItemEvent event) {
        MLog.info("GameComponent", "onItemClickEvent mGame.name="
                + (event.gameItem != null && event.gameItem.mGame != null ? event.gameItem.mGame.name : null));
        if (null != event.gameItem) {
            if (null != presenter) {
                if (event.gameItem.type == GroupExpandJson.ExpressionType.EFFECT) {
                    clearButton.setSelected(false);
                }
                presenter.selectItem(event.index, event.gameItem);
            }
            String capture = recordModel.mCaptureDuration > 0 ? "2" : "1";
            StatisticManager.reportEvent("20320", "0002",
                    String.valueOf(event.typeId), "3", String.valueOf(event.gameItem.id), String.valueOf(CameraModel.getInstance().getDraftId()), capture);
            HashMap<String, String> props = new HashMap<>();
            props.put("typeId", String.valueOf(event.typeId));
            props.put("effectId", String.valueOf(event.gameItem.id));
            props.put("effectName", event.gameItem.getGameBean() != null ? event.gameItem.getGameBean().name : "none name");
            StatisticManager.reportEventWithProps("ExpressionClickEvent", props);
            //reportAppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().trackEvent(RuntimeContext.getAppContext(), "expression_click_event", null);
            RecordStatistic.reportExpressionUse(event.gameItem);
        }
    }

    @Override
    public void onNothingFind() {
        ToastUtil.showToast(R.string.game_not_found);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to BaseActivity; any other host type throws ClassCastException, which
        // is caught and logged.
        if (getActivity() != null) {
            try {
                ((BaseActivity) getActivity()).onChildFragmentResumed();
            } catch (Exception e) {
                e.printStackTrace();
                MLog.error("GameComponent", "onResume ClassCastException", e);
            }
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * Forwards presenter updates to the page fragments as Sly messages.
     */
    @Override
    public void updateItem(int typeId, int itemId) {
        Sly.Companion.postMessage(new UpdateItemEvent(typeId, itemId));
    }

    @Override
    public void updateList() {
        Sly.Companion.postMessage(new UpdateListEvent());
    }

    /**
     * Adds the fragment synchronously into the container while the container is INVISIBLE, so its
     * view is created and loading starts before the first showComponent; it does nothing when
     * already added or when rootView is null.
     */
    public void initComponent(FragmentManager fm) {
        KLog.info("GameComponent", "init component");
        if (rootView != null) {
            rootView.findViewById(R.id.expression_fragment).setVisibility(View.INVISIBLE);

            FragmentTransaction transaction = fm.beginTransaction();
            if (!isAdded()) {
                KLog.info("GameComponent", "init replace");
                transaction.replace(R.id.expression_fragment, this, "tag_expression_fragment").commitNowAllowingStateLoss();
            }
        }
    }

    /**
     * Views are looked up here in order: category tabs and pagers first, then mask, clear button
     * and loading texts.
     */
    private void initViews(View rootView) {
        initCategoryTabs(rootView);
        initViewPagers(rootView);
        maskView = rootView.findViewById(R.id.rt_view_mask);
        // Tapping the mask outside the panel hides the component through the activity's fragment
        // manager.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    hideComponent(getActivity().getSupportFragmentManager());
                }
            }
        });
        clearButton = rootView.findViewById(R.id.img_clear);
        // Marks itself selected, clears the effect selection and sends a none-select through the
        // presenter when one is set, and always resets the static isEffectSelected flag.
        clearButton.setOnClickListener(view -> {
            clearButton.setSelected(true);
            if (null != presenter) {
                presenter.clearEffectSelection();
                presenter.sendNoneSelect(GroupExpandJson.ExpressionType.EFFECT);
            }
            RecordNewSettingMenu.isEffectSelected = false;
        });

        // The clear button starts selected when the expression service is missing or reports no
        // current effect.
        IExpressionCore expressionCore = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class);
        ExpressionInfo expressInfoParcel = null;
        if (expressionCore != null) {
            expressInfoParcel = expressionCore.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
        }
        if (expressInfoParcel == null) {
            clearButton.setSelected(true);
        }


        ProgressBar loadingView = rootView.findViewById(R.id.loading);
        loadingText = rootView.findViewById(R.id.loading_text);
        emptyDataText = (TextView) rootView.findViewById(R.id.text_empty_data);
    }

    /**
     * Depends on viewPager, viewPager2 and tabStrip already being looked up in initViewPagers.
     * Only the effect pager is tied to the tab strip, with one offscreen page kept; the music
     * pager gets an adapter but no strip.
     */
    public void setupPagers() {
        effectAdapter = new GameTypeAdapter(getActivity(), getChildFragmentManager(), effectTypes);
        viewPager.setAdapter(effectAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(new PagerSlidingTabStrip.SlidingTabListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                MLog.info("GameComponent", "onPageScrollStateChanged");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MLog.info("GameComponent", "onPageScrolled position:" + position);
                // only on the first scroll: report the page and restore the current selection
                if (pagersReady) {
                    pagersReady = false;
                    reportPageSelected(position);
                    // Posting with zero delay runs resumeSelection on a later main-loop pass
                    // instead of inside this scroll callback.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resumeSelection(GroupExpandJson.ExpressionType.EFFECT);
                        }
                    }, 0);
                }
            }

            @Override
            public void onPageSelected(int oldPosition, int newPosition) {
                MLog.info("GameComponent", "onPageSelected oldPosition:" + oldPosition + " newPosition:" + newPosition);
                // Each selected page's typeId is collected in ExpressionStatisticHelper and
                // reported as a batch in hideComponent.
                reportPageSelected(newPosition);
            }
        });
        tabStrip.setTabPaddingLeftRight(0);

        musicAdapter = new GameTypeAdapter(getActivity(), getChildFragmentManager(), musicTypes);
        viewPager2.setAdapter(musicAdapter);
    }

    /**
     * Ignored until setPresenter has supplied a presenter.
     */
    public void setPresenterPosition(int position) {
        if (presenter != null) {
            presenter.setAutoSelectId(position);
        }
    }

    /**
     * Index 0 shows the effect category; any other value shows music and flushes a music bind
     * deferred by onDataBack.
     */
    private void resetCategory(int position) {
        KLog.info("GameComponent", "resetCategoryWithIndex index=" + position);
        if (position == 0) {
            categoryTab1.setBackgroundResource(R.drawable.bg_record_video_beauty_top_left);
            categoryTab1.setTextColor(Color.parseColor("#FFFFFFFF"));
            categoryTab2.setBackgroundResource(R.drawable.bg_record_video_beauty_top_right_unselect);
            categoryTab2.setTextColor(Color.parseColor("#66FFFFFF"));
            categoryView1.setVisibility(View.VISIBLE);
            categoryView2.setVisibility(View.INVISIBLE);
        } else {
            categoryTab1.setBackgroundResource(R.drawable.bg_record_video_beauty_top_left_unselect);
            categoryTab1.setTextColor(Color.parseColor("#66FFFFFF"));
            categoryTab2.setBackgroundResource(R.drawable.bg_record_video_beauty_top_right);
            categoryTab2.setTextColor(Color.parseColor("#FFFFFFFF"));
            categoryView1.setVisibility(View.INVISIBLE);
            categoryView2.setVisibility(View.VISIBLE);
            if (pendingRefresh) {
                updateMusicList();
            }
        }
    }

    /**
     * Ignored until setPresenter has supplied a presenter.
     */
    public void setPresenterIds(int[] ids) {
        if (presenter != null) {
            presenter.setAutoSelectIds(ids);
        }
    }

    /**
     * The pager position indexes effectTypes directly; this matches the effect pages because
     * onDataBack fills the effect adapter from that same list.
     */
    private void reportPageSelected(int position) {
        GameCategory type = effectTypes.get(position);
        if (type != null) {
            ExpressionStatisticHelper.addTypeId(type.getTypeId());
        }
    }

    public void setPresenter(ExpressionRecordPresenter presenter) {
        this.presenter = presenter;
    }

    public void setRecordModel(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

    /**
     * Hides with the slide animation, reports and then resets the collected typeIds, and posts
     * BeautyPanelEvent(false) and HideLoadingEvent; the report and events happen even when
     * rootView is null.
     */
    public void hideComponent(FragmentManager fm) {
        if (rootView != null) {
            fm.beginTransaction().setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out).hide(this).commitAllowingStateLoss();
        }
        ExpressionStatisticHelper.reportAllTypes();
        ExpressionStatisticHelper.reset();
        MLog.info("GameComponent", "hide");
        Sly.Companion.postMessage(new BeautyPanelEvent(false));
        Sly.Companion.postMessage(new HideLoadingEvent());
    }

    /**
     * Example: with musicEmpty true and emptyTabIndex 1, position 1 shows the text and position 0
     * makes it INVISIBLE.
     */
    private void updateEmptyText(int position) {
        emptyDataText.setVisibility(musicEmpty && position == emptyTabIndex ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Reads the currently applied expression from the service, parses its image id and type, asks
     * the presenter for the item's index (0 when there is no presenter) and passes both to
     * autoSelectItem, which ignores a typeId of 0 or less or a negative index.
     */
    private void resumeSelection(GroupExpandJson.ExpressionType expressionType) {
        IExpressionCore expressionCore = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class);
        if (expressionCore == null) {
            MLog.error("GameComponent", "service is null");
            return;
        }
        ExpressionInfo info = expressionCore.getCurrentExpression(expressionType);
        if (info == null) {
            return;
        }
        int itemId = StringUtils2.safeParseInt(info.mImgId);
        int typeId = StringUtils2.safeParseInt(info.mType);
        int position = presenter == null ? 0 : presenter.findItemIndex(expressionType, typeId, itemId);
        MLog.info("GameComponent", "resumeCurSelect position:" + position + " type:" + expressionType);
        autoSelectItem(position, typeId);
    }

    /**
     * Linear search over effectTypes; -1 for an empty or null list or an unknown type.
     */
    private int findPositionByType(int targetType) {
        if (FP.empty(effectTypes)) {
            return -1;
        }
        for (int i = 0; i < effectTypes.size(); ++i) {
            if (targetType == effectTypes.get(i).getTypeId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null-safe because the adapters exist only after setupPagers.
     */
    private void bindAdapter(GameTypeAdapter adapter, List<GameCategory> types, Map<Integer, List<GameItem>> items) {
        if (adapter != null) {
            adapter.setData(types, items);
        }
    }

}
