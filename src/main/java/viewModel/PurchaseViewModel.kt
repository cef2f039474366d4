/*
 * Each fetchAuthority call starts its own coroutine in viewModelScope and returns a fresh LiveData
 * that receives the repository's answer once, wrapped in a Result.
 */
package viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import kotlinx.coroutines.launch
import payment.repository.AuthorityRepositoryImpl

/**
 * The SKU form's view model: asks the gateway for the authority of the filled-in purchase.
 */
class PurchaseViewModel : BaseViewModel() {
    private val repository = AuthorityRepositoryImpl()

    fun fetchAuthority(
        skuId: String,
        name: String?,
        mobile: String?,
        email: String?,
        description: String?,
        couponCode: String?
    ): LiveData<Result<String>> {
        val authority = MutableLiveData<Result<String>>()
        viewModelScope.launch {
            // runCatching turns an exception from getSkuAuthority into a failed Result; postValue
            // is used so the value can be set from the coroutine's thread.
            authority.postValue(runCatching {
                repository.getSkuAuthority(skuId, name, mobile, email, description, couponCode)
            })
        }
        return authority
    }
}
