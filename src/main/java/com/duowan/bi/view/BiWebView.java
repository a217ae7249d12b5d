package com.duowan.bi.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duowan.bi.entity.SpinAdRsp;

/**
 * The app's web view: pages run JavaScript and keep their title (pageTitle); web links stay in
 * the view, other links (app links, downloads) go to the apps that take them. An ad's landing page
 * keeps the ad (setSpinAdRsp).
 */
public class BiWebView extends WebView {
    public String pageTitle = "";
    private SpinAdRsp spinAdRsp;

    public BiWebView(Context context) {
        super(context);
    }

    public BiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                pageTitle = title != null ? title : "";
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app takes the link: it is ignored
                }
                return true;
            }
        });
    }

    public void setSpinAdRsp(SpinAdRsp spinAdRsp) {
        this.spinAdRsp = spinAdRsp;
    }

    public SpinAdRsp getSpinAdRsp() {
        return spinAdRsp;
    }
}
