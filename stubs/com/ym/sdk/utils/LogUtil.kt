// Stand-in for the ad SDK's logger, which no registry serves: it hands each line on to logcat.
package com.ym.sdk.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
