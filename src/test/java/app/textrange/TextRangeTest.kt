/*
 * TextRange.pack puts start in the high 32 bits and end in the low 32 bits of a Long, so pack(3,
 * 7) is 0x0000000300000007. coerceIn clamps both ends into the given bounds, which turns 2..9 into
 * 5..6.
 */
package app.textrange

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextRangeTest {

    @Test
    fun packsAndCoerces() {
        val range = TextRange.pack(3, 7)

        assertEquals(0x0000000300000007L, range)
        assertEquals(3, PackedRange.start(range))
        assertEquals(7, PackedRange.end(range))
        assertEquals(range, TextRange.coerceIn(range, 0, 10))
        assertEquals(TextRange.pack(5, 6), TextRange.coerceIn(TextRange.pack(2, 9), 5, 6))
    }
}
