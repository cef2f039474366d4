@file:JvmName("ViewUtilsKt")

package app.ui.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.image.ImageOptions
import com.bumptech.glide.Glide
import com.zalrodor.provider.core.view.FontStyle

/**
 * This will return the resource id from given name
 */
internal fun getResourceId(context: Context, id: String, resName: String) =
    context.resources.getIdentifier(id, resName, context.packageName)

/**
 * Load drawable into view by [Glide]
 *
 * @param drawable the drawable which must apply on view
 * @param withOptions whether the extra request options are applied
 */
internal fun ImageView.loadDrawable(drawable: Drawable, withOptions: Boolean) {
    // Glide ties the request to this context's lifecycle; the default options are added only when
    // withOptions is true.
    Glide.with(context)
        .load(drawable)
        .apply {
            if (withOptions) {
                apply(ImageOptions.defaultOptions())
            }
        }
        .into(this)
}

/**
 * Load url into view by [Glide]
 *
 * @param url the url which must apply on view
 * @param withOptions whether the extra request options are applied
 */
internal fun ImageView.loadUrl(url: String, withOptions: Boolean = false) {

    Glide.with(context)
        .load(url)
        .apply {
            if (withOptions) {
                apply(ImageOptions.defaultOptions())
            }
        }
        .into(this)

}

/**
 * To prevent rapidly click on views, which can cause crashes and other unexpected behaviour
 */
internal fun View.setOnRateLimitClickListener(
    position: Int,
    listener: RateLimitedClickListener
) {
    // The position is kept for this listener alone and handed to its onRateLimited.
    listener.setPosition(position)
    setOnClickListener(listener)
}

/**
 * To format ability representation of numbers
 *
 * @param suffix the string which is appended after the number
 * @param prefix the string which is put before the number
 *
 * @return the grouped number like 999,111, with prefix and suffix around it when any is given
 *
 */
internal fun Long.formatAmount(suffix: String = "", prefix: String = ""): String {
    // Rounds to a whole number with grouping separators from the default locale, e.g. 1234567
    // becomes 1,234,567 in an English locale.
    var formattedAmount = String.format("%1$,.0f", this.toDouble())

    // Add space and prefix/suffix if provided
    if (suffix.isNotEmpty() || prefix.isNotEmpty()) {
        // When only one of prefix or suffix is given, the other side still gets a space, e.g.
        // suffix "IRR" gives " 1,000 IRR".
        formattedAmount = "$prefix $formattedAmount $suffix"
    }

    return formattedAmount
}

/**
 * Convert Density-independent Pixels unit (DP) to Androids Pixel (PX)
 **/
internal fun Int.dpToPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Shows this view when [visible] is true, else removes it from the layout (GONE)
 */
internal fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Resolves a colour resource against this context's theme
 */
internal fun Context.resolveColor(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

internal fun TextView.setFont(font: FontStyle) {
    typeface = font.toTypeface(context)
}

/**
 * Puts this text on the clipboard as plain text
 */
internal fun String.copyToClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(this, this))
}
