/*
 * Displays an input row made of a caption, an icon, an optional arrow and a description text, all
 * taken from an inflated layout. Caption, icon and arrow visibility are read from XML attributes
 * in init, while the child views are still null, so the values are stored and applied in
 * onFinishInflate. After inflation the caption and icon setters, and setArrowVisible, update the
 * views directly.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import provider.R
import app.ui.util.setVisible

class InputHolderView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var txtCaption: TextView? = null
    var txtDescription: TextView? = null
    var imgIcon: ImageView? = null
    var imgArrow: ImageView? = null

    var caption: String? = null
        set(value) {
            field = value
            txtCaption?.text = value
        }
    var icon: Drawable? = null
        set(value) {
            field = value
            imgIcon?.setImageDrawable(value)
        }
    /**
     * Defaults to true, matching the attribute default, so the arrow shows unless the XML turns it
     * off.
     */
    private var arrowVisible: Boolean? = true

    init {
        val style = context?.obtainStyledAttributes(attrs, R.styleable.InputHolderView)
        this.caption = style?.getString(R.styleable.InputHolderView_caption)
        this.icon = style?.getDrawable(R.styleable.InputHolderView_icon)
        // imgArrow is still null here, so this call only records the flag, which onFinishInflate
        // applies later.
        setArrowVisible(style?.getBoolean(R.styleable.InputHolderView_arrowVisible, true))
        style?.recycle()
    }

    fun setArrowVisible(visible: Boolean?) {
        arrowVisible = visible
        imgArrow?.setVisible(visible!!)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_input_holder, null, false)
        txtCaption = inflate.findViewById(R.id.txt_caption)
        imgIcon = inflate.findViewById(R.id.img_icon)
        imgArrow = inflate.findViewById(R.id.img_arrow)
        // txtDescription has no stored value or attribute behind it; callers set its text through
        // the field after inflation.
        txtDescription = inflate.findViewById(R.id.txt_description)

        caption?.let { txtCaption?.text = it  }
        icon?.let { imgIcon?.setImageDrawable(it) }
        arrowVisible?.let { imgArrow?.setVisible(it) }
        addView(inflate)
    }
}
