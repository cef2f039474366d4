package app.payment.gateway

/**
 * The card's expiry as typed in the date field, "yy / mm".
 */
class SplitDate(val year: String, val month: String) {
    /**
     * A two-digit year and a month from 01 to 12.
     */
    fun isValid(): Boolean =
        year.length == 2 && year.all { it.isDigit() } && month.toIntOrNull() in 1..12
}
