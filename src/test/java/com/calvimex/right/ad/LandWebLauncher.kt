package com.calvimex.right.ad

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

// The host's part: starts the landing screen with the URL in -DlandUrl, as the ad SDK would,
// prints what the WebView was asked to load and draws the screen to target/screen.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LandWebLauncher {
    @Test
    fun launch() {
        // An unset property gives null, so nothing is loaded and "nothing" is printed.
        val intent = Intent().putExtra("landUrl", System.getProperty("landUrl"))
        val activity = Robolectric.buildActivity(LandWebActivity::class.java, intent).setup().get()
        println("WebView loads: ${shadowOf(activity.webView).lastLoadedUrl ?: "nothing"}")
        val decor = activity.window.decorView
        // createBitmap throws when either side is 0, so this relies on setup() having laid out the
        // window.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // PNG ignores the quality 100; the target folder must already exist or this throws.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen drawn to target/screen.png")
    }
}
