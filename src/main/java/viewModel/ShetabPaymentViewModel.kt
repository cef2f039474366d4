/*
 * Requests a payment session for an authority and posts the outcome, success or failure, to one
 * shared event. The request is signed with a hash built from the authority and the app's package
 * name.
 */
package viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.zalrodor.provider.core.ZalroDorCoreProvider
import common.SingleLiveEvent
import app.payment.model.PaymentSession
import kotlinx.coroutines.launch
import payment.repository.ShetabRepositoryImpl
import util.HashUtils

class ShetabPaymentViewModel : BaseViewModel() {
    private val repository = ShetabRepositoryImpl()
    private val resultLiveData = SingleLiveEvent<Result<PaymentSession>>()

    // Hash of the authority, a fixed infix and the application's package name.
    private fun computeHash(authority: String): String {
        // With no context available, packageName is null, and string concatenation inserts "null"
        // into the hash input.
        val packageName = ZalroDorCoreProvider.getWeakContext()?.get()?.packageName
        return HashUtils.hash(authority + "-app.example-" + packageName)
    }

    fun pay(authority: String, email: String? = null): LiveData<Result<PaymentSession>> {

        viewModelScope.launch {
            // Exceptions from hashing or from the repository become a failed Result.
            val result = runCatching {
                val hash = computeHash(authority)
                return@runCatching repository.getPaymentInfo(authority, hash)
            }
            resultLiveData.postValue(result)
        }
        // Every call returns this same event.
        return resultLiveData
    }
}
