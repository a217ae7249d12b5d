/*
 * Shows a password-recovery web page in a WebView and closes itself when the page reports success
 * through a JavaScript bridge. initViews inflates the layout and configures the WebView with its
 * bridge, settings, page client and chrome client. It then loads a URL built from fixed query
 * parameters and sends device, app and login details as request headers. Page start and finish
 * drive a coroutine that moves a progress bar toward 95 and then hides it, and page titles become
 * the screen title. A failed http load is replaced by a bundled error page, and the back key walks
 * the WebView history except on that error page.
 */
package com.duowan.bi.account.login.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.bi.baseui.utils.ToastUtil
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.account.loginudb.LoginUDBClient
import com.duowan.bi.model.UserModel
import com.duowan.bi.utils.AppContextHolder
import com.duowan.bi.utils.CommonUtils
import com.dralavo.commonutil.thread.TaskExecutor
import com.dralavo.log.AppLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.util.DeviceUtils

class RetrievePasswordH5Activity : BaseActivity() {
    /**
     * Coroutine that animates the bar; kept so a running animation is not started twice and can be
     * cancelled when the page finishes.
     */
    private var progressJob: Job? = null
    /**
     * Looked up on each access rather than cached, so these can only be used after setContentView
     * in initViews.
     */
    private val webView: WebView get() = requireViewById(R.id.webView)
    private val progressBar: ProgressBar get() = requireViewById(R.id.progressBar)

    override fun initViews(): Boolean {
        // setupWebView runs before loadUrl so the bridge, clients and settings already apply to
        // the first page.
        setContentView(R.layout.retrieve_password_h5_activity)
        setupWebView()
        loadUrl(buildFindPasswordUrl())
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
    }

    /**
     * Exposed to page scripts as AndroidJSInterfaceV2; because the method is named invoke, scripts
     * call it as invoke(module, method, data, callback).
     */
    class JsBridge(private val activity: Activity) {

        @JavascriptInterface
        operator fun invoke(module: String, method: String, data: String?, callback: String?) {
            AppLogger.info(
                "RetrievePasswordH5Activity",
                "js invoke: \nmodule: $module \nmethod: $method \ndata: $data \ncallback: $callback"
            )
            TaskExecutor.runOnUiThread(Runnable {
                if ("onFindPassword" == method) {
                    ToastUtil.show(R.string.str_retrieve_password_success)
                    activity.finish()
                }
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // On the bundled error page the back key is not consumed, so default handling applies
            // even when history exists; on other pages back steps through WebView history before
            // leaving the screen.
            if (webView.canGoBack() && "file:///android_asset/web_error.html" != webView.url) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupWebView() {
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        // Removes interfaces that some older system WebViews register on their own, leaving only
        // the bridge added below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        webView.addJavascriptInterface(JsBridge(this), "AndroidJSInterfaceV2")
        webView.setInitialScale(100)
        webView.isHorizontalScrollBarEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        setupWebSettings()
        setupWebViewClient()
        setupWebChromeClient()
    }

    private fun setupWebChromeClient() {
        webView.webChromeClient = object : WebChromeClient() {
            // Null titles are ignored, so the previous title stays.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (title != null) {
                    setTitleText(title)
                }
            }
        }
    }

    private fun setupWebViewClient() {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                startProgressAnimation()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Every page start shows and animates the bar; every finish hides it and cancels
                // the animation.
                stopProgressAnimation()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Only failing URLs that start with http swap in the bundled error page. Asset
                // URLs stay loadable even though setupWebSettings turns file access off.
                if (failingUrl != null && failingUrl.startsWith("http") && "file:///android_asset/web_error.html" != failingUrl) {
                    webView.loadUrl("file:///android_asset/web_error.html")
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                AppLogger.debug("RetrievePasswordH5Activity", "shouldOverrideUrlLoading url=$url")
                // Returning true stops the WebView from loading any URL the page navigates to; the
                // URL is only logged.
                return true
            }
        }
    }

