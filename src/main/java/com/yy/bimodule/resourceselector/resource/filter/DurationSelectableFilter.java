package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;
import android.widget.Toast;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.util.DurationFormatter;

import java.util.List;

/**
 * Filters videos by length: MIN keeps videos of at least durationMs, MAX those of at most
 * durationMs. A durationMs of 0 or less keeps all; pictures always pass.
 */
@SuppressWarnings("serial")
public class DurationSelectableFilter extends SelectableFilter {
    public static final int MIN = 1;
    public static final int MAX = 2;

    private final int mode;
    private final long durationMs;

    public DurationSelectableFilter(int mode, long durationMs) {
        this.mode = mode;
        this.durationMs = durationMs;
    }

    @Override
    public boolean isEnable(LocalResource resource) {
        if (resource.type != LocalResource.TYPE_VIDEO || durationMs <= 0) {
            return true;
        }
        return mode == MIN ? resource.durationMs >= durationMs : resource.durationMs <= durationMs;
    }

    @Override
    public boolean selectable(Context context, List<LocalResource> selected, LocalResource resource) {
        if (isEnable(resource)) {
            return true;
        }
        String limit = DurationFormatter.format(context, durationMs);
        Toast.makeText(context, (mode == MIN ? "≥ " : "≤ ") + limit, Toast.LENGTH_SHORT).show();
        return false;
    }
}
