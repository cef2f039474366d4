/*
 * Shows the app's launcher icon next to a logo loaded from a URL, inside a layout inflated in
 * onFinishInflate. loadLogo has to run after inflation; before that both image views are null and
 * the safe calls skip loading.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import provider.R
import app.ui.util.loadDrawable
import app.ui.util.loadUrl

class LogoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var launcherIcon: ImageView? = null
    private var logo: ImageView? = null
    fun loadLogo(url: String) {
        val manager = context.packageManager
        // The icon comes from the PackageManager for this app's own package name, so no image
        // resource is needed for it.
        val launcher = manager.getApplicationIcon(context.packageName)
        logo?.loadUrl(url, true)
        launcherIcon?.loadDrawable(launcher, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val inflate = inflate(context, R.layout.view_logo, null)
        launcherIcon = inflate.findViewById(R.id.img_launcher)
        logo = inflate.findViewById(R.id.img_logo)
        addView(inflate)
    }
}
