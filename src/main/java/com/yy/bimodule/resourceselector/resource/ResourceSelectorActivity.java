/*
 * Reads the options from the intent, using default Options when the extra is missing, and shows a
 * new RSBaseFragment in the content view only on first creation. The fragment's choice arrives
 * through onSelected, which sets RESULT_OK with the list and closes the screen.
 */
package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.ArrayList;

/**
 * The resource selector as a screen: hosts RSBaseFragment with the options of the intent and
 * returns its choice (ResourceSelectorAPI.parseResult reads it), with the select tag if one was
 * given.
 */
public class ResourceSelectorActivity extends FragmentActivity implements RSBaseFragment.OnSelectListener {

    /**
     * Set in onCreate and never null afterwards, so onSelected can read selectTag from it.
     */
    private ResourceSelectorAPI.Options options;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (ResourceSelectorAPI.Options) getIntent().getSerializableExtra(ResourceSelectorAPI.EXTRA_OPTIONS);
        if (options == null) {
            options = new ResourceSelectorAPI.Options();
        }
        // On recreation the fragment manager restores the earlier fragment with its state, and
        // replacing it here would restart the selection.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, RSBaseFragment.newInstance(options), "rs_fragment")
                    .commit();
        }
    }

    @Override
    public void onSelected(ArrayList<LocalResource> selected) {
        Intent data = new Intent().putExtra(ResourceSelectorAPI.EXTRA_RESULT, selected);
        // When no tag was given the extra is left out, so a caller reading EXTRA_SELECT_TAG gets
        // null.
        if (options.selectTag != null) {
            data.putExtra(ResourceSelectorAPI.EXTRA_SELECT_TAG, options.selectTag);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
