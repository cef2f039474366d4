/*
 * Declares an internal holder that takes a View and implements ViewBinder.
 */
package app.ui.holder

import android.view.View

internal class ViewHolder(view: View) : ViewBinder
