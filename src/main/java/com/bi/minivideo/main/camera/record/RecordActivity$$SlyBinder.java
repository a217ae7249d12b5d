/*
 * Routes bus messages to RecordActivity's event handlers. messages() lists the eight event
 * classes, each with a pair of flags and a 0L value. handlerMessage then matches each Message's
 * obj against those classes by runtime type and passes it to the matching activity method. The
 * activity is held weakly, so dispatch stops once it has been collected.
 */
package com.bi.minivideo.main.camera.record;

import android.os.Message;

import com.bi.minivideo.main.camera.record.event.NewSettingShowEvent;
import com.bi.minivideo.main.camera.record.event.OpenCameraFailEvent;
import com.bi.minivideo.main.camera.record.game.event.AutoDownloadMusicEvent;
import com.bi.minivideo.main.camera.record.game.event.ExpressionClearedEvent;
import com.bi.minivideo.main.camera.record.recordhome.ResetImmersiveEvent;
import com.bi.minivideo.main.event.BeautyPanelEvent;
import com.bi.minivideo.main.event.FinishActivityEvent;
import com.bi.minivideo.opt.DBChangeEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class RecordActivity$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * A weak reference, so this binder alone does not keep the activity alive.
     */
    private WeakReference<RecordActivity> target;
    private SlyBridge messageDispatcher;

    RecordActivity$$SlyBinder(RecordActivity target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Once the activity has been collected, every message is dropped.
        RecordActivity substitute = target.get();
        if (substitute == null) {
            return;
        }
        // Each check is a separate if keyed on the runtime type of msg.obj, so a null obj or an
        // object of any other type reaches no handler.
        if (msg.obj instanceof OpenCameraFailEvent) {
            substitute.openCameraFail((OpenCameraFailEvent) msg.obj);
        }
        if (msg.obj instanceof AutoDownloadMusicEvent) {
            substitute.onAutoDownloadMusicReady((AutoDownloadMusicEvent) msg.obj);
        }
        if (msg.obj instanceof ExpressionClearedEvent) {
            substitute.preloadFailShowGameList((ExpressionClearedEvent) msg.obj);
        }
        if (msg.obj instanceof ResetImmersiveEvent) {
            substitute.onResetImmersiveStickyEvent((ResetImmersiveEvent) msg.obj);
        }
        if (msg.obj instanceof BeautyPanelEvent) {
            substitute.onRecordDialogsShow((BeautyPanelEvent) msg.obj);
        }
        if (msg.obj instanceof DBChangeEvent) {
            substitute.onDBChange((DBChangeEvent) msg.obj);
        }
        if (msg.obj instanceof FinishActivityEvent) {
            substitute.onFinishAcitivty((FinishActivityEvent) msg.obj);
        }
        if (msg.obj instanceof NewSettingShowEvent) {
            substitute.onSetingNewShowEvent((NewSettingShowEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        // One entry per handled class, in the same set as handlerMessage. AutoDownloadMusicEvent
        // and BeautyPanelEvent, whose handlers are annotated with scheduler = 2, get the pair
        // false/true. The other six get true/false.
        ArrayList<SlyBridge.MessageEntry> methodInfos = new ArrayList<SlyBridge.MessageEntry>();
        methodInfos.add(new SlyBridge.MessageEntry(OpenCameraFailEvent.class, true, false, 0L));
        methodInfos.add(new SlyBridge.MessageEntry(AutoDownloadMusicEvent.class, false, true, 0L));
        methodInfos.add(new SlyBridge.MessageEntry(ExpressionClearedEvent.class, true, false, 0L));
        methodInfos.add(new SlyBridge.MessageEntry(ResetImmersiveEvent.class, true, false, 0L));
        methodInfos.add(new SlyBridge.MessageEntry(BeautyPanelEvent.class, false, true, 0L));
        methodInfos.add(new SlyBridge.MessageEntry(DBChangeEvent.class, true, false, 0L));
        methodInfos.add(new SlyBridge.MessageEntry(FinishActivityEvent.class, true, false, 0L));
        methodInfos.add(new SlyBridge.MessageEntry(NewSettingShowEvent.class, true, false, 0L));
        return methodInfos;
    }
}
