/*
 * Runs a suspending lambda with a receiver once, as a restricted continuation. invokeSuspend is a
 * two-step state machine on label. Its first call starts body with this as the continuation, a
 * call after a resume returns the delivered value, and any later call throws. init rejects a
 * completion whose context is not EmptyCoroutineContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Restricted suspension coroutine.
 */
@Suppress("UNCHECKED_CAST")
internal class RestrictedCoroutine(
    private val body: suspend Any?.() -> Any?,
    completion: Continuation<Any?>,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion) {

    /**
     * 0 before start, 1 once body was invoked, 2 once a resumed result was returned.
     */
    private var label = 0

    init {
        require(completion.context == EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                // Rethrows a failure passed at start, so body never runs after an exception.
                result.getOrThrow()
                // Calls the lambda in its compiled form, taking the receiver and then a
                // continuation; if it suspends, this object waits for a resume.
                return (body as (Any?, Continuation<Any?>) -> Any?)(receiver, this)
            }
            1 -> {
                label = 2
                return result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
