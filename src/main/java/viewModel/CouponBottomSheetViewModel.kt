/*
 * Validates a coupon for a product on the IO dispatcher and hands the outcome back through a new
 * LiveData created for each call. Any exception from the repository is turned into a success
 * holding null, so observers of this method never receive a failed Result.
 */
package viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import app.coupon.CouponResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import payment.repository.SkuCouponRepositoryImpl

class CouponBottomSheetViewModel : BaseViewModel() {
    private val repository = SkuCouponRepositoryImpl()

    fun validate(productId: String, coupon: String): LiveData<Result<CouponResult?>> {
        // A fresh LiveData is made per call, so each caller only observes its own validation.
        val couponLiveEvent = MutableLiveData<Result<CouponResult?>>()
        // This scope is not tied to the view model, so the work is not cancelled when the view
        // model is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching { repository.validate(productId, coupon) }
            // A failed validation is reported as a successful result without a coupon.
            if (result.isFailure) {
                couponLiveEvent.postValue(Result.success(null))
            }
            if (result.isSuccess) {
                couponLiveEvent.postValue(result)
            }
        }
        return couponLiveEvent
    }

}
