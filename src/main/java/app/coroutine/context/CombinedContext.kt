/*
 * Keeps a coroutine context as a left-nested chain: each node holds one element and a left
 * remainder, and the chain ends in a context that is not a CombinedContext. plus folds the added
 * context's elements onto the chain, and minusKey rebuilds only the nodes above the removed key.
 * get, size and equals walk the left links in a loop. fold visits the innermost left first, so
 * toString lists elements oldest first.
 */
package app.coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Left-linked chain of [CoroutineContext] elements. */
class CombinedContext(
    private val element: CoroutineContext.Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {

    /**
     * Each incoming element first removes any element with the same key, so the newest one wins
     * and sits outermost; e.g. [A, B] plus B2 gives [A, B2].
     */
    override fun plus(context: CoroutineContext): CoroutineContext {
        return if (context === EmptyCoroutineContext) this
        else context.fold<CoroutineContext>(this) { acc, element ->
            acc.minusKey(element.key).let { remaining ->
                when {
                    // Leaves a lone element unwrapped when nothing else remains.
                    remaining === EmptyCoroutineContext -> element
                    else -> CombinedContext(element, remaining)
                }
            }
        }
    }

    /**
     * Folds the left chain first, so the outermost element is applied last.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * Checks this node's element, then moves left; a left that is not combined ends the loop
     * through its own get.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur: CombinedContext = this
        while (true) {
            @Suppress("UNCHECKED_CAST")
            cur.element[key]?.let { return it as E }
            val next = cur.left
            if (next !is CombinedContext) return next[key] as E?
            cur = next
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // A match at this node drops it by returning left as it is.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returns the same instance when the key was absent further left, so an unchanged
            // context keeps its identity.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    /**
     * Starts at 2 because this node and the final left each hold one element; every further
     * CombinedContext link adds one.
     */
    private fun size(): Int {
        var cur: CoroutineContext = left
        var size = 2
        while (cur is CombinedContext) {
            cur = cur.left
            size++
        }
        return size
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // Equal counts plus every element of this found in other make the two sets equal, given
        // that plus keeps one element per key.
        if (other.size() != size()) return false
        var cur: CombinedContext = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next !is CombinedContext) {
                // The chain's last left is treated as a single element here.
                next as CoroutineContext.Element
                return other[next.key] == next
            }
            cur = next
        }
    }

    /**
     * The sum ignores order, which matches equals comparing by key rather than by position.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, el -> if (acc.isEmpty()) "$el" else "$acc, $el" } + "]"
}
