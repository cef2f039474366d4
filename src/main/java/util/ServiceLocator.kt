package util

import common.CallbackResult
import service.ServiceListener
import service.ServiceStatus

/**
 * Holds what the client registered for the running checkout, for the SDK's screens to reach.
 */
object ServiceLocator {
    /**
     * Process-wide and single-slot: registering for a new checkout replaces what the previous one
     * set.
     */
    var serviceController: ServiceController? = null
    var paymentCallback: PaymentResultListener? = null
}

/**
 * Passes the service's state changes on to the merchant's listener.
 */
class ServiceController(private val listener: ServiceListener?) {
    /**
     * With a null listener, both dispatch methods do nothing.
     */
    fun dispatchServiceEvent(status: ServiceStatus) {
        listener?.setupFinished(status)
    }

    fun dispatchServiceClosed() {
        listener?.serviceDisconnected()
    }
}

fun interface PaymentResultListener {
    fun onPaymentResult(result: CallbackResult)
}
