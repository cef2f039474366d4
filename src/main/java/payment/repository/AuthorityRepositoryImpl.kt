package payment.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import endpoint.MpgEndpoints
import endpoint.SkuEndpoints
import interceptor.ResponseInterceptor
import locator.ServiceLocator
import app.payment.model.PaymentInfo
import app.payment.model.SkuItem
import network.ApiClient
import network.readBody
import network.readJson
import purchase.BasePurchase
import purchase.PurchaseRequest
import purchase.PurchaseType
import purchase.SkuPurchaseRequest
import service.ServiceStatus
import z8.z_2

/**
 * Each call builds its own ApiClient with this object as interceptor, so errors report ERROR to
 * the located service.
 */
class AuthorityRepositoryImpl : ResponseInterceptor {

    class SkuDetailsTypeToken : TypeToken<SkuItem>()

    class AuthorityResponseTypeToken : TypeToken<PaymentInfo>()

    override fun transform(response: z_2): z_2 {
        return super.transform(response)
    }

    override fun onError(e: Throwable): Throwable {
        // Returns the error unchanged instead of delegating to the base handler, after reporting
        // the ERROR status.
        ServiceLocator.service?.onStatus(ServiceStatus.ERROR)
        return e
    }

    // A request that already carries an authority is checked out directly,
    // otherwise a new authority is requested first.
    suspend fun checkout(request: PurchaseRequest): PaymentInfo = when (request) {
        is BasePurchase -> checkoutFromRequest(request)
        is PurchaseType -> getAuthority(request)
        else -> throw IllegalArgumentException()
    }

    suspend private fun getAuthority(request: PurchaseType): PaymentInfo {
        val client = ApiClient()
        client.setInterceptor(this)
        val response = readJson(
            client.asPost(
                "https://www.gateway.example/pg/rest/WebGate/PaymentRequest.json",
                request.toJson()
            )
        ).asJsonObject
            .get("Authority")
            .asString
        // The authority from the payment request is immediately checked out, so callers get
        // PaymentInfo rather than the raw authority string.
        return checkoutAuthority(response)
    }

    suspend private fun checkoutAuthority(authority: String): PaymentInfo {
        val client = ApiClient()
        client.setInterceptor(this)
        val response = readBody(
            client.asGet(
                MpgEndpoints.authorityUrl().withParam(authority)
            )
        )
        // The parsed result is stamped with the authority it was fetched for, on itself and on
        // every payment method; a null parse fails here with a NullPointerException.
        return GsonBuilder().create().fromJson<PaymentInfo>(response, AuthorityResponseTypeToken().type)
            ?.apply {
                this.authority = authority
                availablePaymentMethods?.forEach {
                    it.authority = authority
                }
            }!!
    }

    suspend private fun checkoutFromRequest(request: BasePurchase): PaymentInfo =
        checkoutAuthority(request.authority)

    suspend fun getSkuDetails(request: SkuPurchaseRequest): SkuItem {
        val client = ApiClient()
        client.setInterceptor(this)
        val response = readBody(
            client.asGet(
                SkuEndpoints.detailsUrl().withParam(request.skuId)
            )
        )
        // The requested skuId is copied onto the result; a null parse throws.
        return GsonBuilder().create().fromJson<SkuItem>(response, SkuDetailsTypeToken().type)
            ?.apply { this.skuId = request.skuId }!!
    }

    suspend fun getSkuAuthority(
        skuId: String,
        name: String?,
        mobile: String?,
        email: String?,
        description: String?,
        coupon: String?
    ): String {
        val client = ApiClient()
        client.setInterceptor(this)
        // A null name, email, mobile or description is sent as the text "null" by toString; only
        // coupon is passed through as a nullable value.
        val map = mapOf(
            "name" to name.toString(),
            "email" to email.toString(),
            "mobile" to mobile.toString(),
            "description" to description.toString(),
            "coupon" to coupon
        )
        // Fails if the response has no "authority" field or it is not a string.
        val response = readJson(
            client.asPost(
                SkuEndpoints.purchaseUrl().withParam(skuId),
                map
            )
        ).asJsonObject.get("authority").asString
        return response
    }
}
