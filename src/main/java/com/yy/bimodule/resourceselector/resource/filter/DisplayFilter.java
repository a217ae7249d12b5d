package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;

/**
 * A rule of the resource selector on what it lists at all: a resource the filter does not display
 * is left out of the grid (a SelectableFilter only dims it).
 */
@SuppressWarnings("serial")
public abstract class DisplayFilter implements Serializable {

    public abstract boolean display(LocalResource resource);
}
