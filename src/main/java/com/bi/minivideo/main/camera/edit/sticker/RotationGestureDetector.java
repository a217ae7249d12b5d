/*
 * Declares a rotation-gesture callback interface that receives the detector itself, plus a
 * listener that ignores every call and returns false.
 */
package com.bi.minivideo.main.camera.edit.sticker;

public class RotationGestureDetector {

    public interface OnRotationGestureListener {

        boolean onRotation(RotationGestureDetector rotationDetector);
    }

    public static class EmptyRotationGestureListener
            implements OnRotationGestureListener {

        @Override
        public boolean onRotation(RotationGestureDetector rotationDetector) {
            return false;
        }
    }
}
