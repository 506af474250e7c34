// Stand-in for the session reporting SDK's client of its lifecycle service.
package sessions

import android.os.Message
import android.os.Messenger
import java.util.concurrent.LinkedBlockingDeque
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class SessionLifecycleClient {
    var backgroundContext: CoroutineContext = EmptyCoroutineContext
    var service: Messenger? = null
    val queuedMessages = LinkedBlockingDeque<Message>()
}
