// Stand-in for the session reporting SDK's client of its lifecycle service.
package S0

import android.os.Messenger

class h {
    var t: Any? = null
    var u: Messenger? = null
    var v: Any? = null
}
