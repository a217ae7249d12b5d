package com.yy.flowimage.widget;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One mask stroke (or erase stroke) in picture coordinates. The path is rebuilt from the kept
 * points after deserialization (restorePathState), since a Path cannot be serialized.
 */
class MaskBean implements Serializable {
    boolean isErase;
    float paintWidth;
    /**
     * x, y pairs; the first pair is the moveTo.
     */
    private final ArrayList<Float> points = new ArrayList<>();
    private transient Path path = new Path();

    MaskBean() {
    }

    MaskBean(MaskBean other) {
        isErase = other.isErase;
        paintWidth = other.paintWidth;
        points.addAll(other.points);
        path = new Path(other.getPath());
    }

    void reset() {
        points.clear();
        getPath().reset();
    }

    void moveTo(float x, float y) {
        points.add(x);
        points.add(y);
        getPath().moveTo(x, y);
    }

    void lineTo(float x, float y) {
        points.add(x);
        points.add(y);
        getPath().lineTo(x, y);
    }

    Path getPath() {
        if (path == null) {
            path = new Path();
        }
        return path;
    }

    void restorePathState() {
        path = new Path();
        for (int i = 0; i + 1 < points.size(); i += 2) {
            if (i == 0) {
                path.moveTo(points.get(i), points.get(i + 1));
            } else {
                path.lineTo(points.get(i), points.get(i + 1));
            }
        }
    }
}
