/*
 * Sends analytics events from the recording screen and gathers the recording state of each segment
 * for later reporting. Most methods build a HashMap of keys key1 to key4 and pass it to the
 * IHiidoStatisticCore service, found through Axis, along with the uid from AppContextHolder, an
 * event id and a label. The rest call HiidoSDK.reportTimesEvent, with a Property when they have
 * parameters. Static state links the calls: collectRecordState appends each segment's camera,
 * expression, music, speed, filter and click mode to recordInfo, and getRecordInfoText and
 * flushRecordInfo read it out. resetRecordState clears recordInfo and lastGameStatistic, which is
 * set outside this class and sent by reportEvent0028.
 */
package com.bi.minivideo.main.camera.statistic;

import android.util.Log;

import com.bi.basesdk.Constant;
import com.bi.basesdk.app.AppContextHolder;
import com.bi.basesdk.hiido.IHiidoStatisticCore;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.capturebutton.ClickModel;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.lua.game.LuaGameEvent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.HashMap;
import java.util.Map;

public class RecordStatistic {

    /**
     * Holds state gathered across segments for as long as the process lives. Here only
     * collectRecordState adds to it, so entries from one recording stay until resetRecordState
     * clears them.
     */
    public static final MusicStatisticData recordInfo = new MusicStatisticData();

    /**
     * What the video being exported was made with; the edit page reports it with the result.
     */
    public static final RecordHiidoInfo recordHiidoInfo = new RecordHiidoInfo();
    /**
     * A game event queued by code outside this class. reportEvent0028 sends it on every call
     * without clearing it, and only resetRecordState sets it back to null.
     */
    public static LuaGameEvent.GameStatistic lastGameStatistic;

    static {
        new HashMap<>();
    }

