/*
 * Builds an alpha fade for a view, starts it right away and returns it to the caller.
 */
package app.ui.util

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

fun View.fadeAnimation(
    from: Float = 0f,
    to: Float = 1f,
    duration: Int = 500,
    reverse: Boolean = false,
    listener: Animation.AnimationListener? = null
): Animation {

    // With reverse set and default bounds, alpha runs from 1 to 0.
    val animation: AlphaAnimation =
        if (reverse) {
            AlphaAnimation(to, from)
        } else {
            AlphaAnimation(from, to)
        }
    animation.apply {
        this.duration = duration.toLong()
        // Keeps the final alpha once the fade ends.
        fillAfter = true
    }

    startAnimation(animation)

    // The listener is attached only after the animation has started.
    listener?.let(animation::setAnimationListener)

    return animation
}
