package app.payment.model

import app.data.PurchaseData
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

/**
 * Indicates information of specific payment which is created by the payment service
 *
 * @property description about sku item
 * @property tracingKey the tracing key of ongoing transaction
 * @property remainingTime remaining time to expiration of ongoing transaction
 * @property merchantInfo merchants details
 */
class PaymentInfo : PurchaseData() {

    /**
     * Filled from the payment_methods JSON key; stays null when the key is missing, and
     * availablePaymentMethods is then null too.
     */
    @SerializedName("payment_methods")
    private var paymentMethods: Array<PaymentMethod>? = null

    /**
     * The payment methods that are currently supported, unavailable USSD methods are left out
     */
    val availablePaymentMethods
        get() = paymentMethods?.let { methods ->

            methods.filter { it.isAvailable || it.provider.lowercase(Locale.getDefault()) != "ussd" }
                .toTypedArray()
        }

    /**
     * Read from is_coupon_active and false when the key is missing.
     */
    @SerializedName("is_coupon_active")
    private var hasCopoun: Boolean = false

    /**
     * The remaining time of current purchase
     */
    @SerializedName("remaining_time")
    var remainingTime: Long = 0L
        /**
         * Setters are private, so only deserialization fills these values.
         */
        private set

    /**
     * The tracing key of ongoing transaction of specific purchase
     */
    @SerializedName("tracing_key")
    var tracingKey: String? = null
        private set

    internal var description: String = ""
        private set
    private var type: String = ""
    internal var amount: Long = 0
        private set

    /**
     * The serial of purchase which is requested
     */
    var authority = "0"
        /**
         * Starts as "0" until a caller inside the module sets the authority of the purchase.
         */
        internal set

    /**
     * The merchants information of current item
     */
    @SerializedName("merchant_info")
    var merchantInfo: MerchantInfo? = null
        private set

    /**
     * The merchants information of current item
     *
     * @property avatar merchant avatar
     * @property name merchant name
     */
    class MerchantInfo : PurchaseData() {
        /**
         * Title, url and description are read from JSON but never exposed here.
         */
        private var title: String = ""
        private var url: String = ""
        private var description: String? = null

        var avatar: String = ""
            private set
        var name: String = ""
            private set
    }

    /**
     * The payment method of a purchase
     *
     * @property icon the icon of provider
     * @property description the description of provider
     * @property authority the serial of purchase which is requested
     * @property provider the payment provider, in lower case
     * @property isAvailable the availability of corresponding provider
     * @property title the payment method title
     */
    class PaymentMethod : PurchaseData(), Serializable {
        /**
         * These lateinit fields throw when read before deserialization has set them.
         */
        lateinit var icon: String
        lateinit var description: String

        var authority: String = ""

        /**
         * Lowercased with the default locale on every read, whatever case the stored value has.
         */
        var provider: String = ""
            get() = field.lowercase(Locale.getDefault())
            private set

        /**
         * Only the exact status "available" counts as available; a missing status throws, since it
         * is lateinit.
         */
        val isAvailable: Boolean
            get() = status == "available"

        private lateinit var status: String
        lateinit var title: String
    }
}
