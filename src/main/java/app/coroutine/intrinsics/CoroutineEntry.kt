@file:Suppress("UNCHECKED_CAST")

package app.coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Builds the coroutine that runs this lambda on [receiver] and completes [completion]: a
 * RestrictedCoroutine when the completion's context is EmptyCoroutineContext, else an
 * UninterceptedCoroutine. Resuming it with Unit starts it.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    val body = this as suspend Any?.() -> Any?
    val done = completion as Continuation<Any?>
    return (if (done.context === EmptyCoroutineContext) RestrictedCoroutine(body, done, receiver)
    else UninterceptedCoroutine(done, done.context, body, receiver)) as Continuation<Unit>
}
