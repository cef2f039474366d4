package u6

import sdk.R

/**
 * The checkout screen's day and night themes.
 */
object Themes {
    /**
     * Plain aliases of the SDK's R.style ids for the two themes.
     */
    val AppTheme_Light = R.style.AppTheme_Light
    val AppTheme_Dark = R.style.AppTheme_Dark
}
