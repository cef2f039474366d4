/*
 * Forwards taps on a field and its gaining of focus to the FieldFocusListener, both reported with
 * hasFocus true, while losing focus reports nothing. The same object also serves as the field's
 * text action mode callback.
 */
package app.payment.listener

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import focus.FieldFocusListener

/**
 * Reports taps and gained focus of a field to [listener], and keeps the copy/paste menu closed.
 */
class OnClickableFocusListener(private val listener: FieldFocusListener) : ActionMode.Callback,
    View.OnClickListener, View.OnFocusChangeListener {

    override fun onClick(v: View?) {
        listener.onFieldFocusChanged(v, true)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) listener.onFieldFocusChanged(v, true)
    }

    /**
     * Returning false aborts the action mode before any menu is shown.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false
    override fun onDestroyActionMode(mode: ActionMode?) {}
}
