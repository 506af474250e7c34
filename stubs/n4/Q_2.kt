// Stand-in for the session reporting SDK's task that sends a client's queued messages.
package n4

import S0.h
import android.os.Message

class Q_2(val client: h, val messages: List<Message>, val completion: Any?)
