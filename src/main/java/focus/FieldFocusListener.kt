package focus

import android.view.View

/**
 * Told when a field that opens its own picker or keyboard is tapped or focused.
 */
interface FieldFocusListener {
    /**
     * OnClickableFocusListener always passes true for hasFocus; view may be null.
     */
    fun onFieldFocusChanged(view: View?, hasFocus: Boolean)
}
