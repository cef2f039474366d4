package app.sequence

/**
 * Scope for [sequence] builder.
 */
public abstract class SequenceScope<in T> internal constructor() {
    /**
     * Yields a single value to the iterator to be produced by [Iterator.next] function.
     */
    public abstract suspend fun yieldValue(value: T)
}
