/*
 * Shows an H5 material's animated preview page in a web view and opens the page-by-page editor
 * from the make button. newInstance packs the material and the preview address into the arguments.
 * initData unpacks them, labels the button and loads the page, so it needs the views that
 * initViews finds. A click opens MaterialEditH5Activity only when a material was passed and
 * onBeforeFormCheck returns true. The web view is paused and resumed with the fragment and
 * destroyed with its view.
 */
package com.duowan.bi.tool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;

import java.util.HashMap;

/**
 * An H5 material: its animated preview page plays in a web view, and the make button opens the
 * page-by-page editor (MaterialEditH5Activity).
 */
public class MaterialEditH5Fragment extends MaterialEditBaseFragment {
    /**
     * Keys of the arguments bundle that newInstance writes.
     */
    private static final String ARG_MATERIAL = "arg_material_item";
    private static final String ARG_PREVIEW_URL = "arg_preview_url";
    private static final String ARG_FROM = "arg_from";

    private WebView webView;
    private TextView makeButton;
    private MaterialItem material;

    /**
     * The values go into the arguments Bundle, which the system keeps when it recreates the
     * fragment, so build the fragment here rather than with the constructor.
     */
    public static MaterialEditH5Fragment newInstance(MaterialItem item, String previewUrl, int from) {
        MaterialEditH5Fragment fragment = new MaterialEditH5Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_MATERIAL, item);
        bundle.putString(ARG_PREVIEW_URL, previewUrl);
        bundle.putInt(ARG_FROM, from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_edit_h5_fragment;
    }

    @Override
    protected void initViews() {
        webView = rootView.findViewById(R.id.h5_preview_wv);
        makeButton = rootView.findViewById(R.id.h5_make_btn);
        WebSettings settings = webView.getSettings();
        // The preview is an H5 page, so scripts and DOM storage are on, and media may start
        // playing without a tap.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity decides first whether the material must be unlocked.
                if (material != null && onBeforeFormCheck()) {
                    MaterialEditH5Activity.start(getActivity(), material);
                }
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // With no arguments, material stays null, so the make button does nothing.
        if (bundle == null) {
            return;
        }
        material = (MaterialItem) bundle.getSerializable(ARG_MATERIAL);
        String previewUrl = bundle.getString(ARG_PREVIEW_URL);
        // Without a submit name, the button keeps the text from its layout.
        if (material != null && !TextUtils.isEmpty(material.bi_submit_name)) {
            makeButton.setText(material.bi_submit_name);
        }
        if (!TextUtils.isEmpty(previewUrl)) {
            webView.loadUrl(previewUrl);
        }
    }

    /**
     * The H5 editor submits its own forms.
     */
    @Override
    protected void submitFormData(HashMap<String, String> formData) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed before the base class tears the view down, and the field is
        // set to null so that a later onPause or onResume skips it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
