/*
 * Maps each field status to its display caption; any other status yields empty text.
 */
package app.payment.model

internal fun SkuItem.FieldStatus.caption() = when (this) {
    SkuItem.FieldStatus.optional -> "اختیاری"
    SkuItem.FieldStatus.required -> "اجباری"
    else -> ""
}
