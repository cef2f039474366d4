/*
 * A view model for a payment screen that reads a token, an OTP, an authority and encoded
 * parameters from a launch Uri, configures the gateway API, then loads saved cards and a payment
 * result. Payment and OTP requests each run in a new IO coroutine and report through a fresh
 * LiveData returned to the caller, so callers observe that returned value on each call. Two
 * countdown timers publish mm:ss strings, or a failure on expiry, through single-use events, and
 * onCleared cancels both.
 */
package i7

import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import f7.CountdownTimer
import f7.CountdownTimer.TimerEvent.Tick
import f7.CountdownTimer.TimerEvent.TimeUp
import f7.countdownTimer
import j7.PayRequest
import j7.PaymentParams
import j7.PaymentResult
import app.payment.gateway.GatewayApi
import app.serialization.BundleUtils
import k7.PaymentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import base.BaseViewModel
import common.SingleLiveEvent
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

class MobilePaymentGatewayViewModel : BaseViewModel() {

    private val gateway: PaymentRepository = PaymentRepository()
    private val otpStatus = SingleLiveEvent<Result<String>>()
    private val authStatus = SingleLiveEvent<Result<String>>()
    val authStatusLiveData: LiveData<Result<String>>
        get() = authStatus
    val otpStatusLiveData: LiveData<Result<String>>
        get() = otpStatus
    /**
     * Each start method cancels its previous timer first, so at most one of each kind runs.
     */
    private var otpTimer: CountdownTimer? = null
    private var authTimer: CountdownTimer? = null

    override fun onCleared() {
        super.onCleared()
        otpTimer?.cancel()
        authTimer?.cancel()
    }

    fun init(uri: Uri?): LiveData<Result<PaymentResult>> {
        val liveData = MutableLiveData<Result<PaymentResult>>()
        CoroutineScope(Dispatchers.IO).launch {
            // With a null Uri the returned LiveData never emits.
            if (uri == null) return@launch
            // A missing token becomes an empty string rather than aborting.
            val token = uri.getQueryParameter(KEY_TOKEN) ?: String()
            val otp = uri.getQueryParameter(KEY_OTP)
            val authority = uri.getQueryParameter(KEY_AUTHORITY)
            try {
                val params = decodeParams(uri.getQueryParameter(KEY_PARAMS) ?: "")
                // The gateway is configured before any fetch, and a missing OTP is passed as an
                // empty string.
                GatewayApi.init(params.baseUrl, otp ?: "")
                // Cards are fetched only when an authority is present; otherwise the result's
                // items are null.
                val cards = authority?.let { gateway.fetchCards(it) }
                val result = gateway.fetchResult(token)
                result.token = token
                result.items = cards
                liveData.postValue(Result.success(result))
            } catch (e: Throwable) {
                liveData.postValue(Result.failure(e))
            }
        }
        return liveData
    }

    fun pay(params: PayRequest): LiveData<Result<Uri>> {
        val liveData = MutableLiveData<Result<Uri>>()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                liveData.postValue(Result.success(gateway.requestPayment(params)))
            } catch (e: Exception) {
                liveData.postValue(Result.failure(e))
            }

        }
        return liveData
    }

    fun sendOtp(pan: String, token: String): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                liveData.postValue(gateway.requestOtp(pan, token))
            } catch (e: Exception) {
                // Any exception is reported as false.
                liveData.postValue(false)
            }
        }
        return liveData
    }

    /**
     * The default 2 * 60 * 1000 is 120000 ms, two minutes.
     */
    fun startAuthTimer(millis: Int = 2 * 60 * 1000) {
        authTimer?.cancel()
        authTimer = countdownTimer(millis) {
            when (it) {
                is TimeUp -> authStatus.postValue(Result.failure(Exception("Time is Down!")))
                is Tick -> authStatus.postValue(Result.success(formatTime(it.remainingMillis)))
            }
        }
    }

    fun startOtpTimer(millis: Int) {
        otpTimer?.cancel()
        otpTimer = countdownTimer(millis) {
            when (it) {
                is TimeUp -> otpStatus.postValue(Result.failure(Exception("Time is Down!")))
                is Tick -> otpStatus.postValue(Result.success(formatTime(it.remainingMillis)))
            }
        }
    }

    private fun decodeParams(param: String): PaymentParams {
        // The parameter is URL-decoded, then Base64-decoded, then read as UTF-8 JSON; a null
        // deserialization result throws.
        val decodedUrl = URLDecoder.decode(param, "UTF-8")
        val bytes = Base64.decode(decodedUrl, Base64.DEFAULT)
        val jsonParams = String(bytes, Charsets.UTF_8)
        return BundleUtils.deserialize(jsonParams, PaymentParams::class.java)!!
    }

    private fun formatTime(millis: Long?): String {
        if (millis == null) return ""
        // Minutes wrap at an hour and seconds at a minute, e.g. 125000 ms gives 2 and 5, formatted
        // "02:05", while 3660000 ms gives "01:00".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
        return String.format("%02d:%02d", minutes, seconds)
    }

    companion object {
        /**
         * Query parameter names read from the launch Uri in init.
         */
        private const val KEY_TOKEN = "token"
        private const val KEY_PARAMS = "params"
        private const val KEY_OTP = "otp"
        private const val KEY_AUTHORITY = "authority"
    }

}
