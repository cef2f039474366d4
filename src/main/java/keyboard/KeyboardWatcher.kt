package keyboard

import android.view.View

/**
 * Told of the safe keyboard's special keys (7 delete, 6 done, 5 next) and of each new encrypted text.
 */
interface KeyboardWatcher {
    fun onSpecialKey(view: View, key: Int)
    /**
     * KeyboardSheet forwards a null encrypted value as empty.
     */
    fun onKeyEncrypted(view: View?, encrypted: String?)
}
