/*
 * Reaches the drafts through the app's ObjectBox service, fetched once when the single instance is
 * built. Each read or write asks that service for a box, so the service must already be started. A
 * draft is a LocalVideo row with three relations, and saving and removing walk those relations by
 * hand.
 */
package com.bi.minivideo.opt;

import com.bi.baseapi.service.objectbox.IObjectBoxService;
import com.bi.basesdk.service.ServiceManager;

import io.objectbox.Box;

/**
 * The draft videos in ObjectBox. Saving a video also saves its record, edit and export settings.
 */
public class LocalVideoStore {
    private static volatile LocalVideoStore instance;

    private final IObjectBoxService boxes;

    private LocalVideoStore() {
        boxes = ServiceManager.getInstance().getService(IObjectBoxService.class);
    }

    public static LocalVideoStore getInstance() {
        if (instance == null) {
            synchronized (LocalVideoStore.class) {
                if (instance == null) {
                    instance = new LocalVideoStore();
                }
            }
        }
        return instance;
    }

    private Box<LocalVideo> videos() {
        return boxes.getBox(LocalVideo.class);
    }

    /**
     * Null when there is no video with this id.
     */
    public LocalVideo getVideo(long id) {
        // ObjectBox ids start at 1, so zero or a negative id returns null without a lookup.
        if (id <= 0) {
            return null;
        }
        return videos().get(id);
    }

    /**
     * Stores a new video with empty settings and returns its id.
     */
    public long createVideo() {
        LocalVideo video = new LocalVideo();
        video.createTime = System.currentTimeMillis();
        video.record.setTarget(new RecordPrivate());
        video.edit.setTarget(new EditPrivate());
        video.expose.setTarget(new ExposePrivate());
        // The three settings objects still have id 0 here; saveVideo stores them first, which
        // gives each an id, and then stores the video.
        return saveVideo(video);
    }

    /**
     * Stores the video and its settings; returns its id.
     */
    public synchronized long saveVideo(LocalVideo video) {
        // Settings are stored before the video, so each has its id by the time the video row
        // records the relations. A missing target is skipped.
        RecordPrivate record = video.record.getTarget();
        if (record != null) {
            boxes.getBox(RecordPrivate.class).put(record);
        }
        EditPrivate edit = video.edit.getTarget();
        if (edit != null) {
            boxes.getBox(EditPrivate.class).put(edit);
        }
        ExposePrivate expose = video.expose.getTarget();
        if (expose != null) {
            boxes.getBox(ExposePrivate.class).put(expose);
        }
        return videos().put(video);
    }

    public synchronized void removeVideo(LocalVideo video) {
        // A target id of 0 means the relation was never set, so there is nothing to remove for it.
        if (video.record.getTargetId() != 0) {
            boxes.getBox(RecordPrivate.class).remove(video.record.getTargetId());
        }
        if (video.edit.getTargetId() != 0) {
            boxes.getBox(EditPrivate.class).remove(video.edit.getTargetId());
        }
        if (video.expose.getTargetId() != 0) {
            boxes.getBox(ExposePrivate.class).remove(video.expose.getTargetId());
        }
        videos().remove(video.id);
    }
}
