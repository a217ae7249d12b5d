// Stand-in for the YY video SDK (not served): the registry of filter types (type to filter and setting classes) and of the filter sessions, so that a session's filters can be listed by its id.
package com.ycloud.gpuimagefilter.filter;

import com.ycloud.gpuimagefilter.param.BaseFilterParameter;
import com.ycloud.gpuimagefilter.utils.FilterInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FilterCenter {
    private static final FilterCenter INSTANCE = new FilterCenter();

    private final Map<Integer, Class<? extends BaseFilter>> filterClasses = new HashMap<>();
    private final Map<Integer, Class<? extends BaseFilterParameter>> parameterClasses = new HashMap<>();
    private final Map<Integer, WeakReference<VideoFilterWrapper>> sessions = new HashMap<>();
    private int nextSessionId = 1;

    private FilterCenter() {
    }

    public static FilterCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void registerFilter(int type, Class<? extends BaseFilter> filterClass,
                                            Class<? extends BaseFilterParameter> parameterClass) {
        filterClasses.put(type, filterClass);
        parameterClasses.put(type, parameterClass);
    }

    synchronized int addSession(VideoFilterWrapper session) {
        sessions.values().removeIf(ref -> ref.get() == null);
        int id = nextSessionId++;
        sessions.put(id, new WeakReference<>(session));
        return id;
    }

    /** The filters of the session, or null when there is no such session. */
    public ArrayList<FilterInfo> getFilterInfos(int sessionId) {
        VideoFilterWrapper session;
        synchronized (this) {
            WeakReference<VideoFilterWrapper> ref = sessions.get(sessionId);
            session = ref == null ? null : ref.get();
        }
        if (session == null) {
            return null;
        }
        ArrayList<FilterInfo> infos = new ArrayList<>();
        synchronized (session) {
            for (Map.Entry<Integer, VideoFilterWrapper.Entry> filter : session.filters.entrySet()) {
                infos.add(new FilterInfo(filter.getValue().type, filter.getKey()));
            }
        }
        return infos;
    }
}
