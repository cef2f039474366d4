/*
 * Shows a SafeKeyboardView in a bottom sheet and rebinds it to whichever EditText setFocusedField
 * last received, giving it the token, this sheet as watcher, and an input connection made from
 * that field. Before the view exists, setFocusedField only stores the field and listener, and
 * onCreateView binds them once the sheet is shown. Encrypted text and sheet state changes go to
 * the listener, and special keys 6 and 5 close the sheet.
 */
package keyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrodor.safekeyboard.SafeKeyboardView

/**
 * The bottom sheet that shows the safe keyboard for the focused field; [token] is the key the
 * typed text is encrypted with.
 */
class KeyboardSheet(
    private val manager: FragmentManager,
    private val token: String
) : BottomSheetDialogFragment(), KeyboardWatcher {
    private var field: EditText? = null
    private var listener: KeyboardSheetListener? = null

    /**
     * Binds the keyboard to [field] and shows the sheet if it is not showing.
     */
    fun setFocusedField(field: EditText, listener: KeyboardSheetListener) {
        this.field = field
        this.listener = listener
        (view as? SafeKeyboardView)?.let(::bind)
        // isAdded stops a later setFocusedField from showing the sheet again while it is already
        // added.
        if (!isAdded) show(manager, KeyboardSheet::class.java.name)
    }

    private fun bind(keyboard: SafeKeyboardView) {
        keyboard.secretKey = token
        keyboard.keyboardWatcher = this
        keyboard.viewFocused = field
        // With no field bound yet, the keyboard gets a null focus and a null connection.
        keyboard.inputConnection = field?.onCreateInputConnection(EditorInfo())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = SafeKeyboardView(requireContext(), null).also(::bind)

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.behavior?.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    listener?.onSheetStateChanged(field, newState)
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
    }

    override fun onSpecialKey(view: View, key: Int) {
        // Any other special key, such as 7, leaves the sheet open.
        if (key == 6 || key == 5) dismissAllowingStateLoss()
    }

    override fun onKeyEncrypted(view: View?, encrypted: String?) {
        // A null encrypted text reaches the listener as an empty string.
        listener?.onKeySelected(view, encrypted ?: "")
    }
}
