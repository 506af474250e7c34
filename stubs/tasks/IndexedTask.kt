// Stand-in for the crash reporting SDK's task: it records a non-fatal exception as a log line.
package tasks

import android.util.Log
import crashcore.ReporterCore

class IndexedTask(private val core: ReporterCore, private val type: Int, private val error: Throwable) : Runnable {
    override fun run() {
        Log.e("CrashReporter", "Recorded non-fatal exception", error)
    }
}
