/*
 * Runs a suspending lambda with a receiver once under the given context, built on
 * ContinuationImpl. label drives two steps: the first invokeSuspend starts body with this as the
 * continuation, a call after a resume returns the delivered value, and any further call throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Coroutine built by createCoroutineUnintercepted that runs a suspending lambda with a receiver.
 */
@Suppress("UNCHECKED_CAST")
internal class UninterceptedCoroutine(
    completion: Continuation<Any?>, context: CoroutineContext,
    private val body: suspend Any?.() -> Any?,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {

    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                // Passes the receiver first and this continuation second.
                return (body as Function2<Any?, Continuation<Any?>, Any?>)(receiver, this)
            }
            1 -> {
                label = 2
                return result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
