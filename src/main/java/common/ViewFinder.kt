package common

import android.view.View

object ViewFinder {
    /** The view with [id] below [root], or null when there is none. */
    @JvmStatic
    fun findView(root: View, id: Int): View? = root.findViewById(id)
}
