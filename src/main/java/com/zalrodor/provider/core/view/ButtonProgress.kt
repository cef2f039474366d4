/*
 * A horizontal layout that shows either a caption or an indeterminate spinner, with a fade between
 * them. The init block creates both children and applies the XML attributes; onFinishInflate then
 * adds them. Because of this, the children only appear when the view is inflated from a layout.
 * Setting progressVisibility fades the caption, blocks clicks while the spinner shows, and swaps
 * which child is visible when the animation ends.
 */
package com.zalrodor.provider.core.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.util.dpToPx
import app.ui.util.fadeAnimation
import v6.ButtonStyleable

class ButtonProgress(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private lateinit var progressBar: ProgressBar
    private lateinit var txtCaption: TextView

    private fun addChildViews() {
        this.addView(getProgressBar())
        this.addView(getTextView())
    }

    /**
     * The children must exist before any attribute is assigned, because the text, textColor and
     * progressColor setters write into them.
     */
    private fun applyAttributes(attrs: AttributeSet?, defStyle: Int = 0) {
        txtCaption = TextView(context, null, defStyle)
        progressBar = ProgressBar(context)
        val typedArray = context?.obtainStyledAttributes(attrs, ButtonStyleable.ATTRS)

        // Any exception is printed and skips the remaining assignments. Recycling still happens
        // after the catch.
        try {
            text = typedArray?.getString(ButtonStyleable.TEXT)
            // When the attribute is missing, the platform default button drawable is used.
            backgroundResourceId = typedArray?.getResourceId(
                ButtonStyleable.BACKGROUND,
                android.R.drawable.btn_default
            )
            textColor = typedArray?.getColor(
                ButtonStyleable.TEXT_COLOR,
                Color.WHITE
            )?.takeIf { true } ?: throw NullPointerException()
            // Both colours default to white when the attribute is missing.
            progressColor = typedArray?.getColor(ButtonStyleable.PROGRESS_COLOR, Color.WHITE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        typedArray?.recycle()
    }

    private fun getProgressBar(): ProgressBar {
        return progressBar.apply {
            // The spinner has a fixed 40dp square size.
            progressBar.layoutParams = LayoutParams(40.dpToPx(), 40.dpToPx()).apply {
                gravity = Gravity.CENTER
            }
            // The spinner stays hidden until progressVisibility is set to true.
            visibility = View.GONE
            isIndeterminate = true
        }
    }

    private fun getTextView(): TextView {
        return txtCaption.apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                this.gravity = Gravity.CENTER
                this.setMargins(0.dpToPx(), 0, 0.dpToPx(), 0)
            }
            gravity = Gravity.CENTER
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        addChildViews()
    }

    /**
     * -1 is the sentinel for "leave the background alone". Assigning null clears the background,
     * because the let is skipped and background becomes null.
     */
    var backgroundResourceId: Int? = -1
        set(value) {
            field = value
            if (value == -1) return
            background = value
                ?.let { ContextCompat.getDrawable(context, it) }

        }

    var text: String? = ""
        set(value) {
            field = value
            txtCaption.text = value
        }

    var textColor: Int? = -1
        set(value) {
            // A null colour is stored but leaves the caption's current colour unchanged.
            value?.let { txtCaption.setTextColor(value) }
            field = value
        }

    var progressColor: Int? = -1
        set(value) {
            value?.let {
                // MULTIPLY tints the spinner's drawable with the given colour.
                progressBar.indeterminateDrawable.setColorFilter(
                    value,
                    PorterDuff.Mode.MULTIPLY
                )
            }
            field = value
        }

    var progressVisibility: Boolean = false
        set(value) {
            field = value
            // Clicks are disabled for as long as the spinner is shown.
            isClickable = !value
            txtCaption.fadeAnimation(
                reverse = value,
                listener = object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {

                    }

                    // Visibilities change only here, at the end of the animation, so the caption
                    // stays visible while the fade runs. Each listener applies the value it
                    // captured.
                    override fun onAnimationEnd(animation: Animation?) {
                        if (value) {
                            txtCaption.visibility = GONE
                            progressBar.visibility = VISIBLE
                        } else {
                            txtCaption.visibility = VISIBLE
                            progressBar.visibility = GONE
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }
                }
            )
        }

    // Declared after the property defaults so the attributes are applied on top of them
    init {
        applyAttributes(attrs)
    }

    fun showProgress() {
        // Same as setting progressVisibility directly, including the fade and the click blocking.
        progressVisibility = true
    }

    fun hideProgress() {
        progressVisibility = false
    }

}
