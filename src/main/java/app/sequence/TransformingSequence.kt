package app.sequence

/**
 * A `Sequence` that transforms each element of a source sequence using a provided transformer function.
 *
 * @param T the element type of the source sequence.
 * @param R the element type after transformation.
 * @param sequence the source [Sequence] to be transformed.
 * @param transformer the function that transforms each element of type `T` to type `R`.
 */
internal class TransformingSequence<T, R>(
    private val sequence: Sequence<T>,      // Source sequence to be transformed.
    private val transformer: (T) -> R       // Function to transform elements.
) : Sequence<R> {

    /**
     * Returns an iterator for the transformed elements of the source sequence.
     *
     * @return an [Iterator] that iterates over transformed elements.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        // Each iterator() call asks the source for a new iterator. A constrained source therefore
        // throws on a second iteration.
        private val sourceIterator = sequence.iterator() // Iterator for the original sequence.

        /**
         * Checks if there are more elements in the source sequence.
         */
        override fun hasNext(): Boolean = sourceIterator.hasNext()

        /**
         * Retrieves the next transformed element from the source sequence.
         */
        override fun next(): R {
            val next = sourceIterator.next() // Retrieve the next element from the source sequence.
            // The transformer runs lazily, once per next() call. Results are not cached, and
            // hasNext() never invokes it.
            return transformer(next) // Apply the transformation function to the element.
        }
    }
}
