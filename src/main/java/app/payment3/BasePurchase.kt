package app.payment3

/**
 * Purchase request identified by a merchant authority.
 *
 * @constructor Create a BasePurchase with the given authority.
 *
 * @param authority The authority to use for the purchase; it must be 36 characters long.
 */
class BasePurchase(
    val authority: String,
) : PurchaseRequest() {
    /**
     * Only the length is checked, so any 36-character string is accepted.
     */
    init {
        if (authority.length != 36) {
            throw IllegalArgumentException("The authority is Invalid.")
        }
    }
}
