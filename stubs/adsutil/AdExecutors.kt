// Stand-in for the ads SDK's executors and log.
package adsutil

import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AdExecutors {
    @JvmField val background: Executor = Executors.newCachedThreadPool()
    @JvmField val serial: Executor = Executors.newSingleThreadExecutor()
}

object AdLog {
    @JvmStatic
    fun error(message: String, e: Throwable) = Log.e("Ads", message, e)

    @JvmStatic
    fun debug(message: String) = Log.d("Ads", message)
}
