package app.textrange

/**
 * Reads a range packed by [TextRange] into one Long: start in the high 32 bits, end in the low 32.
 */
object PackedRange {
    fun wrap(packed: Long): Long = packed

    /**
     * Arithmetic shift, e.g. 0x0000000500000009 gives start 5 and end 9.
     */
    fun start(range: Long): Int = (range shr 32).toInt()

    fun end(range: Long): Int = (range and 0xFFFFFFFF).toInt()
}
