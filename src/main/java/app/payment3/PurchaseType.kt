package app.payment3

import json.JsonKey

/**
 * Request to purchase a product or a service.
 *
 * Each field is serialized under the JSON key given in its annotation.
 */
class PurchaseType : PurchaseRequest() {
    /**
     * The annotation fixes the JSON key, so renaming a property leaves the serialized name
     * unchanged.
     */
    @JsonKey("MerchantID")
    private var merchantID: String? = null

    @JsonKey("Amount")
    private var amount: Long = 0

    @JsonKey("Description")
    private var description: String? = null

    @JsonKey("CallbackURL")
    private var callbackURL: String? = null

    @JsonKey("Mobile")
    private var mobile: String? = null

    @JsonKey("Email")
    private var email: String? = null
}
