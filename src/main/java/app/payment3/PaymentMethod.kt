/*
 * Lists the payment method choices; nameLowercase uses Locale.ROOT, so its result ignores the
 * device locale.
 */
package app.payment3

import java.util.Locale

enum class PaymentMethod {
    ALL,
    SHETAB,
    WALLET
    ;

    val nameLowercase: String
        get() = name.lowercase(Locale.ROOT)
}
