/*
 * Checks, under Robolectric, that the landing-page activity loads the URL from its "landUrl"
 * extra, configures its WebView and wires its clients and views. Each test builds a fresh activity
 * through launch. It then reads the WebView's shadow, or calls the client callbacks directly, and
 * checks the outcome through views, the activity's state or the "rightad" log tag.
 */
package com.calvimex.right.ad

import android.content.Intent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.widget.TextView
import com.calvimex.right.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LandWebActivityTest {
    private val url = "https://example.org/land"
    /**
     * setup runs create, start and resume, so the views and the WebView exist before any test
     * reads them; passing null stores a null extra.
     */
    private fun launch(landUrl: String? = url) =
        Robolectric.buildActivity(LandWebActivity::class.java, Intent().putExtra("landUrl", landUrl)).setup()

    /**
     * Matches whole messages only, so "onPageStarted:$url" must equal the logged line exactly.
     */
    private fun logged(msg: String) = ShadowLog.getLogsForTag("rightad").any { it.msg == msg }

    @Test
    fun opensTheUrlInTheWebView() {
        val web = launch().get().webView!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(logged("onPageStarted:$url"))
        with(web.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && useWideViewPort && loadWithOverviewMode)
            assertEquals("utf-8", defaultTextEncodingName)
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, mixedContentMode)
        }
        // A null request must not be overridden, leaving navigation to the WebView itself.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web, null as WebResourceRequest?))
    }

    @Test
    fun showsThePageTitle() {
        val activity = launch().get()
        activity.webView!!.webChromeClient!!.onReceivedTitle(activity.webView, "Sale")
        assertEquals("Sale", activity.findViewById<TextView>(R.id.toolbar)!!.text.toString())
    }

    @Test
    fun closeButtonFinishes() {
        val activity = launch().get()
        activity.findViewById<View>(R.id.close_web)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun servesTheBundledFontOnly() {
        val activity = launch().get()
        val client = activity.webView!!.webViewClient
        // Interception goes by file name: the bundled font is served even from another host, while
        // a different .ttf on the page's own host gets null.
        val font = client.shouldInterceptRequest(activity.webView, "https://cdn.example.org/arial_rounded_mt_bold.ttf")!!
        assertEquals("application/x-font-ttf", font.mimeType)
        assertArrayEquals(activity.assets.open("fonts/arial_rounded_mt_bold.ttf").readBytes(), font.data.readBytes())
        assertNull(client.shouldInterceptRequest(activity.webView, "https://example.org/other.ttf"))
    }

    @Test
    fun confirmsAlertsAndLogsSslErrors() {
        val web = launch().get().webView!!
        var done: JsResult? = null
        // The callback receives the JsResult once confirm or cancel runs, so capturing it shows
        // the client resolved this alert.
        val alert = JsResult { done = it }
        assertTrue(web.webChromeClient!!.onJsAlert(web, url, "hi", alert))
        // result is true only after confirm, not cancel.
        assertTrue(done === alert && alert.result)
        // Null handler and error mean the callback is expected to log without using them.
        web.webViewClient.onReceivedSslError(web, null, null)
        assertTrue(logged("onReceivedSslError"))
    }

    @Test
    fun destroyDestroysTheWebView() {
        val controller = launch()
        val web = controller.get().webView!!
        // destroy drives onDestroy, and the shadow records whether WebView.destroy was called.
        controller.destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    @Test
    fun missingUrlLoadsNothing() {
        val activity = launch(null).get()
        // With no URL nothing is loaded, yet the layout is still inflated.
        assertNull(shadowOf(activity.webView).lastLoadedUrl)
        assertNotNull(activity.findViewById(R.id.toolbar))
        assertNotNull(activity.findViewById(R.id.close_web))
    }
}
