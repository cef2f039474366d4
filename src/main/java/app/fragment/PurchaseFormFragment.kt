package app.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import app.R
import app.coupon.CouponResult
import app.dialog.CouponDialogFragment
import app.payment.model.SkuItem
import app.payment.model.caption
import app.payment3.BasePurchase
import app.serialization.BundleUtils
import app.utils.ErrorMessageBuilder
import app.ui.util.setVisible
import com.zalrodor.provider.core.view.ButtonProgress
import viewModel.PurchaseViewModel

/**
 * Purchase Form Fragment
 * This fragment facilitates the purchase form process providing the user
 * with required fields and allowing them to select coupons for discounts.
 */
class PurchaseFormFragment : BaseFragment() {

    /**
     * Stays null when the "EXTRA_SERIALIZED_OBJECT" argument is missing. Then no fields get bound,
     * and submit sends skuId "0".
     */
    private var purchaseItem: SkuItem? = null
    private var viewModel: PurchaseViewModel? = null
    private var selectedCoupon: CouponResult? = null // currently selected coupon

    /**
     * Initializes the fragment view model
     * This is called to set up any necessary
     * view models for the fragment's functionality.
     * @param view The root view of the fragment.
     */
    override fun bindViews(view: View) {
        // get the serialized SKU Item from the arguments
        purchaseItem =
            arguments?.getString("EXTRA_SERIALIZED_OBJECT")
                ?.let { serialized ->
                    BundleUtils.deserialize(serialized, SkuItem::class.java)
                }

        // initialize the PurchaseViewModel
        val factory = ViewModelProvider(this)
        viewModel = factory.get(PurchaseViewModel::class.java)
    }

    /**
     * View created method to initialize UI elements
     * @param view The root view of the fragment used to access child views
     * @param savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without requiredFields no tag is set on any field, so isRequiredFieldEmpty is false for
        // all four and the form submits unchecked.
        purchaseItem?.requiredFields?.let { fields ->
            // set up the required fields in the form based on the fetched required fields
            bindField(requireView().findViewById(R.id.edt_name), fields.name)
            bindField(requireView().findViewById(R.id.edt_mobile), fields.mobile)
            bindField(requireView().findViewById(R.id.edt_email), fields.email)
            bindField(requireView().findViewById(R.id.edt_description), fields.description)
        }

        // set click listener to the purchase button to initiate the purchase process
        requireView().findViewById<ButtonProgress>(R.id.continueButton)
            .setOnClickListener {
                submitPurchase()
            }

        // set click listener for the coupon layout to show the coupon dialog
        requireView().findViewById<LinearLayout>(R.id.coupon_layout).setOnClickListener {
            showCouponDialog()
        }
    }

    /**
     * Hide the keyboard when necessary by requesting the input method manager
     * If focusedView is not null, the keyboard will be hidden
     */
    private fun hideKeyboard() {
        // Uses the fragment's root view for the window token and does nothing once the view is
        // destroyed.
        val focusedView = view ?: return

        // The safe cast leaves imm null when the fragment has no activity, so hiding becomes a
        // no-op.
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(focusedView.windowToken, 0)
    }

    /**
     * Return the layout id
     */
    override fun layoutRes(container: ViewGroup?): Int {
        return R.layout.fragment_purchase_form
    }

    /**
     * Checks if the EditText that has no text and its tag is marked as `SkuItem.FieldStatus.required`
     *
     * Then checks the text inside the EditText
     *
     * returns `true` if editText has a `required` tag and text is empty
     */
    private fun isRequiredFieldEmpty(editText: EditText): Boolean {
        // Only bindField sets the tag, and only for fields that are not hidden. Untagged fields
        // never count as required, even when empty.
        return editText.tag == SkuItem.FieldStatus.required && editText.text.isEmpty()
    }

    private fun bindField(editText: AppCompatEditText, fieldSpec: SkuItem.Field?) {
        if (fieldSpec == null)
            return;

        // Returns before the tag is set, so a hidden field is never checked as required.
        if (fieldSpec.status == SkuItem.FieldStatus.hidden) {
            editText.setVisible(false)
            return;
        }

        // set property to the editText
        editText.tag = fieldSpec.status

        // add the field status to the placeholder
        var status = fieldSpec.status?.caption()
        // The hint is the placeholder followed by the status caption in parentheses, e.g.
        // placeholder "Name" gives "Name (<caption>)".
        editText.hint = "${fieldSpec.placeholder} ($status)"
    }

