/*
 * Drives a card payment screen: onCreate gets a view model and asks it to load the payment named
 * by the launching intent's data URI. When the load succeeds, it fills the form, starts the OTP
 * countdown, attaches the custom keyboard and wires the saved-card picker. PIN and CVV are typed
 * through a KeyboardSheet whose callback stores each selected key in the field's tag, and
 * submitPayment later reads those tags into the PayRequest. OTP and pay taps pass a 2-second rate
 * limit, and their outcomes arrive as LiveData observed on this activity. A paid request returns
 * RESULT_OK with the URI from the view model, a failed load returns NO_RESULT, and a failed
 * countdown status closes the screen.
 */
package com.zalrodor.provider.mpg

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import i7.MobilePaymentGatewayViewModel
import gateway.R
import app.payment.gateway.enablePanFormat
import app.payment.gateway.getPanWithoutDash
import app.payment.gateway.isEmpty
import app.payment.gateway.isValidPan
import app.payment.gateway.setOnClickableFocusChangeListener
import app.payment.gateway.setPan
import app.payment.gateway.toSplitedDate
import app.payment.listener.OnClickableFocusListener
import app.payment2.CardBankIssuer
import app.utils.ErrorMessageBuilder
import j7.PayRequest
import j7.PaymentResult
import focus.FieldFocusListener
import keyboard.KeyboardSheet
import keyboard.KeyboardSheetListener
import app.ui.sheet.CardListSheet
import app.ui.sheet.MonthYearPickerSheet
import app.ui.util.FontApplier
import app.ui.util.RateLimitedClickListener
import app.ui.util.fadeAnimation
import app.ui.util.formatAmount
import app.ui.util.loadUrl
import app.ui.util.setOnRateLimitClickListener
import app.ui.util.toTypeface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.core.view.FontStyle

/**
 * Activity that shows the mobile payment form, collects the card data through the custom
 * keyboard and sends the payment.
 *
 * The result is delivered with [setResult] as an [Intent] carrying the payment result action:
 * - on a successful payment the result code is [android.app.Activity.RESULT_OK] and the
 *   intent's data holds the URI returned by the payment request;
 * - if the payment data cannot be loaded, [NO_RESULT] is delivered without data.
 */
class MobilePaymentGatewayActivity : AppCompatActivity() {

    /**
     * NO_RESULT has the same value, 0, as the platform's Activity.RESULT_CANCELED.
     */
    companion object {

        /** Result code sent when the payment data could not be loaded. */
        const val NO_RESULT = 0
    }

    /**
     * Null until onCreate fetches it from ViewModelProvider; every later call goes through a safe
     * call, so a call made before then does nothing.
     */
    private var viewModel: MobilePaymentGatewayViewModel? = null

    /**
     * Delivers a result to the caller and finishes the activity when [finish] is true.
     * @param result the result code to propagate back to the initiating activity
     */
    private fun finishWithResult(
        result: Int,
        action: String,
        data: Uri? = null,
        finish: Boolean = false
    ) {
        // setResult only records the result; the caller receives it when the activity finishes,
        // which happens here only when finish is true. A null data leaves the intent without a
        // URI.
        setResult(result, Intent(action).setData(data))
        if (finish) finish()
    }

    /**
     *  request otp.
     */
    private fun requestOtp(view: ButtonProgress, token: String) {
        // The button's tag works as a lock. It is set to true once an OTP was sent and cleared
        // only when the auth timer reports failure, so taps made while the timer runs do nothing.
        if (view.tag != null) return
        // Both checks must pass before sending; a PAN that fails isValidPan or an empty CVV field
        // shows the fill-in toast instead.
        if (!findViewById<TextInputEditText>(R.id.edt_pan).text.toString().isValidPan() ||

            findViewById<TextInputEditText>(R.id.edt_cvv).isEmpty()
        ) {
            Toast.makeText(
                applicationContext,
                getString(R.string.zalrodor_sdk_mpg_fill),
                Toast.LENGTH_LONG
            )
                .show()
        } else {
            view.showProgress()
            // The PAN is sent without its display dashes, and the observer receives a Boolean
            // telling whether the code was sent.
            viewModel?.sendOtp(findViewById<TextInputEditText>(R.id.edt_pan).getPanWithoutDash(), token)?.observe(
                this
            ) { result ->
                view.hideProgress()
                val message = if (!result) {
                    getString(R.string.zalrodor_sdk_mpg_not_sent)
                } else {
                    getString(R.string.zalrodor_sdk_mpg_sent)
                }
                Toast.makeText(
                    applicationContext,
                    message, Toast.LENGTH_LONG
                ).show()
                if (result) {
                    view.tag = true
                    // After a successful send the auth timer starts and its status drives the
                    // button label: each success value becomes the button text, while a failure
                    // unlocks the button and shows the resend label.
                    viewModel?.startAuthTimer()
                    viewModel?.authStatusLiveData?.observe(this) {
                        if (it.isSuccess) {
                            view.text = it.getOrThrow()
                        } else {
                            view.tag = null
                            view.text = getString(R.string.zalrodor_sdk_mpg_resend)
                        }
                    }

                }
            }
        }
    }

