package app.textrange

object TextRange {
    /**
     * Start and end are equal, so the range is empty and sits at offset.
     */
    inline fun collapsedAt(offset: Int): Long = pack(offset, offset)

    fun pack(start: Int, end: Int): Long = PackedRange.wrap(packChecked(start, end))

    /**
     * Returns the same value when both ends already lie in [minimum, maximum].
     */
    fun coerceIn(range: Long, minimum: Int, maximum: Int): Long {

        // Get the compacted start and end values from the long.
        val start = PackedRange.start(range).coerceIn(minimum, maximum)
        val end = PackedRange.end(range).coerceIn(minimum, maximum)

        // If the coerced start and end match the original (meaning they weren't outside the [minimum, maximum] range), then return the original range.
        if (start == PackedRange.start(range) && end == PackedRange.end(range)) return range

        // Else, return the coerced start and end (as a long)
        return pack(start, end)
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun packChecked(start: Int, end: Int): Long {
        require(start >= 0) { "start cannot be negative. [start: $start]" }
        require(end >= 0) { "end cannot negative. [end: $end]" }
        // Start goes in the high 32 bits and end in the low 32, so pack(3, 7) gives
        // 0x0000000300000007.
        val sstart = start.toLong() shl 32
        val send = end.toLong() and 0xFFFFFFFF
        return sstart or send
    }

}
