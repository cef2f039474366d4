/*
 * Shows a payment's summary: bindViews looks up the widgets in the subclass layout, then
 * bindArguments fills them from the fragment arguments (authority, merchant, description, amount
 * and logo). updateDiscount and showAuthority can redraw the amount and authority later, but only
 * after bindViews has set the lateinit views.
 */
package app.fragment

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.zalrodor.provider.core.view.FontStyle
import com.zalrodor.provider.view.customView.LogoView
import sdk.R
import app.ui.util.copyToClipboard
import app.ui.util.formatAmount
import app.ui.util.setFont
import app.ui.util.setVisible

class PaymentDetailsFragment : BaseFragment() {
    private lateinit var logoView: LogoView
    private lateinit var authorityView: TextView
    private lateinit var merchantNameView: TextView
    private lateinit var descriptionView: TextView
    lateinit var nameView: TextView
    private lateinit var amountView: TextView
    private lateinit var discountView: TextView
    private fun bindArguments() {
        arguments?.getString("EXTRA_AUTHORITY").run { showAuthority(this) }
        arguments?.getString("EXTRA_MERCHANT_NAME").run { merchantNameView.text = this }
        arguments?.getString("EXTRA_DESCRIPTION").run { descriptionView.text = this }
        // Bundle.getLong yields 0 for a missing key, so the amount is null only when there are no
        // arguments.
        arguments?.getLong("EXTRA_AMOUNT").apply {
            amountView.text = this?.formatAmount(getString(R.string.zp_sdk_toman))

        }
        logoView.loadLogo("https:" + arguments?.getString("EXTRA_MERCHANT_AVATAR"))
        authorityView.setFont(FontStyle.Bold)
        nameView.setFont(FontStyle.Bold)
    }
    override fun layoutRes(container: ViewGroup?): Int = R.layout.fragment_payment_details
    override fun bindViews(view: View) {
        authorityView = view.findViewById(R.id.txt_authority)
        nameView = view.findViewById(R.id.txt_name)
        descriptionView = view.findViewById(R.id.txt_description)
        merchantNameView = view.findViewById(R.id.txt_name_of_merchant)
        logoView = view.findViewById(R.id.img_merchant)
        amountView = view.findViewById(R.id.txt_amount)
        val rightHolder: View = view.findViewById(R.id.holder_of_right)
        discountView = view.findViewById(R.id.txt_discount)
        bindArguments()
    }

    @SuppressLint("SetTextI18n")
    fun updateDiscount(discountedAmount: Long?) {
        val originalAmount = arguments?.getLong("EXTRA_AMOUNT")
        val currencyUnit = getString(R.string.zp_sdk_toman)

        // The amount shown is the original minus the argument: an original of 50000 with 10000
        // gives 40000, and discountView shows 50000 struck through. A null argument hides
        // discountView and shows the original amount.
        discountedAmount?.let { discounted ->
            val discountValue = originalAmount?.minus(discounted)
            discountView.text = originalAmount?.formatAmount()
            discountView.paintFlags = discountView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            discountView.setVisible(true)
            amountView.text = (discountValue)?.formatAmount(currencyUnit)
        } ?: run {
            discountView.setVisible(false)
            amountView.text = arguments?.getLong("EXTRA_AMOUNT")?.formatAmount(currencyUnit)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showAuthority(authority: String?) {
        if (authority != null) {
            // Removes every A and parses the rest as an Int, which drops leading zeros, so
            // A00012345 becomes #12345; text that is not a valid Int throws NumberFormatException.
            authorityView.text = String.format("#%s", authority.replace("A", "").toInt().toString())
            authorityView.setOnClickListener {
                // Copies the number without the # prefix.
                val text = authorityView.text.toString().replace("#", "")
                text.copyToClipboard(it.context)
                Toast.makeText(it.context, getText(R.string.authority_copied), Toast.LENGTH_SHORT).show()
            }
        } else {
            // With no authority, the SKU id argument is shown instead and no copy listener is set.
            authorityView.text = arguments?.getString("EXTRA_SKU_ID")
        }
    }

    companion object
}
