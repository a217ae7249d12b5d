package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opens the resource selector (pictures and videos of the device) for a result:
 * {@code ResourceSelectorAPI.with(fragment).sourceType(1).multiSelect(true).requestCode(7).start()},
 * then {@code ResourceSelectorAPI.parseResult(resultCode, data)} in onActivityResult. Without
 * requestCode(..) the request code is DEFAULT_REQUEST_CODE. startCamera() takes a photo instead,
 * startCrop() cuts the picture given by imagePath(..), createFragment() gives the selector as a
 * fragment for the host's own screen.
 */
public class ResourceSelectorAPI {
    public static final int SOURCE_IMAGE = 1;
    public static final int SOURCE_VIDEO = 2;
    public static final int SOURCE_ALL = 3;

    public static final int MODE_SELECT = 1;
    public static final int MODE_CROP = 2;
    public static final int MODE_CAMERA = 3;

    public static final int DEFAULT_REQUEST_CODE = 3889;

    static final String EXTRA_OPTIONS = "rs_options";
    static final String EXTRA_RESULT = "rs_result";
    public static final String EXTRA_SELECT_TAG = "rs_select_tag";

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
    public static ArrayList<LocalResource> parseResult(int resultCode, Intent data) {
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
        ArrayList<DisplayFilter> displayFilters = new ArrayList<>();
        ArrayList<LocalResource> selectedResources = new ArrayList<>();
        ArrayList<CropOption> cropOptions;
        String title;
        int mode = MODE_SELECT;
        int spanCount = 4;
        // cut every chosen picture that has no crop option of its own; null for none
        ResourceImageCropActivity.CropOption crop;
        boolean previewEnabled;
        String selectTag;
        String imagePath;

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
        private int requestCode = DEFAULT_REQUEST_CODE;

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

        // null entries are skipped
        public Builder displayFilters(DisplayFilter... filters) {
            options.displayFilters.clear();
            if (filters != null) {
                for (DisplayFilter f : filters) {
                    if (f != null) {
                        options.displayFilters.add(f);
                    }
                }
            }
            return this;
        }

        // columns of the grid
        public Builder spanCount(int spanCount) {
            options.spanCount = Math.max(1, spanCount);
            return this;
        }

        private ResourceImageCropActivity.CropOption cropOption() {
            if (options.crop == null) {
                options.crop = new ResourceImageCropActivity.CropOption();
            }
            return options.crop;
        }

        // whether chosen pictures are cut to aspectRatio/outputSize
        public Builder crop(boolean crop) {
            if (crop) {
                cropOption();
            } else {
                options.crop = null;
            }
            return this;
        }

        // chosen pictures are cut to aspectX : aspectY around their centre
        public Builder aspectRatio(int aspectX, int aspectY) {
            cropOption().aspectX = aspectX;
            cropOption().aspectY = aspectY;
            return this;
        }

        // chosen pictures are scaled to width x height
        public Builder outputSize(int width, int height) {
            cropOption().outputX = width;
            cropOption().outputY = height;
            return this;
        }

        // a long press shows the resource in full
        public Builder previewEnabled(boolean enabled) {
            options.previewEnabled = enabled;
            return this;
        }

        // handed back with the result as EXTRA_SELECT_TAG
        public Builder selectTag(String tag) {
            options.selectTag = tag;
            return this;
        }

        // the picture startCrop() cuts
        public Builder imagePath(String path) {
            options.imagePath = path;
            return this;
        }

        // MODE_SELECT, MODE_CROP or MODE_CAMERA: what start() does
        public Builder mode(int mode) {
            options.mode = mode;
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

        // the selector as a fragment; its host (activity or parent fragment) implements
        // RSBaseFragment.OnSelectListener
        public RSBaseFragment createFragment() {
            return RSBaseFragment.newInstance(options);
        }

        // takes a photo with the camera and returns it
        public void startCamera() {
            mode(MODE_CAMERA).start();
        }

        // cuts the picture of imagePath(..) to aspectRatio/outputSize and returns it
        public void startCrop() {
            mode(MODE_CROP).start();
        }

        public void start() {
            Context context = fragment != null ? fragment.requireContext() : activity;
            Intent intent;
            if (options.mode == MODE_CROP) {
                intent = new Intent(context, ResourceImageCropActivity.class)
                        .putExtra(ResourceImageCropActivity.EXTRA_PATH, options.imagePath)
                        .putExtra(ResourceImageCropActivity.EXTRA_OPTION, options.crop);
            } else {
                intent = new Intent(context, ResourceSelectorActivity.class).putExtra(EXTRA_OPTIONS, options);
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
