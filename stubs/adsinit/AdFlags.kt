// Stand-in for the ads SDK's flags and start-up tasks: every flag is off, so start-up runs on the
// calling thread.
package adsinit

import android.content.Context

class AdFlag(private val value: Boolean) {
    fun get(): Boolean = value

    companion object {
        @JvmField val initOnBackgroundThread = AdFlag(false)
        @JvmField val initOnSerialExecutor = AdFlag(false)
    }
}

object AdFlags {
    @JvmField val initOffMainThread = AdFlag(false)

    @JvmStatic
    fun load(context: Context) {}
}

class AdapterCreator

class BackgroundInitTask(private val manager: InitManager, private val type: Int, private val context: Context) : Runnable {
    override fun run() = manager.initializeOnCallingThread(context)
}