    private fun setupWebSettings() {
        val webSettings = webView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, http resources inside an https page are blocked.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.loadWithOverviewMode = true //缩放至屏幕的大小
        //JavaScript settings
        webSettings.javaScriptEnabled = true // js交互
        webSettings.domStorageEnabled = true // 开启DOM storage API 功能
        webSettings.savePassword = false // 从安全角度考虑，不要保存密码
        webSettings.useWideViewPort = true // 设置此属性，可任意比例缩放
        webSettings.loadWithOverviewMode = true

        //zoom settings
        webSettings.setSupportZoom(false) //设置是否支持缩放，setSupportZoom 是总开关
        webSettings.builtInZoomControls = false //显示或隐藏缩放按钮
        webSettings.displayZoomControls = false // 不显示缩放控件
        webSettings.textZoom = 100 //即应用在WebView上那些web content自身的纯文字之间的缩放

        //file settings
        webSettings.allowFileAccess =
            false // 禁止访问本地文件
        webSettings.allowFileAccessFromFileURLs =
            false // 禁止访问本地文件
        webSettings.allowUniversalAccessFromFileURLs = false // 禁止访问本地文件

        //cache settings
        webSettings.cacheMode =
            WebSettings.LOAD_NO_CACHE //不使用缓存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false)
        webSettings.loadsImagesAutomatically = true // 自动加载图片

        //编码
        webSettings.defaultTextEncodingName = "utf-8"
    }

    private fun loadUrl(url: String) {
        // LinkedHashMap keeps the headers in insertion order. Values may be null, and the map is
        // sent as extra HTTP headers with this load.
        val map: MutableMap<String, String?> = LinkedHashMap()
        map["dw-version"] = CommonUtils.getVersionName()
        map["dw-os"] = "adr"
        map["dw-country"] = DeviceUtils.getCountry()
        map["dw-language"] = DeviceUtils.getLanguage()
        map["dw-uid"] = UserModel.getUid().toString()
        map["dw-deviceid"] = CommonUtils.getDeviceId()
        map["dw-machaine"] = DeviceUtils.DeviceInfo.getModel()
        map["dw-sysversion"] = DeviceUtils.getSystemVersion()
        map["dw-package"] = AppContextHolder.getPackageName()
        map["dw-token"] = LoginUDBClient.instance.token
        AppLogger.debug("RetrievePasswordH5Activity", "loadUrl url=$url")
        webView.loadUrl(url, map)
    }

    private fun buildFindPasswordUrl(): String {
        // A hash map has no defined iteration order, so the query parameters may appear in any
        // order in the built URL.
        val map = hashMapOf(
            "appid" to "YOUR_APP_ID",
            "callback" to "js",
            "lang" to DeviceUtils.getLanguage(),
            "type" to "1"
        )
        val builder = StringBuilder("https://account.example/findpassword/index.html")
        // The first non-null entry is prefixed with ? and each later one with &. Values are
        // appended as they are, and an entry whose value is null is left out.
        var hasParams = false
        for (key in map.keys) {
            if (map[key] != null) {
                if (!hasParams) {
                    builder.append("?")
                    hasParams = true
                } else {
                    builder.append("&")
                }
                builder.append(key)
                builder.append("=")
                builder.append(map[key])
            }
        }
        return builder.toString()
    }

    override fun getPageId(): Int {
        return 0
    }

    override fun onPause() {
        // Forwards pause and resume to the WebView so page activity follows the screen's
        // lifecycle.
        webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    /**
     * 开始进度条动画，至大约 95%
     */
    private fun startProgressAnimation() {
        progressBar.visibility = View.VISIBLE
        // Visibility is set first so the bar shows even when an animation is already running; the
        // early return keeps a second page start from launching another loop.
        if (progressJob?.isActive == true) return
        progressJob = lifecycleScope.launch {
            delay(100)
            // Steps by 10 while the value is 50 or less and by 5 after that, every 50 ms. From 0
            // it goes 10, 20 … 60, then 65 … 95 and stops. A later run continues from the bar's
            // current value, and lifecycleScope cancels the loop when the activity is destroyed.
            while (progressBar.progress < 95) {
                progressBar.progress += if (progressBar.progress > 50) 5 else 10
                delay(50)
            }
        }
    }

    /**
     * 隐藏进度条，并停止进度条动画
     */
    private fun stopProgressAnimation() {
        progressBar.visibility = View.GONE
        // Cancelling ends the loop at its next delay; the progress value already reached stays on
        // the bar.
        progressJob?.cancel()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(
                    Intent(
                            context,
                            RetrievePasswordH5Activity::class.java
                    )
            )
        }
    }
}