    /**
     * Submits the purchase form details to the ViewModel
     * Sends the retrieved authority to the caller
     */
    private fun submitPurchase() {
        // Fields are checked in the order name, mobile, email, description. Only the first empty
        // required one is reported, then submission stops.
        val nameEditText = requireView().findViewById<AppCompatEditText>(R.id.edt_name)
        if (isRequiredFieldEmpty(nameEditText)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.name_required),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val phoneEditText = requireView().findViewById<AppCompatEditText>(R.id.edt_mobile)
        if (isRequiredFieldEmpty(phoneEditText)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.mobile_required),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val mailEditText = requireView().findViewById<AppCompatEditText>(R.id.edt_email)
        if (isRequiredFieldEmpty(mailEditText)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.email_required),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val descriptionEditText = requireView().findViewById<AppCompatEditText>(R.id.edt_description)
        if (isRequiredFieldEmpty(descriptionEditText)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.description_required),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The spinner is shown only after every check passes. It is hidden again only on the error
        // path.
        showLoading(true) // show the spinner
        hideKeyboard() // also hide the keyboard if it was already opened

        // call the viewModel to retrieve payment authority
        viewModel
            ?.fetchAuthority(
                // send 0 as sku if null
                skuId = purchaseItem?.skuId ?: "0",
                name = nameEditText.text.toString(),
                mobile = phoneEditText.text.toString(),
                email = mailEditText.text.toString(),
                description = descriptionEditText.text.toString(),
                couponCode = selectedCoupon?.couponCode,
            )
            ?.observe(
                viewLifecycleOwner
            ) { result: Result<String> ->
                val exception: Throwable? = result.exceptionOrNull()
                // A null exception means the Result is a success, so getOrThrow below cannot
                // throw.
                if (null == exception) {
                    // get the authority from the result
                    val authority = result.getOrThrow()

                    // send the result to the caller
                    val intent = Intent("ACTION_SKU_AUTHORITY_RETRIEVED")
                    intent.putExtra("EXTRA_PURCHASE_REQUEST", BasePurchase(authority))
                    // The spinner is left running on success because the result has been handed to
                    // the caller.
                    ResultDispatcher.sendResult(this, intent)

                    // everything is good
                    return@observe
                }

                // show the error message
                Toast.makeText(
                    context,
                    ErrorMessageBuilder()
                        .withThrowable(exception)
                        .build(),
                    Toast.LENGTH_LONG
                ).show()

                // hide the spinner, something went wrong
                showLoading(false)
            }
    }

    /**
     * Shows a dialog for selecting coupons
     * Passes the SKU ID and receives the selected coupon
     * Updates the payment header with the selected coupon's amount
     */
    private fun showCouponDialog() {
        // prepare the dialog arguments, we just want to send skuId so the couponsDialog can get the coupons for us.
        val args = Bundle()
        // skuId may be null here when purchaseItem is missing. The dialog then receives a null
        // "EXTRA_SKU_ID".
        args.putString("EXTRA_SKU_ID", purchaseItem?.skuId)

        CouponDialogFragment()
            .also { dialog ->
                // setup the dialog arguments
                dialog.arguments = args

                // setup the coupons onCouponSelected callback
                dialog.setOnCouponSelectedListener { coupon ->
                    // find the PaymentHeaderFragment by its tag
                    val paymentHeaderFragment =
                        fragmentManager?.findFragmentByTag("PaymentHeaderFragment") as PaymentDetailsFragment?

                    // update the PaymentHeaderFragment with the selected coupon's discount
                    paymentHeaderFragment?.updateDiscount(coupon?.discount)
                    // The coupon is stored after the header update and sent as couponCode on the
                    // next submit. A null coupon clears both the discount amount and the code.
                    selectedCoupon = coupon

                    requireView().findViewById<LinearLayout>(R.id.coupon_layout).setVisible(true)
                }
            }
            .show(childFragmentManager)
    }

    companion object {}
}
