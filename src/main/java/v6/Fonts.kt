package v6

import sdk.R

/**
 * The fonts the SDK's screens are set in.
 */
object Fonts {
    /**
     * Aliases of the SDK's R.font ids, named as the font resources.
     */
    val font_iransans_ir_light = R.font.font_iransans_ir_light
    val font_iransans_ir_bold = R.font.font_iransans_ir_bold
    val font_iransans_ir_ul = R.font.font_iransans_ir_ul
    val font_ocra_ttf = R.font.font_ocra_ttf
}
