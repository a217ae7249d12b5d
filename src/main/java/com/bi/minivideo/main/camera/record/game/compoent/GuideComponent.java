/*
 * Shows a full-screen guide dialog for a game, with a title, a horizontal list of guide images and
 * a record button, all filled from the GuideForGame passed to setGuide. setGuide has to run before
 * the view is created, because onCreateView calls bindViews, which reads guideData once to fill
 * the title, button text and image list. Closing with the hide icon or the back key reports a
 * close statistic, hides the dialog and posts GuideShowEvent(false) on the Sly bus. The record
 * button reports a click and only hides. onDismiss posts BeautyPanelEvent(false).
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseui.component.PopupComponent;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GuideForGame;
import com.bi.minivideo.main.camera.record.game.data.GuideImage;
import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.main.event.BeautyPanelEvent;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

import yang.brickfw.BrickInfo;
import yang.brickfw.BrickRecyclerView;

public class GuideComponent extends PopupComponent {
    /**
     * Set by setGuide and read when the view is built and inside the click and key handlers. It
     * may be null: statistics then use an empty id, and the title, button text and images stay as
     * the layout defines them.
     */
    private GuideForGame guideData;

    /**
     * Wires the inflated layout and is called once, from onCreateView. The image list is filled
     * before the layout manager is checked, and the scroll listener is attached only when the
     * recycler uses a GridLayoutManager.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.img_hide).setOnClickListener(v -> {
            // A missing guide still reports, with an empty statistic id.
            String statisticId = guideData == null ? "" : guideData.statisticId;
            RecordStatistic.reportGameGuideClosed(statisticId);
            hide();
            // Unlike the record button, this path also announces that the guide is no longer
            // shown.
            tv.athena.core.sly.Sly.Companion.postMessage(new GuideShowEvent(false));
        });

        Button btnGoRecord = view.findViewById(R.id.btn_go_record);
        btnGoRecord.setOnClickListener(v -> {
            String statisticId = guideData == null ? "" : guideData.statisticId;
            RecordStatistic.reportGameGuideRecordClick(statisticId);
            // No GuideShowEvent is posted here, so listeners of that event hear nothing when the
            // user goes on to record.
            hide();
        });
        BrickRecyclerView imgRecycle = view.findViewById(R.id.guide_img_recycle);
        imgRecycle.setOrientation(RecyclerView.HORIZONTAL);

        setupImageList(imgRecycle);

        RecyclerView.LayoutManager layoutManager = imgRecycle.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // When scrolling settles, each item from the first to the last visible position is
            // rebound. For example, first 2 and last 4 give three notifyItemChanged calls, for 2,
            // 3 and 4.
            imgRecycle.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //停止滑动，重新计算
                        int first = gridLayoutManager.findFirstVisibleItemPosition();
                        MLog.info("GuideComponent", "findFirstVisibleItemPosition:" + first);
                        int last = gridLayoutManager.findLastVisibleItemPosition();
                        MLog.info("GuideComponent", "findLastVisibleItemPosition:" + last);
                        for (int pos = first; pos <= last; pos++) {
                            recyclerView.getAdapter().notifyItemChanged(pos);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            });
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Without guide data the title and button keep the text set in the layout.
        if (guideData != null) {
            tvTitle.setText(guideData.title);
            btnGoRecord.setText(guideData.btnText);
        }
    }

    /**
     * Wraps each GuideImage in a BrickInfo of the "GAME_GUIDE_ITEM_TYPE" brick type, keeping list
     * order, and hands the list to the recycler. It returns without touching the recycler when the
     * guide or the recycler is null, or when FP.empty reports no images.
     */
    private void setupImageList(BrickRecyclerView imgRecycle) {
        if (guideData == null) {
            return;
        }
        if (imgRecycle == null) {
            return;
        }
        List<GuideImage> images = guideData.images;
        if (FP.empty(images)) {
            return;
        }
        List<BrickInfo> dataList = new ArrayList<>();
        for (GuideImage image : images) {
            dataList.add(new BrickInfo("GAME_GUIDE_ITEM_TYPE", image));
        }
        imgRecycle.setBrickList(dataList);
    }

    public GuideComponent() {
        MLog.info("GuideComponent", "new GameListComponent");
    }

    /**
     * No guide is passed in, so callers still need setGuide before the dialog builds its view.
     */
    public static GuideComponent newInstance() {
        return new GuideComponent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate so that the dialog is created with the
        // full-screen, no-title theme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turns the window into a transparent, undimmed, full-screen overlay anchored at the top,
        // with the DialogAnimation style; a touch outside cancels it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.TOP);
        // The back key mirrors the hide icon: it reports, hides and posts GuideShowEvent(false).
        // Returning true consumes the key, so the default back handling does not run on top of it;
        // other keys return false and pass through.
        dialog.setOnKeyListener((di, keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                String statisticId = guideData == null ? "" : guideData.statisticId;
                RecordStatistic.reportGameGuideClosed(statisticId);
                hide();
                tv.athena.core.sly.Sly.Companion.postMessage(new GuideShowEvent(false));
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.info("GuideComponent", "onCreateView");
        // Inflated with a null parent, so no container layout params are applied to the root.
        View root = inflater.inflate(R.layout.fragment_guide_for_game_layout, null);
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.info("GuideComponent", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info("GuideComponent", "onDestroy");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posted before super.onDismiss, whichever control closed the dialog.
        tv.athena.core.sly.Sly.Companion.postMessage(new BeautyPanelEvent(false));
        super.onDismiss(dialog);
        MLog.info("GuideComponent", "onDismiss");
    }

    /**
     * Must be called before the view is created. A later call changes the statistic id used by the
     * handlers, but not the title, button text or images that are already bound.
     */
    public void setGuide(GuideForGame guide) {
        this.guideData = guide;
    }
}
