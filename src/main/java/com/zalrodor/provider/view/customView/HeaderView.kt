/*
 * Displays a header row built from an inflated layout that holds a title text, a back text and an
 * image. In init the title, back and icon values are read from XML attributes before the child
 * views exist, so at that point the setters only store the values. onFinishInflate then inflates
 * the layout, looks up the children and applies the stored values. After that the setters update
 * the children directly.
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
import app.ui.util.loadDrawable

class HeaderView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var txtTitle: TextView? = null

    var txtBack: TextView? = null

    var img: ImageView? = null

    /**
     * Until onFinishInflate has run, txtTitle is null, so the value is only kept in the field for
     * later.
     */
    var title: String? = null
        set(value) {
            field = value
            txtTitle?.text = value
        }
    var back: String? = null
        set(value) {
            field = value
            txtBack?.text = value
        }
    var icon: Drawable? = null
        set(value) {
            field = value
            img?.setImageDrawable(value)
        }

    init {
        val styledAttrs = context?.obtainStyledAttributes(attrs, R.styleable.HeaderView)
        title = styledAttrs?.getString(R.styleable.HeaderView_title)
        back = styledAttrs?.getString(R.styleable.HeaderView_back)
        icon = styledAttrs?.getDrawable(R.styleable.HeaderView_icon)
        styledAttrs?.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated without a parent and added at the end, so its root becomes a
        // single child of this LinearLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.view_header, null, false)
        txtTitle = view.findViewById(R.id.txt_title)
        txtBack = view.findViewById(R.id.txt_back)
        img = view.findViewById(R.id.img_header)
        title?.let { txtTitle?.setText(it) }
        back?.let { txtBack?.setText(it) }
        icon?.let { img?.loadDrawable(it, true) }
        addView(view)
    }

    /**
     * super is not called, so a listener given to the header reacts only to taps on the back text
     * and the image. Before inflation both are null and the listener is dropped.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        txtBack?.setOnClickListener(l)
        img?.setOnClickListener(l)
    }
}
