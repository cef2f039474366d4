package app.sequence

import java.util.concurrent.atomic.AtomicReference

/**
 * A sequence wrapper that can be consumed only once.
 *
 * @param T the element type of the sequence.
 * @param sequence the source [Sequence] to be consumed once.
 */
internal class ConstrainedSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    // Atomically reference the original sequence for controlled access.
    private val sequenceRef = AtomicReference(sequence)

    /**
     * Returns an iterator for the sequence.
     * This method can only be called once.
     *
     * @throws IllegalStateException if called more than once.
     * @return an iterator for the consumed sequence.
     */
    override fun iterator(): Iterator<T> {
        // Retrieve and consume the sequence, replacing it with null.
        return sequenceRef.getAndSet(null)?.iterator()
            ?: throw IllegalStateException("This sequence can be consumed only once.") // Throw exception if already consumed.
    }
}
