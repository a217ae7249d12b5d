/*
 * Declares the callback through which VideoTextEditTask reports, a three-value Gravity enum and
 * two private holders that each default to LEFT.
 */
package com.duowan.bi.tool.ycloudutil;

public class VideoTextEditUtil {

    public interface VideoTextEditCallback {
        /**
         * Receives the reply's data entries, which are never empty when this is called.
         */
        void onSuccess(String[] ids);
        void onError();
    }

    public enum Gravity {
        LEFT, RIGHT, CENTER
    }

    private static class DefaultGravity {
        private Gravity gravity = Gravity.LEFT;

        private DefaultGravity() {
        }
    }

    private static class DefaultGravityHolder {
        private Gravity gravity = Gravity.LEFT;

        private DefaultGravityHolder() {
        }
    }
}
