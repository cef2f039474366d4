package contract

import android.view.View
import android.view.ViewGroup

/**
 * What a checkout screen gives its base: the layout of its content and how it binds it.
 */
interface IFragmentLifecycle {
    /**
     * Returns a layout resource id; container may be null.
     */
    fun layoutRes(container: ViewGroup?): Int
    fun bindViews(view: View)
}
