/*
 * Checks that AutofillHost marks its view as important for autofill. It also checks that the
 * tree's fillField calls the onFill of the field stored under the given id, and returns null for
 * an id with no field. Finally, it checks that two new fields are equal and that a stored field is
 * found in a hash set.
 */
package app.autofill

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AutofillHostTest {

    @Test
    fun hostMarksItsViewAndTreeFillsFieldById() {
        var filled: String? = null
        val tree = AutofillTree()
        tree.fields[7] = AutofillField().apply { onFill = { filled = it } }
        val view = View(RuntimeEnvironment.getApplication())

        val host = AutofillHost(view, tree)

        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, view.importantForAutofill)
        host.autofillTree.fillField(7, "09121234567")
        assertEquals("09121234567", filled)
        // No field is stored under 8.
        assertNull(host.autofillTree.fillField(8, "0912"))
        // a stored field can be hashed and compared
        assertEquals(AutofillField(), AutofillField())
        assertTrue(hashSetOf(tree.fields.getValue(7)).contains(tree.fields.getValue(7)))
    }
}
