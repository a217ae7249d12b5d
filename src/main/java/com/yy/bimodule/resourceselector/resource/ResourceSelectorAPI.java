package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the resource selector (pictures and videos of the device) for a result:
 * {@code ResourceSelectorAPI.with(fragment).sourceType(1).multiSelect(true).requestCode(7).start()},
 * then {@code ResourceSelectorAPI.parseResult(resultCode, data)} in onActivityResult.
 */
public class ResourceSelectorAPI {
    public static final int SOURCE_IMAGE = 1;
    public static final int SOURCE_VIDEO = 2;
    public static final int SOURCE_ALL = 3;

    static final String EXTRA_OPTIONS = "rs_options";
    static final String EXTRA_RESULT = "rs_result";

    public static Builder with(Fragment fragment) {
        return new Builder(fragment, null);
    }

    public static Builder with(Activity activity) {
        return new Builder(null, activity);
    }

    /**
     * The chosen resources in the order they were chosen; null when the selector was left without
     * a choice.
     */
    @SuppressWarnings("unchecked")
    public static List<LocalResource> parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return (ArrayList<LocalResource>) data.getSerializableExtra(EXTRA_RESULT);
    }

    /**
     * What the selector shows and allows.
     */
    @SuppressWarnings("serial")
    static class Options implements Serializable {
        Class<? extends ImageLoader> loader;
        int sourceType = SOURCE_IMAGE;
        boolean multiSelect;
        int maxSelectCount = 9;
        int minSelectCount = 1;
        int selectLimit;
        boolean showCamera;
        ArrayList<SelectableFilter> filters = new ArrayList<>();
        ArrayList<LocalResource> selectedResources = new ArrayList<>();
        ArrayList<CropOption> cropOptions;
        String title;

        // the most items one may choose
        int maxCount() {
            if (!multiSelect) {
                return 1;
            }
            int max = Math.max(1, maxSelectCount);
            return selectLimit > 0 ? Math.min(max, selectLimit) : max;
        }
    }

    public static class Builder {
        private final Fragment fragment;
        private final Activity activity;
        private final Options options = new Options();
        private int requestCode;

        Builder(Fragment fragment, Activity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        public Builder loader(Class<? extends ImageLoader> loader) {
            options.loader = loader;
            return this;
        }

        // SOURCE_IMAGE, SOURCE_VIDEO or SOURCE_ALL
        public Builder sourceType(int sourceType) {
            options.sourceType = sourceType;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            options.multiSelect = multiSelect;
            return this;
        }

        public Builder maxSelectCount(int count) {
            options.maxSelectCount = count;
            return this;
        }

        public Builder minSelectCount(int count) {
            options.minSelectCount = count;
            return this;
        }

        // at most this many; 0 for no limit beyond maxSelectCount
        public Builder selectLimit(int limit) {
            options.selectLimit = limit;
            return this;
        }

        public Builder showCamera(boolean show) {
            options.showCamera = show;
            return this;
        }

        // null entries are skipped
        public Builder filters(SelectableFilter[] filters) {
            options.filters.clear();
            if (filters != null) {
                for (SelectableFilter f : filters) {
                    if (f != null) {
                        options.filters.add(f);
                    }
                }
            }
            return this;
        }

        // chosen already when the selector opens
        public Builder selectedResources(ArrayList<LocalResource> resources) {
            options.selectedResources = resources == null ? new ArrayList<>() : resources;
            return this;
        }

        public Builder cropOptions(ArrayList<CropOption> cropOptions) {
            options.cropOptions = cropOptions;
            return this;
        }

        public Builder title(String title) {
            options.title = title;
            return this;
        }

        public void start() {
            Context context = fragment != null ? fragment.requireContext() : activity;
            Intent intent = new Intent(context, ResourceSelectorActivity.class).putExtra(EXTRA_OPTIONS, options);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