    /**
     * rendering payment ui with data [PaymentResult].
     */
    private fun showPaymentInfo(data: PaymentResult) {
        // The form fades in and the loading spinner is hidden before the fields are filled from
        // the loaded payment.
        val layout = findViewById<LinearLayout>(R.id.root_view)
        layout.fadeAnimation()
        findViewById<TextInputEditText?>(R.id.edt_pan)?.setTypeface(FontStyle.OCRA.toTypeface(this))
        findViewById<ProgressBar>(R.id.progress_circular).visibility = View.GONE
        findViewById<TextView>(R.id.txt_merchant_name).text = data.merchant.name
        findViewById<TextView>(R.id.txt_transaction_id).text = data.transactionId
        findViewById<ImageView>(R.id.img_psp).loadUrl(data.psp.logo)
        findViewById<TextInputEditText>(R.id.edt_pan).enablePanFormat()
        // The pay button shows the amount formatted with the currency string and the payment label
        // string.
        findViewById<AppCompatButton>(R.id.btn_pay).text = data.amount.formatAmount(
            getString(R.string.zalrodor_sdk_mpg_iir),
            getString(R.string.zalrodor_sdk_mpg_payment)
        )
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<FrameLayout>(R.id.frame_close).setOnClickListener { finish() }
        // Focusing or clicking the date field opens a month-year picker. The year is cut to its
        // characters after the first two, so year "1234" with month "05" becomes "34 / 05", while
        // an empty year gives " / 05".
        findViewById<TextInputEditText>(R.id.edt_date).setOnClickableFocusChangeListener(
            OnClickableFocusListener(object : FieldFocusListener {
                override fun onFieldFocusChanged(view: View?, hasFocus: Boolean) {
                    MonthYearPickerSheet().apply {
                        setOnSelected { year, month ->
                            findViewById<TextInputEditText>(R.id.edt_date).setText(
                                "${if (year.isNotEmpty()) year.substring(2) else year} / $month"
                            )
                        }
                    }.show(supportFragmentManager, MonthYearPickerSheet::class.java.name)
                }

            })
        )
        // Taps on this button go through the shared 2-second rate limit before requestOtp runs.
        findViewById<View>(R.id.btn_otp).setOnRateLimitClickListener(2,
            object : RateLimitedClickListener {
                override fun onRateLimited(
                    view: View,
                    click: Int
                ) {
                    // The token from the loaded payment is captured by both listeners, so every
                    // OTP and pay request from this screen uses that same token.
                    requestOtp(findViewById<ButtonProgress>(R.id.btn_otp), data.token)
                }
            })
        findViewById<View>(R.id.btn_pay).setOnRateLimitClickListener(2,
            object : RateLimitedClickListener {
                override fun onRateLimited(
                    view: View,
                    click: Int
                ) {
                    submitPayment(data.token)
                }
            })

    }

