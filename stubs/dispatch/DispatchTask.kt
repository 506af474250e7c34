// Stand-in for the ads SDK's serial start-up task.
package dispatch

import adsinit.InitManager
import android.content.Context

class DispatchTask(private val manager: InitManager, private val type: Int, private val context: Context) : Runnable {
    override fun run() = manager.initializeOnCallingThread(context)
}
