/*
 * Frames a payment screen: onCreateView wraps the subclass layout from layoutRes in a shared
 * layout with a hidden progress bar, then onViewCreated passes that inner view to bindViews.
 * Intents emitted on resultChannel are handed to the host activity if it is a LauncherActivity.
 * showLoading cross-fades spinner and content, and onResume and onStop fade the content unless
 * shouldAnimate returns false.
 */
package app.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import callback.PaymentCallback
import com.zalrodor.LauncherActivity
import com.zalrodor.provider.core.view.FontStyle
import contract.IFragmentLifecycle
import sdk.R
import app.ui.util.FontApplier
import app.ui.util.fadeAnimation
import app.ui.util.resolveColor
import app.ui.util.setVisible

abstract class BaseFragment : Fragment(), IFragmentLifecycle {
    lateinit var progressBar: ProgressBar
    lateinit var contentView: View
    /**
     * Each instance owns its channel; ResultDispatcher emits into it, and onCreateView subscribes
     * handleResult to it.
     */
    val resultChannel: PaymentCallback<Intent> = PaymentCallback()

    /**
     * Passing true fades the bar in and the content out over 300 ms; false reverses both fades.
     */
    fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            progressBar.fadeAnimation(0F, 1F, 300)
            contentView.fadeAnimation(1F, 0F, 300)
            progressBar.setVisible(true)
        } else {
            contentView.fadeAnimation(0F, 1F, 300)
            progressBar.fadeAnimation(1F, 0F, 300)
            progressBar.setVisible(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentLayout = inflater.inflate(R.layout.fragment_base, container, false)
        // Inflated without a parent so it can be added to the holder below with explicit centring
        // params; layoutRes is the subclass's hook.
        contentView = inflater.inflate(layoutRes(container), null, false)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        val container = fragmentLayout.findViewById(R.id.content_holder) as RelativeLayout
        container.addView(contentView, params)

        // The spinner's drawable is tinted with progress_color and stays hidden until
        // showLoading(true).
        progressBar = fragmentLayout.findViewById(R.id.progress_circular) as ProgressBar
        progressBar.indeterminateDrawable.setColorFilter(
            requireContext().resolveColor(R.color.progress_color),
            PorterDuff.Mode.MULTIPLY
        )
        progressBar.setVisible(false)

        FontApplier.applyFont(contentView, FontStyle.Bold)

        // Forward results emitted by this screen to the hosting activity
        resultChannel.subscribe { result ->
            handleResult(result)
        }

        return fragmentLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Receives contentView rather than the outer frame, so subclasses find their own widgets,
        // and it is already assigned because onCreateView has run.
        bindViews(contentView)
    }

    override fun onResume() {
        super.onResume()
        if (shouldAnimate()) {
            contentView.fadeAnimation()
        }
    }

    override fun onStop() {
        super.onStop()
        if (shouldAnimate()) {
            contentView.fadeAnimation()
        }
    }

    /**
     * Whether the [BaseFragment]'s contents should be animated. Defaults to `true`.
     */
    open fun shouldAnimate(): Boolean = true

    /**
     * Sends fixed request and result codes of -1; if the host is not a LauncherActivity, or there
     * is no host, the result is dropped.
     */
    private fun handleResult(result: Intent?) {
        (activity as? LauncherActivity)?.dispatchActivityResult(requestCode = -1, resultCode = -1, intent = result)
    }

    companion object Defaults
}
