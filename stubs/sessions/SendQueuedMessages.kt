// Stand-in for the session reporting SDK's task that sends a client's queued messages.
package sessions

import android.os.Message

class SendQueuedMessages(val client: SessionLifecycleClient, val messages: List<Message>, val completion: Any?)
