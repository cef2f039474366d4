/*
 * Drives a payment bottom sheet. checkoutPurchase asks the authority repository for either a
 * payment session or SKU details, then publishes display extras and a serialized purchase bundle.
 * For session purchases it also opens a web payment client and starts a timeout timer. Results
 * come back through two routes: the web client's listener, which parses a transaction result, or
 * onActivityResult, which dispatches on the intent action. Both routes end in postResult, which
 * also notifies the global payment callback on success. onCleared cancels the timer, releases the
 * client and drops the stored callback.
 */
package viewModel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import app.data.PurchaseData
import app.payment3.BasePurchase
import app.payment3.PaymentMethod
import app.payment3.PurchaseRequest
import app.payment3.PurchaseType
import app.payment3.SkuPurchaseRequest
import app.serialization.BundleUtils
import common.CallbackResult
import common.SingleLiveEvent
import kotlinx.coroutines.launch
import app.payment.model.PaymentInfo
import app.payment.model.SkuItem
import app.payment.model.TransactionResult
import org.json.JSONObject
import payment.repository.AuthorityRepositoryImpl
import payment.repository.MpgVerificationRepositoryImpl
import util.ServiceLocator
import util.WebPaymentClient
import java.util.Timer
import java.util.TimerTask

class MasterBottomSheetViewModel : BaseViewModel() {
    /**
     * Holds the pending timeout task so onCleared can cancel it.
     */
    private var timerTask: TimerTask? = null
    /**
     * Set only by SKU requests, and never reset afterwards.
     */
    private var selectedMethod: PaymentMethod? = null
    private val repository = AuthorityRepositoryImpl()
    /**
     * Carries the display extras built by buildExtras.
     */
    private val bundleLiveData = SingleLiveEvent<Bundle>()
    private val resultLiveData = SingleLiveEvent<Result<TransactionResult>>()
    private val methodLiveData = SingleLiveEvent<PaymentInfo.PaymentMethod>()
    /**
     * The same event is shared by every checkoutPurchase call and returned from each one.
     */
    private val purchaseLiveData = SingleLiveEvent<Result<Bundle>>()
    /**
     * Fires once the checkout's remaining time has elapsed.
     */
    private val doneLiveEvent = SingleLiveEvent<Unit>()
    /**
     * Replaced on each session checkout; only the latest client is released in onCleared.
     */
    private var client: WebPaymentClient? = null
    /**
     * Holds the callback from the latest onActivityResult; it is invoked when an MPG result intent
     * arrives.
     */
    private var onResult: ((Boolean) -> Unit)? = null

    override fun onCleared() {
        super.onCleared()
        timerTask?.cancel()
        client?.release()
        onResult = null
    }

    fun selectPaymentMethod(method: PaymentInfo.PaymentMethod) {
        methodLiveData.postValue(method)
    }

    fun checkoutPurchase(purchase: PurchaseRequest): LiveData<Result<Bundle>> {
        viewModelScope.launch {
            try {
                // PurchaseType and BasePurchase go through checkout, which also starts the web
                // client and schedules the timeout. SKU requests only fetch details, and any other
                // request type throws.
                val result = when (purchase) {
                    is PurchaseType, is BasePurchase -> repository.checkout(purchase).also {
                        // An empty string is passed when the response carries no tracing key.
                        startPaymentClient(it.tracingKey ?: "")
                        // remainingTime is in seconds; scheduleTimeout converts it to
                        // milliseconds.
                        scheduleTimeout(it.remainingTime)
                    }

                    is SkuPurchaseRequest -> {
                        selectedMethod = purchase.paymentMethod
                        repository.getSkuDetails(purchase)
                    }

                    else -> throw IllegalStateException()
                }
                // Display extras are posted to bundleLiveData before the purchase bundle is
                // posted.
                buildExtras(result)
                val bundle = BundleUtils.toBundle(result)
                bundle.putString("type", purchase::class.java.simpleName)
                // A method stored by a SKU request takes precedence over the request's own payment
                // method.
                bundle.putString("EXTRA_DEFAULT_PAYMENT_METHOD",(selectedMethod ?: purchase.paymentMethod).nameLowercase)
                purchaseLiveData.postValue(Result.success(bundle))
            } catch (e: Exception) {
                // Any exception, including the one for an unsupported request type, is delivered
                // as a failed Result.
                purchaseLiveData.postValue(Result.failure(e))
            }
        }
        return purchaseLiveData
    }

    fun getBundleLiveData(): LiveData<Bundle> = bundleLiveData

    fun getMethodLiveData(): LiveData<PaymentInfo.PaymentMethod> = methodLiveData

    fun getDoneLiveData(): LiveData<Unit> = doneLiveEvent

    fun getResultLiveData(): LiveData<Result<TransactionResult>> = resultLiveData


