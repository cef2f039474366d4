package keyboard

import android.view.View

/**
 * Told of the encrypted value typed into a field and of the keyboard sheet's state changes.
 */
interface KeyboardSheetListener {
    /**
     * KeyboardSheet passes an empty string when the encrypted value was null.
     */
    fun onKeySelected(view: View?, key: String)
    fun onSheetStateChanged(view: View?, newState: Int)
}
