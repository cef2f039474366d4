/*
 * Checks a coupon code for a product by posting both to the coupon inquiry endpoint and reading
 * meta.discount_amount from the JSON reply as a Long. The result pairs that discount with the code
 * that was sent. Unlike the sibling repositories, mapError here dispatches no service event.
 */
package payment.repository

import app.coupon.CouponResult
import app.payment.ErrorMapper
import app.payment.PaymentClient
import app.payment.serialize
import okhttp3.Response

class SkuCouponRepositoryImpl : ErrorMapper {

    override fun mapResponse(response: Response): Response? {
        return super.mapResponse(response)
    }

    override fun mapError(e: Throwable): Throwable? {
        return super.mapError(e)
    }

    internal suspend fun validate(productId: String, code: String): CouponResult {
        val client = PaymentClient()
        client.setErrorMapper(this)
        val map = mapOf(
            "product_id" to productId,
            "code" to code
        )
        return client.asPost(
            "https://short-gateway.example/pg/v4/checkout/CouponInquiry.json",
            map
        ).serialize().asJsonObject
            .getAsJsonObject("meta")
            .getAsJsonPrimitive("discount_amount")
            .asLong
            .run {
                CouponResult(
                    discount = this,
                    couponCode = code
                )
            }
    }
}
