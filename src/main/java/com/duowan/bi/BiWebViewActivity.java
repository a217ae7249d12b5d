/*
 * Shows a titled page in a BiWebView, loading either a URL or an HTML string passed in intent
 * extras. initData applies the settings and an optional ad response, then waits for the first
 * layout with a non-zero size. It then pins the view to that size and loads the content once. Back
 * presses step through the page history before closing, and pause and resume are forwarded to the
 * web view. The static startWebView overloads build the launching intent.
 */
package com.duowan.bi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.view.BiWebView;

public class BiWebViewActivity extends BaseActivity {
    private BiWebView webView;

    private String title;
    private String url;
    private String htmlText;

    private boolean paused = false;
    private boolean pendingLoad = true;

    @Override
    public boolean initViews() {
        setContentView(R.layout.bi_web_view_activity);
        webView = (BiWebView) findViewById(R.id.wv_bi);
        return true;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("ext_url");
        title = intent.getStringExtra("ext_title");
        htmlText = intent.getStringExtra("ext_html_text");

        // The ad response is optional; the overloads that take no ad response put null.
        SpinAdRsp spinAdRsp = (SpinAdRsp) intent.getSerializableExtra("ext_spin_ad_rsp");
        setTitleText(title);
        webView.initSettings();
        webView.setSpinAdRsp(spinAdRsp);

        // Loading waits until the view has been measured with non-zero width and height. Earlier
        // layout passes return without removing the listener, so it keeps waiting.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isDestroyed()) {
                    return;
                }
                if (webView.getMeasuredWidth() != 0 && webView.getMeasuredHeight() != 0) {
                    // Fixes the view at its measured pixel size.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(webView.getMeasuredWidth(), webView.getMeasuredHeight());
                    webView.setLayoutParams(params);

                    if (pendingLoad) {
                        // A URL takes priority, and the HTML is used only when url is null;
                        // nothing loads if both are null.
                        if (url != null) {
                            webView.loadUrl(url);
                        } else if (htmlText != null) {
                            webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                        }
                    }

                    // removeOnGlobalLayoutListener exists from API 16 and the older method name
                    // covers earlier versions; removing the listener makes the load happen only
                    // once.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    public int getPageId() {
        return 3;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("file:///android_asset/nonexistent.html");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes to the previous page in the web history and closes the activity only
                // when there is none; either way the key is consumed.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    finish();
                    return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag makes webView.onResume run only after a matching onPause, not on the first
        // resume.
        if (paused) {
            webView.onResume();
            paused = false;
        }
    }

    /**
     * Any exception from building or starting the intent is logged and swallowed, so callers get
     * no failure signal.
     */
    public static void startWebView(Context context, String title, String url, String htmlText, SpinAdRsp spinAdRsp) {
        try {
            Intent intent = new Intent(context, BiWebViewActivity.class);
            intent.putExtra("ext_url", url);
            intent.putExtra("ext_title", title);
            intent.putExtra("ext_html_text", htmlText);
            intent.putExtra("ext_spin_ad_rsp", spinAdRsp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWebView(Context context, String title, String url, SpinAdRsp spinAdRsp) {
        startWebView(context, title, url, null, spinAdRsp);
    }

    public static void startWebView(Context context, String title, String url, String htmlText) {
        startWebView(context, title, url, htmlText, null);
    }

    public static void startWebView(Context context, String title, String url) {
        startWebView(context, title, url, null, null);
    }
}
