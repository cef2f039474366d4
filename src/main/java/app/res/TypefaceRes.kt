package app.res

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * Loads a font resource, or null when it cannot be loaded.
 */
fun Context.typefaceFrom(fontRes: Int): Typeface? =
    runCatching { ResourcesCompat.getFont(this, fontRes) }.getOrNull()
