// Stand-in for the flow image renderer, the native library flowimagesdk (not served): the JNI functions that FlowImageProcessor calls. It keeps each processor's arrows and anchors under the ids it hands out; nothing is rendered (a frame step answers whether there is an input to draw, drawing does nothing), so the exported video is what the video SDK writes.
package com.yy.flowimage;

import com.yy.flowimage.data.TextureInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class FlowImageNative {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Processor> processors = new ConcurrentHashMap<>();

    private static final class Processor {
        final Map<Integer, float[]> animates = new ConcurrentHashMap<>();
        final Map<Integer, float[]> anchors = new ConcurrentHashMap<>();
        int nextId = 1;
    }

    private FlowImageNative() {
    }

    static long createFlowImageProcessor() {
        long handle = nextHandle.getAndIncrement();
        processors.put(handle, new Processor());
        return handle;
    }

    static void destroyFlowImageProcessor(long processor) {
        processors.remove(processor);
    }

    static int processorAddAnimate(long processor, float startX, float startY, float endX, float endY) {
        Processor p = processors.get(processor);
        if (p == null) {
            return -1;
        }
        synchronized (p) {
            int id = p.nextId++;
            p.animates.put(id, new float[]{startX, startY, endX, endY});
            return id;
        }
    }

    static boolean processorRemoveAnimate(long processor, int id) {
        Processor p = processors.get(processor);
        return p != null && p.animates.remove(id) != null;
    }

    static int processorAddAnchor(long processor, float x, float y) {
        Processor p = processors.get(processor);
        if (p == null) {
            return -1;
        }
        synchronized (p) {
            int id = p.nextId++;
            p.anchors.put(id, new float[]{x, y});
            return id;
        }
    }

    static boolean processorRemoveAnchor(long processor, int id) {
        Processor p = processors.get(processor);
        return p != null && p.anchors.remove(id) != null;
    }

    static boolean processorStepFrame(long processor, TextureInfo maskTexture, TextureInfo inputTexture,
                                      TextureInfo texture, double frameTime, double stepInterval, boolean highQuality) {
        return processors.containsKey(processor) && inputTexture != null && texture != null;
    }

    static void processorDrawTexture(long processor, TextureInfo inputTexture, boolean isRepeatUV) {
    }
}
