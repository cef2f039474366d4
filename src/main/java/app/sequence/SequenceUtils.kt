package app.sequence

/**
 * Creates a constrained-once sequence from an iterator.
 * The resulting sequence can be iterated only once.
 */
internal fun <T> Iterator<T>.asSequence(): Sequence<T> {
    // Create a sequence that provides this iterator and constrains it to a single use.
    return Sequence { this }.constrainOnce()
}

/**
 * Ensures that the sequence can only be iterated once.
 * If the sequence is already constrained, it returns itself.
 */
internal fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    // If the sequence is already a ConstrainedSequence, return it as is.
    // Otherwise, create a new ConstrainedSequence to enforce single-use.
    return if (this is ConstrainedSequence<T>) {
        // Returning the same instance avoids nesting wrappers. Single use is already enforced by
        // its own reference.
        this // Return the existing constrained sequence.
    } else {
        // The first call to iterator() on the wrapper takes the source. Any later call throws
        // IllegalStateException.
        ConstrainedSequence(this) // Wrap the current sequence in a constrained sequence.
    }
}
