/*
 * Walks a view tree recursively and gives one typeface to every TextView and TextInputLayout in
 * it. applyFont turns a FontStyle into a Typeface through toTypeface, then hands it to
 * applyTypeface. The walk starts only when the given view is a ViewGroup, so a lone view is left
 * as it is.
 */
package app.ui.util

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.zalrodor.provider.core.view.FontStyle

class FontApplier {

    companion object ViewTreeTypefacer {

        private fun applyTypefaceToChildren(root: ViewGroup, typeface: Typeface) {
            for (i in 0..root.childCount) {
                val view = root.getChildAt(i)
                if (view is ViewGroup) {
                    // Nested groups are handled depth-first, before this child's own type checks.
                    applyTypefaceToChildren(view, typeface)
                }
                if (view is TextView) {
                    view.setTypeface(typeface)
                }
                // TextInputLayout is also a ViewGroup, so its children were already handled above;
                // this sets the layout's own typeface too.
                if (view is TextInputLayout) {
                    view.setTypeface(typeface)
                }
            }
        }

        /**
         * This will apply the supplied typeface in the layout hiearchy
         */
        fun applyTypeface(view: View, typeface: Typeface) {
            (view as? ViewGroup)
                ?.let {
                    applyTypefaceToChildren(it, typeface)
                }
        }

        /**
         * Apply font to whole layout.
         */
        fun applyFont(view: View, font: FontStyle) =
            applyTypeface(view, font.toTypeface(view.context))
    }
}
