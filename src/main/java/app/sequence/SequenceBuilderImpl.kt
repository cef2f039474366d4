/*
 * Drives a suspended builder coroutine as a pull iterator. hasNext resumes the stored continuation
 * until either yieldValue stores a value and suspends, or the builder completes through
 * resumeWith. setNextStep must receive the builder's first continuation before the first hasNext,
 * since hasNext dereferences nextStep with !!.
 */
package app.sequence

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Iterator behind [sequence]: runs the builder coroutine up to its next [yieldValue].
 */
internal class SequenceBuilderImpl<T> : SequenceScope<T>(), Iterator<T>, Continuation<Unit> {
    private var nextValue: T? = null
    private var hasValue = false
    private var done = false
    private var nextStep: Continuation<Unit>? = null

    fun setNextStep(step: Continuation<Unit>) {
        nextStep = step
    }

    override fun hasNext(): Boolean {
        while (!hasValue && !done) {
            // Cleared before resuming so the same continuation is not resumed twice; yieldValue
            // stores a fresh one when it suspends.
            val step = nextStep!!
            nextStep = null
            step.resumeWith(Result.success(Unit))
        }
        return hasValue
    }

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        hasValue = false
        @Suppress("UNCHECKED_CAST")
        return nextValue as T
    }

    override suspend fun yieldValue(value: T) {
        nextValue = value
        hasValue = true
        return suspendCoroutineUninterceptedOrReturn { c ->
            nextStep = c
            COROUTINE_SUSPENDED
        }
    }

    // The builder finished: no more values.
    override fun resumeWith(result: Result<Unit>) {
        // Rethrows an exception the builder ended with, so it surfaces from hasNext.
        result.getOrThrow()
        done = true
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
