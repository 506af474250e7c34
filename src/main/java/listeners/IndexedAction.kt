package listeners

import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/** Type 3: the record button of a HomeScreenFragment [target] follows the recording state. */
class IndexedAction(
    val target: Any,
    val type: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val fragment = target as HomeScreenFragment
        (fragment.binding?.recordButton as ExtendedFloatingActionButton?)?.text = if (value == true) "Stop" else "Start"
    }
}
