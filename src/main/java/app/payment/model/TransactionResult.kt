package app.payment.model

import app.data.PurchaseData
import com.google.gson.annotations.SerializedName

/**
 * Indicates the result of a transaction
 */
class TransactionResult : PurchaseData() {
    /**
     * The status of transaction, NOK by default
     */
    val status: String = "NOK"

    /**
     * The payment provider of transaction
     */
    private val provider: String = ""
    /**
     * These stay at their empty defaults unless the JSON supplies them.
     */
    val description: String = ""
    val date: String = ""
    var amount: Long = 0L
        private set

    /**
     * Filled from the redirect_url key and never exposed.
     */
    @SerializedName("redirect_url")
    private val redirectURL: String = ""

    /**
     * The tracing key of transaction on payment gateway
     */
    @SerializedName("ref_id")
    val transactionID: String = ""
    /**
     * Kept private, so the message is read but not shown to callers.
     */
    private val message: String = ""
}
