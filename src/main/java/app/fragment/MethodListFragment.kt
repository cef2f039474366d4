/*
 * Shows the available methods of a PaymentInfo in a vertical list. bindViews deserializes the
 * PaymentInfo carried as a string argument, and tapping a row sends an ACTION_PAYMENT_INVOKE
 * intent with the chosen method through ResultDispatcher to this fragment's resultChannel.
 */
package app.fragment

import adapter.OnItemClickListener
import adapter.PaymentMethodAdapter
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.payment.model.PaymentInfo
import sdk.R
import app.serialization.BundleUtils

/**
 * A Fragment subclass that displays a list of available payment methods.
 */
class MethodListFragment : BaseFragment() {

    private fun setupPaymentMethods(paymentInfo: PaymentInfo?) {

        // The view is already set here because bindViews runs from onViewCreated; a missing
        // arguments string or method list leaves the adapter null and the list empty.
        val recyclerView = view?.findViewById(R.id.recycler_payment_methods) as RecyclerView?
        val paymentAdapter = paymentInfo?.availablePaymentMethods?.let {
            PaymentMethodAdapter(it)
        }
        paymentAdapter?.setOnItemClickListener(object :
            OnItemClickListener<PaymentInfo.PaymentMethod> {
            override fun onItemClick(item: PaymentInfo.PaymentMethod, view: View, position: Int) {
                // BaseFragment forwards this intent, tagged with the sender's class name, to the
                // host activity.
                ResultDispatcher.sendResult(
                    this@MethodListFragment,
                    Intent().apply {
                        action = "ACTION_PAYMENT_INVOKE"
                        putExtra("EXTRA_PAYMENT_METHOD", item)
                    }
                )
            }
        })

        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = paymentAdapter
    }

    override fun layoutRes(container: ViewGroup?): Int = R.layout.fragment_payment_methods
    override fun bindViews(view: View) {
        setupPaymentMethods(
            arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.let {
                BundleUtils.deserialize(
                    it,
                    PaymentInfo::class.java
                )
            }
        )
    }

    companion object Defaults
}
