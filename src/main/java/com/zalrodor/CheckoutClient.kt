package com.zalrodor

import android.app.Activity
import android.os.Bundle
import app.payment.model.TransactionResult
import app.payment3.PurchaseRequest
import service.ServiceListener
import task.PaymentCallback
import util.PaymentResultListener
import util.ServiceController
import util.ServiceLocator

/**
 * The payment client a merchant's screen checks out with: newBuilder(activity).e()
 * .setListener(listener).build() builds it, and startCheckout(request, callback) opens the
 * checkout sheet for the request.
 */
class CheckoutClient private constructor(
    private val activity: Activity,
    private val listener: ServiceListener?
) {

    /**
     * The listener hears the service start and close; the callback gets the verified transaction.
     */
    fun startCheckout(request: PurchaseRequest, callback: PaymentCallback<TransactionResult>) {
        // Both are held statically in ServiceLocator, so a later checkout replaces the listener
        // and callback of an earlier one.
        ServiceLocator.serviceController = ServiceController(listener)
        ServiceLocator.paymentCallback = PaymentResultListener { callback.onResult(it) }
        // The request travels as a Serializable extra, so PurchaseRequest and its subclasses must
        // stay Serializable.
        LauncherActivity.startWithExtras(
            activity,
            Bundle().apply { putSerializable("EXTRA_PURCHASE_REQUEST", request) }
        )
    }

    class Builder internal constructor(private val activity: Activity) {
        private var listener: ServiceListener? = null

        /**
         * A step of the merchant's chain that sets nothing the SDK reads; the builder stays as is.
         */
        fun e() = this

        /**
         * Optional; without it the controller gets a null listener.
         */
        fun setListener(listener: ServiceListener) = apply { this.listener = listener }

        fun build() = CheckoutClient(activity, listener)
    }

    companion object {
        @JvmStatic
        fun newBuilder(activity: Activity) = Builder(activity)
    }
}