    private fun submitPayment(token: String) {

        // The PAN fails when the field is empty or its text does not pass isValidPan.
        val haveError =
            findViewById<TextInputEditText>(R.id.edt_pan).isEmpty() ||
                    !findViewById<TextInputEditText>(R.id.edt_pan).text.toString().isValidPan()
        // The PIN and CVV are checked by the length of their visible text, but the values sent are
        // read from each field's tag, which the keyboard sheet fills in through onKeySelected. The
        // two must stay in step, or a request can pass validation yet carry a stale or missing
        // value; so the layout keeps neither field's text when the form is recreated.
        val haveErrorPin = findViewById<TextInputEditText>(R.id.edt_pin).text!!.length !in 5..12
        // The CVV must have 3 or 4 characters and the PIN 5 to 12, so a 4-character PIN is
        // rejected.
        val haveErrorCvv = findViewById<TextInputEditText>(R.id.edt_cvv).text!!.length !in 3..4
        // toSplitedDate may yield null; a null or invalid date blocks the request.
        val date = findViewById<TextInputEditText>(R.id.edt_date).toSplitedDate()

        // Only the first failing check is reported, in the order PAN, PIN, CVV. The date has no
        // message here, so when only the date is unusable the method returns without any toast.
        val errorMessage = when {
            haveError -> R.string.zalrodor_sdk_mpg_invalid_pan
            haveErrorPin -> R.string.zalrodor_sdk_mpg_invalid_pin
            haveErrorCvv -> R.string.zalrodor_sdk_mpg_invalid_cvv
            else -> null
        }
        if (date != null && date.isValid() && !haveErrorCvv && !haveErrorPin && !haveError) {
            // PIN and CVV values come from the tags set by the keyboard callback, not from the
            // visible text.
            val request: PayRequest = PayRequest(
                token,
                findViewById<TextInputEditText>(R.id.edt_pan).getPanWithoutDash(),
                findViewById<EditText>(R.id.edt_pin).tag.toString(),
                findViewById<EditText>(R.id.edt_cvv).tag.toString(),
                date.month,
                date.year
            )
            val layout = findViewById<LinearLayout>(R.id.root_view)
            // While the request runs the form fades out and the spinner shows; a failure reverses
            // both.
            layout.fadeAnimation(reverse = true)
            findViewById<ProgressBar>(R.id.progress_circular).visibility =
                View.VISIBLE
            // An exception restores the form and toasts its message. A non-null value finishes
            // with RESULT_OK and that value as the intent data. A success holding null changes
            // nothing and leaves the spinner visible.
            viewModel?.pay(request)?.observe(this@MobilePaymentGatewayActivity) { result ->
                result.exceptionOrNull()?.let {
                    val layout = findViewById<LinearLayout>(R.id.root_view)
                    layout.fadeAnimation(reverse = false)
                    findViewById<ProgressBar>(R.id.progress_circular).visibility =
                        View.INVISIBLE
                    showError(it)
                } ?: run {
                    result.getOrNull()?.let {
                        finishWithResult(
                            RESULT_OK,
                            "com.zalrodor.provider.mpg.payment.result",
                            result.getOrThrow(),
                            true
                        )
                    }
                }

            }
        } else if (errorMessage != null) {
            Toast.makeText(
                this,
                getString(errorMessage),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * ErrorMessageBuilder turns the throwable into the text shown in the toast.
     */
    private fun showError(error: Throwable) {
        Toast.makeText(
            this@MobilePaymentGatewayActivity,
            ErrorMessageBuilder().withThrowable(error).build(),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun setupCardPicker(cards: List<CardBankIssuer>?) {
        // With no saved cards the picker button is hidden and the PAN field gets no extra
        // listeners.
        if (cards.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.btn_cards).visibility = View.GONE
        } else {
            // Keeps the card picker from reopening right after it was shown.
            var prevent = true
            // The same action runs from both the focus and click listeners, which can both fire
            // for one tap. It opens the sheet only when the PAN field is focused, empty and
            // prevent is true, then blocks further openings for 2500 ms.
            val action: (View) -> Unit = {
                val input = findViewById<TextInputEditText>(R.id.edt_pan)
                val emptyField = it.isFocused && prevent && input.isEmpty()
                if (emptyField) {
                    CardListSheet.newInstance(cards).apply {
                        showSheet(supportFragmentManager)
                        // Choosing a card fills the PAN and date and moves focus to the CVV field.
                        // 100 ms later the input method is asked to show the soft keyboard for the
                        // PAN field; a null card skips the filling but still schedules that call.
                        setOnCardSelected {
                            it?.let {
                                findViewById<TextInputEditText>(R.id.edt_pan).setPan(
                                    it.number
                                )
                                findViewById<TextInputEditText>(R.id.edt_date).setText(
                                    "${it.year} / ${it.month}"
                                )
                                findViewById<TextInputEditText>(R.id.edt_cvv)
                                    .requestFocus()
                            }
                            input.postDelayed({
                                val inputMethodManager =
                                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                                inputMethodManager.showSoftInput(
                                    input,
                                    InputMethodManager.SHOW_IMPLICIT
                                )
                            }, 100)
                        }
                    }
                    prevent = false
                    it.postDelayed({
                        prevent = true
                    }, 2500)
                }
            }
            // Only a gain of focus triggers the action; losing focus is ignored.
            findViewById<TextInputEditText>(R.id.edt_pan).setOnFocusChangeListener { view, b ->
                if (b) action(view) else return@setOnFocusChangeListener
            }
            findViewById<TextInputEditText>(R.id.edt_pan).setOnClickListener {
                action(it)
            }
        }
    }

    /**
     * The view model timer takes milliseconds, so a timeout of 120 seconds becomes 120000.
     */
    private fun startOtpCountdown(timeoutSeconds: Int) {
        viewModel?.startOtpTimer(timeoutSeconds * 1000)
        // Each success value is the text shown in the timer label. A failure finishes the activity
        // without setting a result here.
        viewModel?.otpStatusLiveData?.observe(this) {
            if (it.isSuccess) {
                findViewById<TextView>(R.id.txt_timer).text = it.getOrThrow()
            } else {
                finish()
            }
        }
    }

    /**
     * Shared by the PIN and CVV fields, it hands the focused field to the keyboard sheet. After
     * 500 ms it scrolls down by the field's bottom plus 100 pixels and refocuses the field.
     */
    private val focusListener = object : FieldFocusListener {
        override fun onFieldFocusChanged(view: View?, hasFocus: Boolean) {
            view?.postDelayed({
                findViewById<ScrollView>(R.id.scroll_view).smoothScrollBy(
                    0,
                    view.bottom + 100
                )
                view.requestFocus()
            }, 500)
            // The cast assumes the view is an EditText. bottomSheetCallback is declared below but
            // is read only when this method runs, after all property initializers have finished.
            keyboardSheet?.setFocusedField(
                view as EditText, bottomSheetCallback
            )
            // The date and PAN fields lose focus, so only the field handed to the keyboard sheet
            // holds it.
            findViewById<TextInputEditText>(R.id.edt_date).clearFocus()
            findViewById<TextInputEditText>(R.id.edt_pan).clearFocus()
        }
    }
    private val bottomSheetCallback = object : KeyboardSheetListener {

        // Only the PIN and CVV fields record keys: each field's tag receives the key string passed
        // by the sheet, which submitPayment later sends as that field's value.
        override fun onKeySelected(view: View?, key: String) {
            when (view) {
                findViewById<TextInputEditText>(R.id.edt_pin) -> findViewById<TextInputEditText>(R.id.edt_pin).tag =
                    key

                findViewById<TextInputEditText>(R.id.edt_cvv) -> findViewById<TextInputEditText>(R.id.edt_cvv).tag =
                    key

                else -> Unit
            }
        }

        // Hiding the sheet steps focus backwards, from PIN to the date field and from CVV to PIN.
        // A half-expanded state only dismisses the sheet, and all other states are ignored.
        override fun onSheetStateChanged(view: View?, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN ->
                    when {
                        findViewById<TextInputEditText>(R.id.edt_pin).isFocused -> {
                            keyboardSheet?.dismissAllowingStateLoss()
                            findViewById<TextInputEditText>(R.id.edt_date).requestFocus()
                        }

                        findViewById<TextInputEditText>(R.id.edt_cvv).isFocused -> {
                            keyboardSheet?.dismissAllowingStateLoss()
                            findViewById<TextInputEditText>(R.id.edt_pin).requestFocus()
                        }

                        else -> keyboardSheet?.dismissAllowingStateLoss()
                    }

                BottomSheetBehavior.STATE_HALF_EXPANDED -> keyboardSheet?.dismissAllowingStateLoss()
                else -> Unit
            }
        }

    }

    /**
     * Created in setupKeyboard once the payment has loaded; until then focusListener passes over
     * it through the safe call.
     */
    private var keyboardSheet: KeyboardSheet? = null
    private fun setupKeyboard(token: String) {
        // The sheet is built with the keyboard key from the payment data, and the PIN and CVV
        // fields reach it through focusListener.
        keyboardSheet = KeyboardSheet(supportFragmentManager, token)
        findViewById<TextInputEditText>(R.id.edt_pin).setOnClickableFocusChangeListener(OnClickableFocusListener(focusListener))
        findViewById<TextInputEditText>(R.id.edt_cvv).setOnClickableFocusChangeListener(OnClickableFocusListener(focusListener))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // FLAG_SECURE keeps the card form out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.zalrodor_sdk_activity_mpg)
        FontApplier.applyFont(window.decorView, FontStyle.Light)
        viewModel = ViewModelProvider(this)[MobilePaymentGatewayViewModel::class.java]

        // The intent's data URI names the payment to load. Every setup step below needs the loaded
        // payment, so they run only inside this observer.
        viewModel?.init(intent.data)?.observe(this) { result ->
            if (result.isSuccess) {
                val payment = result.getOrThrow()
                showPaymentInfo(payment)
                startOtpCountdown(payment.timeoutSeconds)
                setupKeyboard(payment.keyboardKey)
                setupCardPicker(payment.items)
            } else {
                // On failure the caller gets NO_RESULT with the result action and no data, and the
                // activity closes.
                finishWithResult(
                    NO_RESULT,
                    "com.zalrodor.provider.mpg.payment.result",
                    finish = true
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the system soft keyboard hidden on resume, since PIN and CVV are typed on the
        // custom sheet.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onStart() {
        super.onStart()
        // The OCR-A typeface is applied on every start as well as in showPaymentInfo; the safe
        // call skips it when the view is not found.
        findViewById<TextInputEditText>(R.id.edt_pan)?.setTypeface(FontStyle.OCRA.toTypeface(this))
    }

}
