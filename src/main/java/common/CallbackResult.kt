package common

import app.payment.model.TransactionResult
import task.PaymentResponse

/**
 * The outcome of a checkout as the merchant's callback receives it; only status "OK" is a success.
 */
class CallbackResult private constructor(result: TransactionResult?) :
    PaymentResponse<TransactionResult>(result, result?.status == "OK") {

    companion object {
        /**
         * A null result is allowed and counts as a failure, since its status is then not "OK".
         */
        fun create(result: TransactionResult?) = CallbackResult(result)
    }
}
