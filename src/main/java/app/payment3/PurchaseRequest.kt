package app.payment3

import com.google.gson.Gson
import java.io.Serializable

/**
 * A purchase the checkout sheet can start: an authority, a new payment request or a SKU.
 */
abstract class PurchaseRequest : Serializable {
    /**
     * The method the sheet opens with; ALL lets the user choose.
     */
    var paymentMethod: PaymentMethod = PaymentMethod.ALL

    /**
     * Gson writes the fields of the runtime subclass, paymentMethod included.
     */
    fun toJson(): String = Gson().toJson(this)

    /**
     * Builds the request for a token the merchant's server already holds, that is a [BasePurchase].
     */
    class Builder {
        private var token: String = ""
        private var paymentMethod: PaymentMethod = PaymentMethod.ALL

        fun token(token: String) = apply { this.token = token }

        fun paymentMethod(method: PaymentMethod) = apply { paymentMethod = method }

        // Always yields a BasePurchase; the chosen method is set after construction, replacing its
        // ALL default.
        fun build(): PurchaseRequest = BasePurchase(token).also { it.paymentMethod = paymentMethod }
    }

    companion object {
        @JvmStatic
        fun create() = Builder()
    }
}
