/*
 * Shows a web page inside this activity, with a toolbar title and a close button. onCreate builds
 * the WebView's clients, stores the views in fields, applies the settings and then loads the URL
 * passed in the "landUrl" intent extra. The WebViewClient logs navigation and serves one font from
 * the app's assets, and the WebChromeClient auto-confirms alerts and copies each page title into
 * titleView. The webView and titleView fields are shared by configureWebSettings, getTitleView and
 * onDestroy. Each of these reads the fields through safe calls, so it does nothing while they are
 * still null.
 */
package com.calvimex.right.ad

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.calvimex.right.R
import com.ym.sdk.utils.LogUtil

import java.io.IOException

/**
 * The activity is its own click listener, so the close button is registered with this.
 */
class LandWebActivity: AppCompatActivity(), View.OnClickListener {

    /**
     * This stays null until onCreate assigns it, and onDestroy's safe call skips cleanup while it
     * is null.
     */
    var webView: WebView ?= null

    var closeButton: ImageView ?= null
    var titleView: TextView ?= null

    /**
     * These settings are applied before loadUrl in onCreate, so the first page load already uses
     * them.
     */
    fun configureWebSettings(){
        val webSettings = webView?.settings
        webSettings?.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }
    }

    /**
     * Only the close_web view is handled and any other view is ignored. Calling finish leads to
     * onDestroy, which tears down the WebView.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.close_web) {
            LogUtil.d("rightad", "iv_close: onClick")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_land)
        // This local value shadows the field. The clients are installed on this same view, which
        // is stored in the field further down.
        val webView: WebView? = findViewById(R.id.landWebView)
        webView?.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    LogUtil.d("rightad", "onPageStarted:$url")
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    LogUtil.d("rightad", "onPageFinished")
                    super.onPageFinished(view, url)
                }
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    LogUtil.d("rightad", "shouldOverrideUrlLoading request :${request?.url}")
                    // Returning false lets the WebView load each navigation itself, so followed
                    // links stay inside this activity.
                    return false
                }
                override fun onReceivedSslError(view: WebView?,handler: SslErrorHandler?,error: SslError?){
                    LogUtil.d("rightad", "onReceivedSslError")
                }
                override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                    // The default response from super is kept unless the URL names the font. If
                    // opening the asset throws, the exception is caught and that default is
                    // returned, so the font request goes on as normal.
                    var response: WebResourceResponse? = super.shouldInterceptRequest(view, url)
                    LogUtil.d("rightad", "load intercept request:$url")
                    // serve this font from the app's assets instead of the network
                    if (url != null && url.contains("arial_rounded_mt_bold.ttf")) {
                        try {
                            response = WebResourceResponse("application/x-font-ttf", "UTF8", assets.open("fonts/arial_rounded_mt_bold.ttf"))
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    return response
                }
            }
            webChromeClient = object : WebChromeClient() {
                // Returning true means the WebView shows no alert dialog of its own, so the result is
                // confirmed here to let the page's script go on.
                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                    result.confirm()
                    return true
                }
                override fun onReceivedTitle(view: WebView?, title: String) {
                    super.onReceivedTitle(view, title)
                    // The title view is only assigned later in onCreate, but titles only arrive after loading
                    // starts at the end of onCreate, so it is set by then.
                    getTitleView(this@LandWebActivity)?.text = title
                    LogUtil.d("rightad", "标题:$title")
                }
            }

            // Mixed content mode exists only from API 21, so older devices keep their default
            // behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        this.webView = webView
        this.titleView = findViewById(R.id.toolbar)
        this.closeButton = findViewById(R.id.close_web)
        this.closeButton?.setOnClickListener(this)

        // If the extra is missing, landUrl is null and nothing is loaded, so the page stays blank.
        val landUrl = intent.getStringExtra("landUrl")
        LogUtil.d("rightad", "onPageStarted:$landUrl")
        // This must run after the field is assigned above, because it reads this.webView and does
        // nothing while that field is null.
        configureWebSettings()
        landUrl?.let { webView?.loadUrl(it) }

    }

    override fun onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy. Clearing the chrome client
        // means later title callbacks no longer reach this activity.
        webView?.apply {
            clearHistory()
            stopLoading()
            webChromeClient = null
            removeAllViews()
            destroy()
        }

        super.onDestroy()
    }

    companion object {
        /**
         * JvmStatic lets Java code call this as a static method. It returns null until onCreate
         * has set titleView.
         */
        @JvmStatic
        fun getTitleView(activity: LandWebActivity): TextView? {
            return activity.titleView
        }
    }



}
