/*
 * Checks the package's sequence builder. Values passed to yieldValue come out in order, the plain
 * sequence can be listed more than once, and TransformingSequence maps each value. Once
 * constrainOnce wraps the sequence, it allows a single pass and throws IllegalStateException on a
 * second iterator request.
 */
package app.sequence

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SequenceTest {

    @Test
    fun yieldsInOrderMapsAndIteratesOnce() {
        val source = sequence<Int> {
            yieldValue(1)
            yieldValue(2)
            yieldValue(3)
        }

        assertEquals(listOf(1, 2, 3), source.toList())
        assertEquals(listOf("1!", "2!", "3!"), TransformingSequence(source) { "$it!" }.toList())
        val once = source.constrainOnce()
        assertEquals(listOf(1, 2, 3), once.toList())
        assertThrows(IllegalStateException::class.java) { once.iterator() }
    }
}
