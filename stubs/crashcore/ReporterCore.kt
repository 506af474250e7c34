// Stand-in for the crash reporting SDK's core: a single worker thread; nothing is sent anywhere.
package crashcore

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ReporterCore {
    @JvmField val worker = Worker()

    class Worker {
        @JvmField val queue: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
