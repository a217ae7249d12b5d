/*
 * Decides, when an expression item is clicked, whether to show that material's guide dialog, and
 * shows it. Clicks arrive as ItemClickEvent through the Sly bus subscription made in the
 * constructor. onSelectExpressionItem reads the guide from the item's expand JSON; shouldShowGuide
 * applies the show-once or show-always rule backed by CommonPref; showGuide displays the dialog
 * and posts GuideShowEvent(true), which EnterGameManager uses to hide its list. release
 * unsubscribes and drops the fragment manager, after which no dialog is shown.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import androidx.fragment.app.FragmentManager;

import com.bi.basesdk.util.StringUtils2;
import com.bi.minivideo.main.camera.record.game.compoent.GuideComponent;
import com.bi.minivideo.main.camera.record.game.data.GuideForGame;
import com.bi.minivideo.main.camera.record.game.data.ItemExpandJson;
import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.main.expression.ExpressionExtInfo;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * 负责引导窗的展示
 */

public class GuideHelper {

    private FragmentManager fragmentManager;
    /**
     * One GuideComponent is created per helper and reused for every guide shown.
     */
    private GuideComponent guideComponent;

    public GuideHelper(FragmentManager fm) {
        Sly.Companion.subscribe(this);
        fragmentManager = fm;
        guideComponent = GuideComponent.newInstance();
    }

    public void release() {
        Sly.Companion.unSubscribe(this);
        fragmentManager = null;
    }

    @MessageBinding
    public void onSelectExpressionItem(ItemClickEvent event) {
        ExpressionExtInfo info = event.extInfo;
        MLog.debug("GuideHelper", "onSelectExpressionItem extInfo =" + info);
        ExpressionInfo expressionInfo = info.expressionInfo;
        // A missing link on the way from expressionInfo to guide ends handling with a warning and
        // no guide.
        if (expressionInfo == null) {
            MLog.warn("GuideHelper", "onSelectExpressionItem expressionInfo is null");
            return;
        }
        ItemExpandJson expandJsonObj = expressionInfo.expandJsonObj;
        if (expandJsonObj == null) {
            MLog.warn("GuideHelper", "onSelectExpressionItem expandJsonObj is null");
            return;
        }
        GuideForGame guide = expandJsonObj.guide;
        if (guide == null) {
            MLog.warn("GuideHelper", "onSelectExpressionItem guide is null");
            return;
        }
        boolean shouldShow = shouldShowGuide(expressionInfo);
        if (shouldShow) {
            RecordStatistic.reportGameGuideShown(expressionInfo.mImgId);
            guide.statisticId = expressionInfo.mImgId; // 统计进入的id
            showGuide(guide);
        }
    }

    /**
     * 展示引导窗
     */
    private void showGuide(GuideForGame guide) {
        if (fragmentManager != null) {
            guideComponent.setGuide(guide);
            guideComponent.show(fragmentManager, "GuideHelper");
            // Posted only when the dialog was shown; nothing in this class posts
            // GuideShowEvent(false).
            Sly.Companion.postMessage(new GuideShowEvent(true));
        }
    }

    private boolean shouldShowGuide(ExpressionInfo expressionInfo) {
        GuideForGame guide = expressionInfo.expandJsonObj.guide;
        // Example with mImgId "37": showFlag 1 shows the guide every time and stores false under
        // PRE_KEY_GUIDE37. showFlag 0 stores true and shows on the first call, then returns false
        // on later calls. Any other flag, or a non-numeric id with flag 0, shows nothing.
        if (guide.showFlag == 1) { // 每次都展示
            MLog.info("GuideHelper", "isShowGuide SHOW_EVETY_TIME");
            // Storing false means that if this material later switches to show-once, its guide is
            // shown once more.
            saveGuideShown(expressionInfo, false);
            return true;
        } else if (guide.showFlag == 0) { // 只展示一次
            MLog.info("GuideHelper", "isShowGuide SHOW_ONE_TIME");
            int id = StringUtils2.parseInt(expressionInfo.mImgId, -1);
            if (id == -1) {
                MLog.info("GuideHelper", "isShowGuide unknowId:" + expressionInfo.mImgId);
                return false;
            }
            boolean showed = CommonPref.instance().getBoolean("PRE_KEY_GUIDE" + id, false);
            MLog.info("GuideHelper", "isShowGuide showed:" + showed);
            if (showed) {
                return false;
            } else {
                // The flag is written when the decision is made, before showGuide checks the
                // fragment manager.
                saveGuideShown(expressionInfo, true);
                return true;
            }
        } else {
            MLog.info("GuideHelper", "isShowGuide unknow showFlag:" + guide.showFlag);
            return false;
        }
    }

    private void saveGuideShown(ExpressionInfo expressionInfo, boolean isShown) {
        // An id that does not parse, or that parses to -1 itself, is not stored.
        int id = StringUtils2.parseInt(expressionInfo.mImgId, -1);
        if (id == -1) {
            return;
        }
        CommonPref.instance().putBoolean("PRE_KEY_GUIDE" + id, isShown);
    }
}
