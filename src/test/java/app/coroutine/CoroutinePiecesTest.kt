package app.coroutine

import app.coroutine.context.CombinedContext
import app.coroutine.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutinePiecesTest {
    object Tag : CoroutineContext.Element, CoroutineContext.Key<Tag> {
        override val key get() = this
        override fun toString() = "Tag"
    }

    private val a = CoroutineName("a")

    @Test
    fun combinedContextKeepsOneElementAKeyAndIgnoresOrder() {
        val both = CombinedContext(Tag, a)
        assertEquals("[CoroutineName(a), Tag]", both.toString())
        assertSame(a, both[CoroutineName])
        assertSame(Tag, both[Tag])
        val renamed = both + CoroutineName("b")
        assertEquals("[Tag, CoroutineName(b)]", renamed.toString())
        assertSame(Tag, both.minusKey(CoroutineName))
        assertNull(renamed.minusKey(Tag).minusKey(CoroutineName)[Tag])
        assertEquals(both, CombinedContext(a, Tag))
        assertEquals(both.hashCode(), CombinedContext(a, Tag).hashCode())
        assertNotEquals(both, renamed)
    }

    /** A completion with [context] that keeps what it is resumed with. */
    private class Done(override val context: CoroutineContext) : Continuation<Any?> {
        val results = ArrayList<Result<Any?>>()
        override fun resumeWith(result: Result<Any?>) {
            results += result
        }
    }

    @Test
    fun theEntryRunsTheLambdaOnItsReceiverForBothKinds() {
        for (context in listOf(EmptyCoroutineContext, a)) {
            val done = Done(context)
            val body: suspend String.() -> Any? = { "$this!" }
            body.createCoroutineUnintercepted("hi", done).resume(Unit)
            assertEquals(listOf(Result.success("hi!")), done.results)
        }
    }

    /** Starts a lambda that suspends; resumes it later with 42. */
    private fun suspendThenResume(done: Done): Continuation<Unit> {
        var later: Continuation<Int>? = null
        val body: suspend Unit.() -> Any? = { suspendCoroutineUninterceptedOrReturn<Int> { later = it; COROUTINE_SUSPENDED } }
        val coroutine = body.createCoroutineUnintercepted(Unit, done)
        coroutine.resume(Unit)
        assertEquals(emptyList<Result<Any?>>(), done.results)
        later!!.resume(42)
        return coroutine
    }

    @Test
    fun aSuspendedLambdaCompletesWithTheValueItIsResumedWith() {
        for (context in listOf(EmptyCoroutineContext, a)) {
            val done = Done(context)
            suspendThenResume(done)
            assertEquals(listOf(Result.success(42)), done.results)
        }
    }

    @Test
    fun aCompletedCoroutineResumedOnceMoreFails() {
        val done = Done(EmptyCoroutineContext)
        suspendThenResume(done).resume(Unit)
        assertEquals("This coroutine had already completed", done.results[1].exceptionOrNull()!!.message)
    }
}