    /**
     * Each sendEventStatistic call looks up the IHiidoStatisticCore service through Axis again and
     * reads the current uid, so a change of user shows up on the next event. This overload sends
     * no key map.
     */
    public static void reportEvent0017() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0017");
    }

    /**
     * Map values are stored as given. A null argument becomes a null value, because HashMap
     * accepts null values.
     */
    public static void reportEvent0001(String key1, String key2) {
        Map m = new HashMap();
        m.put("key1", key1);
        m.put("key2", key2);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0001", m);
    }

    /**
     * Reports 20310/0028 and, if a game statistic is pending, the game's own event as well.
     */
    public static void reportEvent0028(String key2) {
        Map m = new HashMap();
        m.put("key2", key2);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0028", m);
        // The base 0028 event always goes out first. The game event follows only when one is
        // pending.
        if (lastGameStatistic != null) {
            // A game statistic without params uses the overload that takes no map, rather than
            // passing a null map.
            if (lastGameStatistic.params == null) {
                tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(),
                        lastGameStatistic.statisticEvent, lastGameStatistic.statisticLabel);
            } else {
                tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(),
                        lastGameStatistic.statisticEvent, lastGameStatistic.statisticLabel, lastGameStatistic.params);
            }
        }
    }

    public static void reportEvent20311_0005() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20311", "0005");
    }

    /**
     * The argument becomes the event label itself, not a map value, so the caller chooses which
     * 20311 label is sent.
     */
    public static void reportEvent20311(String key1) {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20311", key1);
    }

    public static void reportEvent20318() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20318", "0002");
    }

    public static void reportEvent20320_0005(String key1, String key2, String key3, String key4) {
        Map m = new HashMap();
        m.put("key1", key1);
        m.put("key2", key2);
        m.put("key3", key3);
        m.put("key4", key4);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20320", "0005", m);
    }

    /**
     * key3 is left out of the map, while reportEvent20320_0005 sends all four keys.
     */
    public static void reportEvent20320_0013(String key1, String key2, String key4) {
        Map m = new HashMap();
        m.put("key1", key1);
        m.put("key2", key2);
        m.put("key4", key4);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20320", "0013", m);
    }

    public static void reportEvent20609(String key1, String key2) {
        Map m = new HashMap();
        m.put("key1", key1);
        m.put("key2", key2);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20609", "0005", m);
    }

    public static void reportEvent0002(String key1, String key2, String key3) {
        Map m = new HashMap();
        m.put("key1", key1);
        m.put("key2", key2);
        m.put("key3", key3);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0002",m);
    }

    public static void reportEvent0011(String key1) {
        Map m = new HashMap();
        m.put("key1", key1);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0011", m);
    }

    /**
     * The countdown delay chosen: "1" none, "2" three seconds, "3" six seconds.
     */
    public static void reportEvent0013(String key1) {
        Map m = new HashMap();
        m.put("key1", key1);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0013", m);
    }

    /**
     * Times events go straight to HiidoSDK instead of the IHiidoStatisticCore service, and carry a
     * Property instead of a Map when they have parameters.
     */
    public static void reportTimesEvent0043() {
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0043");
    }

    public static void reportTimesEvent0044() {
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0044");
    }

    /**
     * Does nothing for a null item. key1 is the id turned into text by string concatenation.
     * EFFECT items send 0046, and MUSIC_MAGIC items send 0045 only when itemType is 1. Any other
     * type or item type sends nothing.
     */
    public static void reportExpressionUse(GameItem expression) {
        if (expression != null) {
            Property property = new Property();
            property.putString("key1", "" + expression.id);
            if (expression.type == GroupExpandJson.ExpressionType.EFFECT) {
                HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0046", property);
            } else if (expression.type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                if (expression.itemType == 1) {
                    HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0045", property);
                }
            }
        }
    }

    public static void reportEvent0008() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0008");
    }

    public static void reportEvent0009() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0009");
    }

    public static void reportEvent0007() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0007");
    }

    public static void reportStartEvent0020() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20101", "0020");
    }


    public static void reportEvent0016() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0016");
    }

    public static void reportStartEvent0013() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20101", "0013");
    }

    /**
     * @param onOff reported as "1" when true, "0" otherwise
     */
    public static void reportFlagEvent(boolean onOff) {
        Map m = new HashMap();
        m.put("key1", onOff ? "1" : "0");
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20101", "0021", m);
    }


    public static void reportEvent0026(String key1) {
        Map m = new HashMap();
        m.put("key1", key1);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0026", m);
    }

    /**
     * The three game-guide events share event 20612 and build the same map, differing only in
     * label 0001, 0002 or 0003. key1 is the global Constant.source read at call time, and key2 is
     * the caller's statistic id.
     */
    public static void reportGameGuideShown(String statisticId) {
        Map m = new HashMap();
        m.put("key1", Constant.source);
        m.put("key2", statisticId);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20612", "0001", m);
    }

    public static void reportGameGuideRecordClick(String statisticId) {
        Map m = new HashMap();
        m.put("key1", Constant.source);
        m.put("key2", statisticId);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20612", "0002", m);
    }

    public static void reportGameGuideClosed(String statisticId) {
        Map m = new HashMap();
        m.put("key1", Constant.source);
        m.put("key2", statisticId);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20612", "0003", m);
    }

    /**
     * Values go in as boxed Integers rather than strings as in most events here.
     * reportClipSeekBarTouchEnd, reportCountEvent2 and reportCountEvent3 do the same.
     */
    public static void reportCountEvent4(int index, int count) {
        Map m = new HashMap();
        m.put("key1", index);
        m.put("key4", count);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "60602", "0002", m);
    }

    /**
     * Parameter names are shifted against the keys they fill: keyPosition goes to key1, key1 to
     * key2 and key2 to key3, each turned into a string, while key4 passes through. For example,
     * (2, 7, 900L, "a") sends key1 "2", key2 "7", key3 "900" and key4 "a".
     */
    public static void reportTimesEvent14111(int keyPosition,int key1,long key2,String key4) {
        Map m = new HashMap();
        m.put("key1", "" + keyPosition);
        m.put("key2", "" + key1);
        m.put("key3", "" + key2);
        m.put("key4", key4);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "14111", "0001", m);
    }

    public static void reportClipSeekBarTouchEnd(int direction, int count) {
        Map m = new HashMap();
        m.put("key1", direction);
        m.put("key4", count);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "60602", "0001", m);
    }

    /**
     * Sends 60601/0001 with key1, key2 as the size and key3 as the index. reportCountEvent3 sends
     * label 0002 of the same event with key1 only.
     */
    public static void reportCountEvent2(int key1, int size, int index) {
        Map m = new HashMap();
        m.put("key1", key1);
        m.put("key2", size);
        m.put("key3", index);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "60601", "0001", m);
    }

    public static void reportCountEvent3(int direction) {
        Map m = new HashMap();
        m.put("key1", direction);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "60601", "0002", m);
    }


    public static void reportTimesEvent0039() {
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0039");
    }

    /**
     * 打点，14102，0001
     */
    public static void reportMusicEntryClick() {
        // Each 14102 event in this group sends the same kind of Property and differs only in its
        // label. key1 is fixed at "1", and key2 is the CameraModel singleton's current draft id
        // turned into text.
        Property property = new Property();
        property.putString("key1", "" + 1);
        property.putString("key2", "" + CameraModel.getInstance().getDraftId());//草稿ID

        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14102", "0001", property);
    }

    /**
     * 打点，14102，0002
     */
    public static void reportCameraSwitchClick() {
        Property property = new Property();
        property.putString("key1", "" + 1);
        property.putString("key2", "" + CameraModel.getInstance().getDraftId());//草稿ID
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14102", "0002", property);

    }

    /**
     * 打点，14102，0003
     */
    public static void reportSpeedButtonClick(String value) {
        Property property = new Property();
        property.putString("key1", "" + 1);
        property.putString("key2", "" + CameraModel.getInstance().getDraftId());//草稿ID
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14102", "0003", property);
    }

    /**
     * 打点，14102，0004
     */
    public static void reportSettingButtonClick() {
        Property property = new Property();
        property.putString("key1", "" + 1);
        property.putString("key2", "" + CameraModel.getInstance().getDraftId());//草稿ID
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14102", "0004", property);
    }

    /**
     * 打点，14102，0005
     */
    public static void reportBeautyButtonClick() {
        Property property = new Property();
        property.putString("key1", "" + 1);
        property.putString("key2", "" + CameraModel.getInstance().getDraftId());//草稿ID
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14102", "0005", property);
    }

    /**
     * 打点，14102，0006
     */
    public static void reportGameEntryClick() {
        Property property = new Property();
        property.putString("key1", "" + 1);
        property.putString("key2", "" + CameraModel.getInstance().getDraftId());//草稿ID
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14102", "0006", property);
    }

    public static void reportTimesEvent0040() {
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0040");
    }

    /**
     * Sends the same 20310/0013 event with the same key1 as reportEvent0013, so both methods feed
     * one report.
     */
    public static void reportTimesEvent0013(String name) {
        Map m = new HashMap();
        m.put("key1", name);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0013", m);
    }

    public static void reportEvent0018() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0018");
    }

    public static void reportEvent0023(String speed) {
        Map m = new HashMap();
        m.put("key1", speed);
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0023", m);
    }

    public static void reportEvent0004() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20310", "0004");
    }

    /**
     * The four page events differ only in their 20401 label and carry no map.
     */
    public static void reportPageEvent1() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20401", "0001");
    }

    public static void reportPageEvent2() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20401", "0002");
    }

    public static void reportPageEvent3() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20401", "0003");
    }

    public static void reportPageEvent4() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20401", "0004");
    }

    /**
     * Delegates to recordInfo.getInfoText, so the text reflects whatever collectRecordState has
     * added since the last reset.
     */
    public static String getRecordInfoText() {
        if (recordInfo != null) {
            return recordInfo.getInfoText();
        }
        return "";
    }

    /**
     * Calls recordInfo.flush, which is a separate operation from the reset that resetRecordState
     * uses.
     */
    public static void flushRecordInfo() {
        recordInfo.flush();
    }

    /**
     * Called once per captured segment to append that segment's state to recordInfo, so list and
     * string fields grow by one entry per call, in call order. recordModel, recordPresenter and
     * recordModel.mClickModel must be non-null, or the dereferences throw NullPointerException.
     */
    public static void collectRecordState(RecordModel recordModel, RecordPresenter recordPresenter) {
        // Modes of zero or below add nothing. Mode 3 is recorded as 1 and any other positive mode
        // as 2, so modes 1 and 2 both become 2.
        if (recordModel.mCaptureReadyMode > 0) {
            //拍摄速度倒计时
            recordInfo.captureReadyModes.add(recordModel.mCaptureReadyMode == 3 ? 1 : 2);
        }
        // Appends "_1" when the countdown time is below the maximum capture time, and "_0"
        // otherwise. For example, countdown 10 with a maximum of 15 appends "_1", while 15 with 15
        // appends "_0".
        recordInfo.countDownStates += (recordModel.mCountDownTime < recordModel.mCaptureMaxTimeMode) ? "_1" : "_0";
        //补光灯
        recordInfo.flashStates += recordModel.isFlashOn ? "_1" : "_0";
        // facingList records 1 when isFacing is 1 and 2 otherwise. facingStates below uses the
        // opposite digits, "_2" for isFacing 1 and "_1" otherwise, so each field must be read with
        // its own mapping.
        if (1 == recordModel.isFacing) {
            recordInfo.facingList.add(1);
        } else {
            recordInfo.facingList.add(2);
        }
        //前后置摄像头
        recordInfo.facingStates += recordModel.isFacing == 1 ? "_2" : "_1";
        //美颜开启
        recordInfo.shadowStates += recordModel.isShadow ? "_1" : "_0";
        //扮演表情
        ExpressionInfo clickExpressionInfo = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
        // A face effect counts only when the current EFFECT expression, its image id and its type
        // are all non-null. The result is reused below when a magic music id is first recorded.
        boolean hasFace = clickExpressionInfo != null && clickExpressionInfo.mImgId != null && clickExpressionInfo.mType != null;
        if (hasFace) {
            recordInfo.addFaceId(clickExpressionInfo.mImgId);
            Log.i("recordlog", "addface after==============" + clickExpressionInfo.mImgId + "  size==" + recordInfo.getFaceIds().size());
        } else {
            // addFaceId is called with an empty id when no face effect is active. It is therefore
            // called once per segment either way, which lets face entries line up with the other
            // per-segment lists.
            recordInfo.addFaceId("");
            Log.i("recordlog", "add null face after==============" + "" + "  size==" + recordInfo.getFaceIds().size());
        }
        clickExpressionInfo = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (clickExpressionInfo != null && clickExpressionInfo.mImgId != null && clickExpressionInfo.mType != null) {
            // Magic music ids are kept unique. magicMusicWithoutFace is recomputed only when an id
            // is first seen, and it reflects whether this call found a face effect above.
            if (!recordInfo.magicMusicIds.contains(clickExpressionInfo.mImgId)) {
                recordInfo.magicMusicIds.add(clickExpressionInfo.mImgId);
                recordInfo.magicMusicWithoutFace = !hasFace;
            }
            Log.i("recordlog", "addMagicMusic after==============" + clickExpressionInfo.mImgId + " size==" + recordInfo.magicMusicIds.size());
        }
        // musicId and musicFlag are set here but never cleared, so a segment without music keeps
        // the id from an earlier segment until reset.
        if (recordModel.mMusicId > 0) {
            recordInfo.musicId = String.valueOf(recordModel.mMusicId);
            recordInfo.musicFlag = "1";

        }
        // One speed is appended for every segment. A filter id is appended only when the presenter
        // has a filter whose current item has info with an id above zero, so filterIds can end up
        // shorter than speeds.
        recordInfo.speeds.add(recordModel.mSpeed);
        if (recordPresenter.getFilter() != null && recordPresenter.getFilter().getCurrentItem() != null && recordPresenter.getFilter().getCurrentItem().info != null && recordPresenter.getFilter().getCurrentItem().info.id > 0) {
            recordInfo.filterIds.add(recordPresenter.getFilter().getCurrentItem().info.id);
        }

        // Every call overwrites the volumes with 100 and the start times with 0, and
        // captureMaxTime takes the latest segment's value.
        recordInfo.musicVolume = 100;
        recordInfo.voiceVolume = 100;
        recordInfo.musicStartTime = 0;
        recordInfo.voiceStartTime = 0;
        recordInfo.captureMaxTime = recordModel.mCaptureMaxTimeMode;
        //拍摄类型
        if (recordModel.mClickModel.equals(ClickModel.CLICK)) {
            recordInfo.clickModes.add(1);
        } else {
            recordInfo.clickModes.add(2);
        }

    }

    /**
     * Clears the gathered record info and drops any pending game statistic, so the next recording
     * starts empty and reportEvent0028 no longer sends the old game event.
     */
    public static void resetRecordState() {
        Log.i("recordlog", "resetRecodHiidoInfo");
        recordInfo.reset();
        lastGameStatistic = null;
    }

    public static void releaseStatistic(){

    }

}
