package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;
import java.util.List;

/**
 * A rule of the resource selector: whether a resource is shown as choosable (isEnable) and
 * whether a tap may add it to the selection (selectable, which may tell the user why not).
 */
@SuppressWarnings("serial")
public abstract class SelectableFilter implements Serializable {

    public boolean isEnable(LocalResource resource) {
        return true;
    }

    public boolean selectable(Context context, List<LocalResource> selected, LocalResource resource) {
        return isEnable(resource);
    }
}
