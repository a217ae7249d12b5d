/*
 * Lowercases the path and each extension and tests whether the path ends with a dot plus the
 * extension. EXCLUDE inverts that match, and any other mode value acts as INCLUDE.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

/**
 * Filters by file extension (without the dot, any case): INCLUDE keeps only files with one of the
 * extensions, EXCLUDE drops them.
 */
@SuppressWarnings("serial")
public class FileTypeSelectableFilter extends SelectableFilter {
    public static final int INCLUDE = 1;
    public static final int EXCLUDE = 2;

    private final int mode;
    private final String[] extensions;

    public FileTypeSelectableFilter(int mode, String... extensions) {
        this.mode = mode;
        // A null list becomes empty, which isEnable treats as passing everything in either mode.
        this.extensions = extensions == null ? new String[0] : extensions;
    }

    @Override
    public boolean isEnable(LocalResource resource) {
        if (extensions.length == 0) {
            return true;
        }
        // A null path becomes "" and matches nothing, so INCLUDE rejects it and EXCLUDE keeps it.
        String path = resource.path == null ? "" : resource.path.toLowerCase();
        boolean matches = false;
        for (String ext : extensions) {
            // The dot is required, e.g. "JPG" matches "/a/b.jpg" but not "/a/bjpg"; null entries
            // are skipped.
            if (ext != null && path.endsWith("." + ext.toLowerCase())) {
                matches = true;
                break;
            }
        }
        return mode == EXCLUDE ? !matches : matches;
    }
}
