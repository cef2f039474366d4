package app.payment.model

import app.data.PurchaseData
import com.google.gson.annotations.SerializedName

/**
 * Indicates payment session information
 *
 * @property authority The serial of purchase which is requested
 * @property params Info such as `otp`, `params`, `token`
 * @property endpoint The url to open for the payment process
 *
 */
class PaymentSession : PurchaseData() {

    /**
     * Null until the session response provides an authority.
     */
    var authority: String? = null
    class OtpParams : PurchaseData() {

        /**
         * Filled from the otp key and exposed only through the read-only otp property.
         */
        @SerializedName("otp")
        private var otpValue: String? = null

        /**
         * The One time password for open payment gateway
         */
        val otp: String?
            get() = otpValue

        /**
         * The optional parameters for some payment gateways
         */
        var params: String? = null
            private set

        /**
         * The token key
         */
        var token: String? = null
            private set
    }

    /**
     * Null when the response has no params object; the setter is private.
     */
    var params: OtpParams? = null
        private set

    /**
     * The url to open for the payment process
     */
    lateinit var endpoint: String
}
