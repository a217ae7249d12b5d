package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

/**
 * Lists by file extension (without the dot, any case): INCLUDE lists only files with one of the
 * extensions, EXCLUDE leaves them out.
 */
@SuppressWarnings("serial")
public class FileTypeDisplayFilter extends DisplayFilter {
    public static final int INCLUDE = 1;
    public static final int EXCLUDE = 2;

    private final FileTypeSelectableFilter matcher;

    public FileTypeDisplayFilter(int mode, String... extensions) {
        this.matcher = new FileTypeSelectableFilter(mode, extensions);
    }

    @Override
    public boolean display(LocalResource resource) {
        return matcher.isEnable(resource);
    }
}