    /**
     * Stores onResult before dispatching, so it is kept even when the intent is ignored. A null
     * intent or action does nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, onResult: ((Boolean) -> Unit)?) {
        this.onResult = onResult
        intent?.action?.let { action ->
            when (action) {
                "ACTION_PAYMENT_INVOKE" -> handlePaymentMethod(intent.extras)
                "ACTION_SKU_AUTHORITY_RETRIEVED" -> {
                    val request = intent
                        .getSerializableExtra("EXTRA_PURCHASE_REQUEST") as PurchaseRequest
                    // Results of this checkout arrive on the shared purchase event, not through
                    // this call.
                    checkoutPurchase(request)
                }

                MPG_RESULT_ACTION -> {
                    handleResultUri(intent.data)
                    // The callback is told true at once, before the launched verification has
                    // finished.
                    this.onResult?.invoke(true)
                }

                else -> Unit
            }
        }
    }

    private fun handlePaymentMethod(extras: Bundle?) {
        // A missing bundle or extra leaves the current selection unchanged.
        val paymentMethod = extras
            ?.getSerializable("EXTRA_PAYMENT_METHOD")
            ?.let { it as PaymentInfo.PaymentMethod }
        paymentMethod?.let(::selectPaymentMethod)
    }

    /**
     * The url is the tracing key from the checkout response.
     */
    private fun startPaymentClient(url: String) {
        client = WebPaymentClient(url)
        client?.listener = object : WebPaymentClient.Listener {
            override fun onWebResult(
                sender: WebPaymentClient,
                success: Boolean,
                json: JSONObject?
            ) {
                // Only a non-null JSON payload is parsed; the success flag is not consulted.
                if (null != json) {
                    val result = TransactionResult().parse(json.toString()) as TransactionResult
                    postResult(Result.success(result))
                    // The client releases itself once the result is posted.
                    sender.release()
                }
            }
        }
    }

    /**
     * Multiplies remainingTime by 1000, so a value of 90 fires the done event after 90,000 ms.
     */
    private fun scheduleTimeout(remainingTime: Long) {
        val task = object : TimerTask() {
            override fun run() {
                // postValue is used because the timer runs on its own thread.
                doneLiveEvent.postValue(Unit)
            }
        }
        // Only the latest task is kept for cancellation.
        timerTask = task
        Timer().schedule(task, remainingTime * 1000)
    }

    /**
     * A null uri is ignored.
     */
    private fun handleResultUri(uri: Uri?) {
        uri?.let {
            viewModelScope.launch {
                // A missing or non-numeric parameter fails here and is posted like a failed check.
                val result = runCatching {
                    val id = uri.getQueryParameter("id") ?: throw IllegalStateException("id is Null")
                    val token = uri.getQueryParameter("token") ?: throw IllegalStateException("token is Null")
                    val amount = (uri.getQueryParameter("amount") ?: throw IllegalStateException("amount is Null")).toLong()
                    // A new verification repository is created for each result URI.
                    MpgVerificationRepositoryImpl()
                        .verify(id, token, amount)
                }
                // A successful verification arrives through the payment client instead.
                if (result.isFailure)
                    postResult(result)
            }
        }
    }

    private fun postResult(result: Result<TransactionResult>) {
        // Observers receive both failures and successes, but only successes reach the global
        // callback.
        resultLiveData.postValue(result)
        if(result.isSuccess){
            val callback = ServiceLocator.paymentCallback
            // The global callback is optional; when it is absent, only the LiveData is updated.
            callback?.onPaymentResult(CallbackResult.create(result.getOrNull()))
        }
    }

    /**
     * Fills the same keys from either data shape. PaymentInfo supplies its amount and authority,
     * while SkuItem supplies its price as the amount and its SKU id. Any other type posts an empty
     * bundle.
     */
    private fun buildExtras(purchaseData: PurchaseData) {
        val bundle = Bundle()
        if (purchaseData is PaymentInfo) {
            bundle.putLong("EXTRA_AMOUNT", purchaseData.amount)
            bundle.putString("EXTRA_AUTHORITY", purchaseData.authority)
            val merchantInfo = purchaseData.merchantInfo
            // Merchant fields are stored as null when merchant info is missing.
            bundle.putString("EXTRA_MERCHANT_NAME", merchantInfo?.name)
            bundle.putString("EXTRA_MERCHANT_AVATAR", merchantInfo?.avatar)
            bundle.putString("EXTRA_DESCRIPTION", purchaseData.description)
        } else if (purchaseData is SkuItem) {
            bundle.putLong("EXTRA_AMOUNT", purchaseData.price)
            bundle.putString("EXTRA_SKU_ID", purchaseData.skuId)
            val merchant = purchaseData.merchant
            bundle.putString("EXTRA_MERCHANT_NAME", merchant?.name)
            bundle.putString("EXTRA_MERCHANT_AVATAR", merchant?.avatar)
            bundle.putString("EXTRA_DESCRIPTION", purchaseData.description)
        }
        bundleLiveData.postValue(bundle)
    }

    companion object {
        /**
         * The intent action that marks a returning MPG payment result.
         */
        private const val MPG_RESULT_ACTION = "com.zalrodor.provider.mpg.payment.result"
    }

}
