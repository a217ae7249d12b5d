// Replacement for the tv.athena FP helper (not served), written from its callers.
package tv.athena.util;

public final class FP {
    private FP() {
    }

    public static boolean empty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
