/*
 * Shows a transaction's outcome. newInstance packs a TransactionResult into the arguments, and
 * bindViews starts from the failure text, colour and icon, switching to the success set when the
 * stored flag is true. It then shows the transaction id and a close button that finishes the host
 * activity.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.payment.model.TransactionResult
import com.zalrodor.provider.core.view.ButtonProgress
import sdk.R
import app.ui.util.fadeAnimation
import app.ui.util.resolveColor

class ResultFragment : BaseFragment() {
    override fun layoutRes(container: ViewGroup?): Int = R.layout.fragment_result

    override fun bindViews(view: View) {
        var description = getString(R.string.zp_sdk_status_false)
        var colorId = requireContext().resolveColor(R.color.status_false)
        val receipt = arguments?.getString("EXTRA_TRANSACTION_RECEIPT")
        var icon = R.drawable.ic_status_false
        // A missing flag or absent arguments do not compare equal to true, so the failure set
        // stays.
        if (arguments?.getBoolean("EXTRA_IS_OK_RESULT") == true) {
            description = getString(R.string.zp_sdk_status_true)
            colorId = requireContext().resolveColor(R.color.status_true)
            icon = R.drawable.ic_status_true
        }
        // requireView returns the outer frame, which exists because bindViews runs after
        // onCreateView; findViewById searches its descendants, including the inner layout.
        val descriptionTextView = requireView().findViewById<AppCompatTextView>(R.id.txt_status)
        descriptionTextView.text = description
        descriptionTextView.setTextColor(colorId)

        requireView().findViewById<AppCompatImageView>(R.id.img_status).apply {
            setImageResource(icon)
            fadeAnimation(duration = 2000)
        }

        requireView().findViewById<AppCompatTextView>(R.id.txt_transaction).text =
            getString(R.string.transaction_number) + " " + receipt

        requireView().findViewById<ButtonProgress>(R.id.btn_close).apply {
            setOnClickListener {
                // Closes the whole activity, not only this fragment.
                activity?.finish()
            }
        }
    }

    companion object Factory {
        fun newInstance(receipt: TransactionResult): ResultFragment = ResultFragment().apply {
            arguments = Bundle().apply {
                putBoolean(
                    "EXTRA_IS_OK_RESULT",
                    receipt.status == "OK"
                )
                putString(
                    "EXTRA_NAME_RECEIPT",
                    receipt.description
                )
                putLong(
                    "EXTRA_AMOUNT_RECEIPT",
                    receipt.amount
                )
                putString(
                    "EXTRA_TRANSACTION_RECEIPT",
                    receipt.transactionID
                )

                putString(
                    "EXTRA_DATE_RECEIPT",
                    receipt.date
                )
            }
        }
    }
}
