package listeners

import androidx.lifecycle.Observer

/** Type 0: hands each value to [action]. */
class FunctionObserver(
    val action: (Any?) -> Unit,
    val type: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) = action(value)
}
