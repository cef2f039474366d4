/*
 * Exposes ButtonProgress's attribute array and the indices into it, so a TypedArray can be read by
 * position.
 */
package v6

import sdk.R

/**
 * ButtonProgress's XML attributes and their indices.
 */
object ButtonStyleable {
    val ATTRS = R.styleable.ButtonProgress
    val TEXT = R.styleable.ButtonProgress_text
    val BACKGROUND = R.styleable.ButtonProgress_background
    val TEXT_COLOR = R.styleable.ButtonProgress_textColor
    val PROGRESS_COLOR = R.styleable.ButtonProgress_progressColor
}
