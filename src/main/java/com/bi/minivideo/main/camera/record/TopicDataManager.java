package com.bi.minivideo.main.camera.record;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics (hash tags) the video being made is posted under, in the order they were added,
 * without repeats. Kept as one comma-separated text in the draft (mTopicNames).
 */
public final class TopicDataManager {

    public static final TopicDataManager INSTANCE = new TopicDataManager();

    private static final String SEPARATOR = ",";

    private final List<String> topics = new ArrayList<>();

    private TopicDataManager() {
    }

    /**
     * Adds the topics in the text (comma-separated; a leading or trailing '#' is dropped).
     */
    public synchronized void append(String names) {
        if (TextUtils.isEmpty(names)) {
            return;
        }
        for (String name : names.split(SEPARATOR)) {
            String topic = name.trim();
            while (topic.startsWith("#")) {
                topic = topic.substring(1);
            }
            while (topic.endsWith("#")) {
                topic = topic.substring(0, topic.length() - 1);
            }
            if (!topic.isEmpty() && !topics.contains(topic)) {
                topics.add(topic);
            }
        }
    }

    public synchronized void clear() {
        topics.clear();
    }

    /**
     * Replaces the topics by the ones a draft kept.
     */
    public synchronized void restoreTopicState(String names) {
        topics.clear();
        append(names);
    }

    /**
     * The topics as the draft keeps them.
     */
    public synchronized String getTopicNames() {
        return TextUtils.join(SEPARATOR, topics);
    }
}
