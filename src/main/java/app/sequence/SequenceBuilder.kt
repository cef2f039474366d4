package app.sequence

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * Creates an instance of the iterator that calculates next elements using
 * [builderAction] of the [SequenceScope] class for building the result.
 */
internal fun <T> buildIterator(builderAction: suspend SequenceScope<T>.() -> Unit): Iterator<T> =
    SequenceBuilderImpl<T>().also { iterator ->
        iterator.setNextStep(builderAction.createCoroutineUnintercepted(iterator, iterator))
    }

/**
 * Creates a [Sequence] instance using the
 * [builderAction] of the [SequenceScope] class for building the result.
 */
internal fun <T> sequence(builderAction: suspend SequenceScope<T>.() -> Unit): Sequence<T> =
    Sequence { buildIterator(builderAction) }
