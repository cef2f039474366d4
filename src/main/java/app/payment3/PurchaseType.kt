package app.payment3

import com.google.gson.annotations.SerializedName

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
    @SerializedName("MerchantID")
    private var merchantID: String? = null

    @SerializedName("Amount")
    private var amount: Long = 0

    @SerializedName("Description")
    private var description: String? = null

    @SerializedName("CallbackURL")
    private var callbackURL: String? = null

    @SerializedName("Mobile")
    private var mobile: String? = null

    @SerializedName("Email")
    private var email: String? = null
}
