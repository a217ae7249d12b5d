/*
 * Wires the record page's components together. The constructor builds one RecordApi that every
 * component shares. addComponent injects the page's model, presenter, activity and that api, runs
 * the three view set-up hooks, and subscribes the component to Sly messages. Each lifecycle and
 * recording method then forwards its call to every component in the order they were added, and
 * components find each other by name through getComponent. onDestroy unsubscribes and drops all of
 * them, so later calls reach no component until new ones are added.
 */
package com.bi.minivideo.main.camera.record.component;

import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.athena.core.sly.Sly;

/**
 * Keeps the components of the record page by name, sets each up when it is added and passes the
 * page's lifecycle and recording events to all of them, in the order they were added.
 */
public class RecordComponentManager {
    private static final String TAG = "RecordComponentManager";

    private final RecordModel recordModel;
    private final RecordPresenter presenter;
    private final View rootView;
    private final BaseActivity activity;
    private final RecordApi recordApi;
    /**
     * LinkedHashMap keeps the order of first insertion; putting a name again keeps that name's
     * original place in the order.
     */
    private final Map<String, RecordComponent> components = new LinkedHashMap<>();

    public RecordComponentManager(RecordModel recordModel, RecordPresenter presenter, View rootView, BaseActivity activity) {
        this.recordModel = recordModel;
        this.presenter = presenter;
        this.rootView = rootView;
        this.activity = activity;
        this.recordApi = new RecordApi(recordModel, presenter);
    }

    /**
     * Gives the component the page's model, presenter and activity, and lets it set up its
     * views. A component of the same name replaces the earlier one.
     */
    @SuppressWarnings("unchecked")
    public void addComponent(RecordComponent component) {
        component.componentManager = this;
        component.recordModel = recordModel;
        component.recordPresenter = presenter;
        component.recordApi = recordApi;
        component.activity = activity;
        // The fields are set before createComponentApi runs, so the api it builds can already
        // reach the model, presenter and manager.
        component.componentApi = component.createComponentApi();
        RecordComponent previous = components.put(component.getComponentName(), component);
        // Adding the same instance again returns it as previous; the identity check keeps it from
        // being destroyed and unsubscribed while it is being re-added.
        if (previous != null && previous != component) {
            previous.onDestroy();
            Sly.Companion.unSubscribe(previous);
            previous.recordApi = null;
        }
        // The view hooks run after the component is in the map, so lookups by name during set-up
        // find it and the components added before it.
        component.initView(rootView);
        component.onViewCreated(rootView);
        component.onInitView(rootView);
        // The components' @MessageBinding methods (merge progress, game items) hear their messages.
        Sly.Companion.subscribe(component);
        MLog.debug(TAG, "addComponent " + component.getComponentName());
    }

    /**
     * Null when no component has this name.
     */
    public RecordComponent getComponent(String name) {
        return components.get(name);
    }

    /**
     * Iterates over a copy, so a callback that adds or replaces components does not hit a
     * ConcurrentModificationException; a component added that way is not called in the current
     * pass.
     */
    private List<RecordComponent> all() {
        return new ArrayList<>(components.values());
    }

    public void onComponentsReady() {
        for (RecordComponent component : all()) {
            component.onComponentsReady();
        }
    }

    /**
     * Shows (or hides) the areas the components live in.
     */
    public void showAllComponents(boolean show) {
        // INVISIBLE rather than GONE, so the hidden areas keep their space and the layout does not
        // shift.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        View[] areas = {recordModel.mRecordSettingArea, recordModel.mRecordMusicArea, recordModel.mRecordExpressionArea,
                recordModel.mRecordCaptureArea, recordModel.mRecordProgressbarArea};
        for (View area : areas) {
            // Areas the model does not hold yet are skipped.
            if (area != null) {
                area.setVisibility(visibility);
            }
        }
    }

    public void onUIReady() {
        for (RecordComponent component : all()) {
            component.onUIReady();
        }
    }

    public void onResume() {
        for (RecordComponent component : all()) {
            component.onResume();
        }
    }

    public void onPause() {
        for (RecordComponent component : all()) {
            component.onPause();
        }
    }

    public void onStop() {
        for (RecordComponent component : all()) {
            component.onStop();
        }
    }

    /**
     * Tells every component and forgets them.
     */
    public void onDestroy() {
        // recordApi is cleared only after onDestroy, so a component can still use it while it
        // tears down.
        for (RecordComponent component : all()) {
            component.onDestroy();
            Sly.Companion.unSubscribe(component);
            component.recordApi = null;
        }
        components.clear();
    }

    public void onRestore() {
        for (RecordComponent component : all()) {
            component.onRestore();
        }
    }

    public void onPreStartRecord() {
        for (RecordComponent component : all()) {
            component.onPreStartRecord();
        }
    }

    public void onRecordStart() {
        for (RecordComponent component : all()) {
            component.onRecordStart();
        }
    }

    public void onPreStopRecord() {
        for (RecordComponent component : all()) {
            component.onPreStopRecord();
        }
    }

    public void onRecordStop() {
        for (RecordComponent component : all()) {
            component.onRecordStop();
        }
    }

    public void onRecordFinish() {
        for (RecordComponent component : all()) {
            component.onRecordFinish();
        }
    }

    public void onDeleteSegment() {
        for (RecordComponent component : all()) {
            component.onDeleteSegment();
        }
    }

    public void onResetCaptureUI() {
        for (RecordComponent component : all()) {
            component.onResetCaptureUI();
        }
    }

    public void showRecordHomeFragment() {
        for (RecordComponent component : all()) {
            component.showRecordHomeFragment();
        }
    }

    public void hideRecordHomeFragment() {
        for (RecordComponent component : all()) {
            component.hideRecordHomeFragment();
        }
    }
}
