/*
 * A bottom sheet built in code: an EditText for the code and a button that sends it to
 * CouponBottomSheetViewModel for validation against the SKU argument. Each observed result goes to
 * the listener, then the sheet is dismissed.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.coupon.CouponResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import sdk.R
import viewModel.CouponBottomSheetViewModel

/**
 * The sheet where a coupon code for the SKU in "EXTRA_SKU_ID" is typed and checked; the listener
 * gets the accepted coupon, or null when the gateway refused it.
 */
class CouponDialogFragment : BottomSheetDialogFragment() {
    /**
     * Lives only in this instance and is not saved with the fragment, so a recreated sheet has no
     * listener until it is set again.
     */
    private var onCouponSelected: ((CouponResult?) -> Unit)? = null

    fun setOnCouponSelectedListener(listener: (CouponResult?) -> Unit) {
        onCouponSelected = listener
    }

    fun show(manager: FragmentManager) = show(manager, CouponDialogFragment::class.java.name)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val code = EditText(requireContext()).apply { setHint(R.string.zp_sdk_coupon) }
        val check = Button(requireContext()).apply { setText(R.string.zp_sdk_continue) }
        check.setOnClickListener {
            // The view model is scoped to this fragment. With no "EXTRA_SKU_ID" argument, an empty
            // SKU is sent.
            ViewModelProvider(this)[CouponBottomSheetViewModel::class.java]
                .validate(arguments?.getString("EXTRA_SKU_ID") ?: "", code.text.toString())
                .observe(viewLifecycleOwner) { result ->
                    onCouponSelected?.invoke(result.getOrNull())
                    // Allowing state loss lets the sheet close even when the result arrives after
                    // the fragment's state was saved.
                    dismissAllowingStateLoss()
                }
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(code)
            addView(check)
        }
    }
}
