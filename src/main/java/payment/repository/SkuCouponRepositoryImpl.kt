package payment.repository

import coupon.CouponResult
import interceptor.ResponseInterceptor
import network.ApiClient
import network.readJson
import z8.z_2

class SkuCouponRepositoryImpl : ResponseInterceptor {

    override fun transform(response: z_2): z_2 {
        return super.transform(response)
    }

    /**
     * Unlike the other repositories, coupon errors report no service status.
     */
    override fun onError(e: Throwable): Throwable {
        return super.onError(e)
    }

    internal suspend fun validate(productId: String, code: String): CouponResult {
        val client = ApiClient()
        client.setInterceptor(this)
        val map = mapOf(
            "product_id" to productId,
            "code" to code
        )
        return readJson(
            client.asPost(
                "https://short-gateway.example/pg/v4/checkout/CouponInquiry.json",
                map
            )
        ).asJsonObject
            .getAsJsonObject("meta")
            .getAsJsonPrimitive("discount_amount")
            .asLong
            .run {
                val discount = this
                // The result pairs the discount with the code that was checked.
                CouponResult(
                    discount = discount,
                    couponCode = code
                )
            }
    }
}
