package app.ui.util

import android.view.View

/**
 * Every listener shares one delay in the companion; each listener keeps its own position there,
 * which its clicks pass on.
 */
interface RateLimitedClickListener : View.OnClickListener {
    fun setPosition(position: Int) {
        RateLimitConfig.positions[this] = position
    }

    fun onRateLimited(view: View, position: Int)

    override fun onClick(view: View?) {
        // prevent multiple clicks in a short time,
        // the view becomes clickable again after the configured delay
        view?.let {
            // The click is forwarded only while the view is clickable; the view is then locked
            // until the delayed reset runs.
            if (it.isClickable) {
                onRateLimited(it, RateLimitConfig.positions[this] ?: 0)
                it.isClickable = false
            }
            // The reset is posted on every click, even an ignored one, so clickability returns
            // delaySeconds after each click, e.g. 2 seconds gives 2000 ms.
            it.postDelayed(
                {
                    it.isClickable = true
                }, (RateLimitConfig.delaySeconds * 1000).toLong()
            )
        }
    }

    companion object RateLimitConfig {
        var delaySeconds = 2
        internal val positions = java.util.WeakHashMap<RateLimitedClickListener, Int>()
    }
}
