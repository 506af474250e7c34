// Stand-in for the ads SDK's start-up: nothing remote is initialised; the manager reports completion
// to every queued listener.
package adsinit

import ads.InitListener
import ads.RequestSettings
import adsutil.AdLog
import android.content.Context
import android.os.RemoteException

class InitManager {
    @JvmField val lock = Any()
    @JvmField val managerLock = Any()
    @JvmField var initializing = false
    @JvmField var initialized = false
    @JvmField val listeners = ArrayList<InitListener>()
    @JvmField var manager: ManagerProxy? = null
    @JvmField val requestSettings = RequestSettings()

    @Throws(RemoteException::class)
    fun ensureManager(context: Context) {
        if (manager == null) manager = ManagerProxy()
    }

    fun initializeOnCallingThread(context: Context) {
        manager!!.initialize()
    }

    fun reportInitialized() {
        AdLog.debug("Already initialized")
    }

    fun onInitialized() {
        val waiting = synchronized(lock) {
            initializing = false
            initialized = true
            ArrayList(listeners).also { listeners.clear() }
        }
        waiting.forEach { it.onInitializationComplete() }
    }

    companion object {
        private val instance = InitManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class ManagerProxy {
    private var callback: StatusCallback? = null

    @Throws(RemoteException::class)
    fun setInitListener(statusCallback: StatusCallback) {
        callback = statusCallback
    }

    @Throws(RemoteException::class)
    fun setAdapterCreator(creator: AdapterCreator) {}

    fun initialize() {
        callback?.onStatus()
    }
}

class StatusCallback(private val manager: InitManager, private val type: Int) {
    fun onStatus() = manager.onInitialized()
}

class FlagStore private constructor() {
    @JvmField val reader = Reader()

    class Reader {
        fun read(flag: AdFlag): Boolean = flag.get()
    }

    companion object {
        @JvmField val instance = FlagStore()
    }
}
