// Replacement for the tv.athena common helper (not served), written from its callers.
package tv.athena.util.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The file's text in UTF-8, or null when it can't be read. */
    public static String readFileToString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
