/*
 * Pairs each style with a font resource ID from Fonts, exposed as fontRes.
 */
package com.zalrodor.provider.core.view

import v6.Fonts

enum class FontStyle(val fontRes: Int) {
    Light(Fonts.font_iransans_ir_light),
    Bold(Fonts.font_iransans_ir_bold),
    UltraLight(Fonts.font_iransans_ir_ul),
    OCRA(Fonts.font_ocra_ttf)
}
