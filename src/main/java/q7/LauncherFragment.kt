/*
 * Builds a vertical layout in code, with a header container above a content container, and fills
 * both from LiveData observed on the view's lifecycle. After the observers are attached, the
 * request from the arguments is checked out. Its extras pick either the SKU purchase form or the
 * method list, and a preselected provider goes straight to selectPaymentMethod. Choosing Shetab
 * fetches a session and opens the card form, any failed step shows an empty result, and closing
 * the sheet finishes its activity.
 */
package q7

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.fragment.MethodListFragment
import app.fragment.PaymentDetailsFragment
import app.fragment.PurchaseFormFragment
import app.fragment.ResultFragment
import app.payment.model.PaymentInfo
import app.payment.model.TransactionResult
import app.payment3.PaymentMethod
import app.payment3.PurchaseRequest
import app.payment3.SkuPurchaseRequest
import app.serialization.BundleUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import viewModel.MasterBottomSheetViewModel
import viewModel.ShetabPaymentViewModel

/**
 * The checkout sheet LauncherActivity shows for the request in "EXTRA_PURCHASE_REQUEST": the
 * header above the methods or the SKU form, then the result, all over MasterBottomSheetViewModel.
 */
class LauncherFragment : BottomSheetDialogFragment() {
    /**
     * lazy defers the lookup until onViewCreated first reads it, when the fragment is attached.
     */
    private val viewModel by lazy { ViewModelProvider(this)[MasterBottomSheetViewModel::class.java] }
    /**
     * Made once per instance; replace in showFragment needs these ids to be in the view that
     * onCreateView builds.
     */
    private val headerId = View.generateViewId()
    private val contentId = View.generateViewId()

    fun show(manager: FragmentManager) = show(manager, LauncherFragment::class.java.name)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        addView(FrameLayout(context).apply { id = headerId })
        addView(FrameLayout(context).apply { id = contentId })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each header bundle replaces the previous header fragment.
        viewModel.getBundleLiveData().observe(viewLifecycleOwner) { header ->
            // PurchaseFormFragment finds the header by this tag to show a coupon's discount.
            showFragment(headerId, PaymentDetailsFragment().apply { arguments = header }, "PaymentHeaderFragment")
        }
        viewModel.getMethodLiveData().observe(viewLifecycleOwner, ::pay)
        viewModel.getResultLiveData().observe(viewLifecycleOwner) { showResult(it.getOrNull()) }
        // Dismissing also finishes the activity, through onDismiss.
        viewModel.getDoneLiveData().observe(viewLifecycleOwner) { dismissAllowingStateLoss() }

        // If the request is missing or is not a PurchaseRequest, the sheet dismisses itself and so
        // finishes the activity.
        val request = arguments?.getSerializable("EXTRA_PURCHASE_REQUEST") as? PurchaseRequest
            ?: return dismissAllowingStateLoss()
        viewModel.checkoutPurchase(request).observe(viewLifecycleOwner) { result ->
            val extras = result.getOrNull() ?: return@observe showResult(null)
            // The type is matched against the simple class name. A SKU request gets the form, and
            // never the method list or a default method.
            if (extras.getString("type") == SkuPurchaseRequest::class.java.simpleName) {
                showFragment(contentId, PurchaseFormFragment().apply { arguments = extras })
                return@observe
            }
            showFragment(contentId, MethodListFragment().apply { arguments = extras })
            // A request made for one method opens it at once.
            val method = extras.getString("EXTRA_DEFAULT_PAYMENT_METHOD")
            // If any link in the chain is null or no method's provider matches, nothing is
            // selected and the user picks from the list. With several matches, the first one wins.
            extras.getString("EXTRA_SERIALIZED_OBJECT")
                ?.let { BundleUtils.deserialize(it, PaymentInfo::class.java) }
                ?.availablePaymentMethods
                ?.firstOrNull { it.provider == method }
                ?.let(viewModel::selectPaymentMethod)
        }
    }

    /**
     * Shetab is paid on the card form; the other methods are settled on the gateway's side, and
     * the web client brings their result.
     */
    private fun pay(method: PaymentInfo.PaymentMethod) {
        if (method.provider != PaymentMethod.SHETAB.nameLowercase) return
        // Each Shetab selection starts a new pay call with the method's authority and adds a new
        // observer.
        ViewModelProvider(this)[ShetabPaymentViewModel::class.java].pay(method.authority)
            .observe(viewLifecycleOwner) { result ->
                val session = result.getOrNull() ?: return@observe showResult(null)
                // Each value is percent-encoded and appended after any query the endpoint already
                // has; setPackage below keeps the view intent inside this app.
                val uri = Uri.parse(session.endpoint).buildUpon()
                    .appendQueryParameter("token", session.params?.token)
                    .appendQueryParameter("params", session.params?.params)
                    .appendQueryParameter("otp", session.params?.otp)
                    .appendQueryParameter("authority", session.authority)
                    .build()
                // The card form answers the session's endpoint; it is started from the activity,
                // whose onActivityResult hands the result to this sheet.
                @Suppress("DEPRECATION")
                requireActivity().startActivityForResult(
                    Intent(Intent.ACTION_VIEW, uri).setPackage(requireContext().packageName),
                    REQUEST_CARD_FORM
                )
            }
    }

    private fun showResult(result: TransactionResult?) {
        // A null result, from any failed step, is shown as a default TransactionResult.
        showFragment(contentId, ResultFragment.newInstance(result ?: TransactionResult()))
    }

    private fun showFragment(containerId: Int, fragment: Fragment, tag: String? = null) {
        // replace drops whatever fragment held the container. commitAllowingStateLoss lets
        // LiveData callbacks commit even after the state is saved, at the cost of the change being
        // lost on restore.
        childFragmentManager.beginTransaction().replace(containerId, fragment, tag)
            .commitAllowingStateLoss()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any request code are passed on, not only REQUEST_CARD_FORM.
        viewModel.onActivityResult(requestCode, resultCode, data, null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // activity is null once the fragment is detached, and then nothing is finished.
        activity?.finish()
    }

    companion object {
        /**
         * Request code of the card form started in pay.
         */
        private const val REQUEST_CARD_FORM = 1
    }
}
