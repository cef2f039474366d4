/*
 * Resolves a FontStyle's font resource into a Typeface through typefaceFrom, falling back to
 * Typeface.DEFAULT when none comes back.
 */
@file:JvmName("TypefaceKt")

package app.ui.util

import android.content.Context
import android.graphics.Typeface
import app.res.typefaceFrom
import com.zalrodor.provider.core.view.FontStyle

internal fun FontStyle.toTypeface(context: Context): Typeface {

    val typeface: Typeface? = context.typefaceFrom(this@toTypeface.fontRes)

    return typeface ?: Typeface.DEFAULT
}
