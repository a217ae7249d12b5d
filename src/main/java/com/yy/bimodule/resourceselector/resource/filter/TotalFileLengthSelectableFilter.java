package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;
import android.widget.Toast;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.List;

/**
 * Keeps the files of one selection together within maxLength bytes: a resource may be added only
 * while the chosen ones and it stay within the limit. A single file larger than the limit is
 * dimmed.
 */
@SuppressWarnings("serial")
public class TotalFileLengthSelectableFilter extends SelectableFilter {
    private final long maxLength;

    public TotalFileLengthSelectableFilter(long maxLength) {
        this.maxLength = maxLength;
    }

    private static long lengthOf(LocalResource resource) {
        if (resource.length > 0 || resource.path == null) {
            return resource.length;
        }
        return new File(resource.path).length();
    }

    @Override
    public boolean isEnable(LocalResource resource) {
        return lengthOf(resource) <= maxLength;
    }

    @Override
    public boolean selectable(Context context, List<LocalResource> selected, LocalResource resource) {
        long total = lengthOf(resource);
        if (selected != null) {
            for (LocalResource res : selected) {
                total += lengthOf(res);
            }
        }
        if (total <= maxLength) {
            return true;
        }
        Toast.makeText(context, "≤ " + (maxLength / (1024 * 1024)) + "M", Toast.LENGTH_SHORT).show();
        return false;
    }
}
