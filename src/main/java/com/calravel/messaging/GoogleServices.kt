// Stand-in: the crash-reporting service can't be had here, so a reported crash is only logged.
package com.calravel.messaging

import android.util.Log

object GoogleServices {
    @JvmStatic
    fun reportCrash(throwable: Throwable) {
        Log.e("GoogleServices", "Crash reported", throwable)
    }
}
