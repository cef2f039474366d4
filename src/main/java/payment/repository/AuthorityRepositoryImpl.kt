/*
 * Fetches payment authorities and SKU data over HTTP and turns the JSON replies into PaymentInfo,
 * SkuItem or a bare authority string. checkout routes a request by its runtime type. A
 * PurchaseType is first posted to obtain an "Authority" value. Both paths then meet in
 * checkoutAuthority, which fetches that authority's details and writes the authority onto the
 * result. getSkuDetails and getSkuAuthority are separate entry points keyed by product or SKU id,
 * and no state is kept between calls.
 */
package payment.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import endpoint.MpgEndpoints
import endpoint.SkuEndpoints
import app.payment.ErrorMapper
import util.ServiceLocator
import app.payment.model.PaymentInfo
import app.payment.model.SkuItem
import app.payment.PaymentClient
import app.payment.asRaw
import app.payment.serialize
import app.payment3.BasePurchase
import app.payment3.PurchaseRequest
import app.payment3.PurchaseType
import app.payment3.SkuPurchaseRequest
import service.ServiceStatus
import okhttp3.Response

/**
 * Each call builds its own PaymentClient with this object as error mapper, so errors report ERROR to
 * the located service.
 */
class AuthorityRepositoryImpl : ErrorMapper {

    /**
     * Hands Gson the target Type through its type property; used when parsing SKU detail replies.
     */
    class SkuDetailsTypeToken : TypeToken<SkuItem>()

    class AuthorityResponseTypeToken : TypeToken<PaymentInfo>()

    override fun mapResponse(response: Response): Response? {
        return super.mapResponse(response)
    }

    /**
     * Reports ERROR to the service controller when one is registered, then returns the throwable
     * unchanged instead of deferring to the default ErrorMapper mapping.
     */
    override fun mapError(e: Throwable): Throwable {
        ServiceLocator.serviceController?.dispatchServiceEvent(ServiceStatus.ERROR)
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
        val client = PaymentClient()
        client.setErrorMapper(this)
        // The reply must hold an "Authority" field with a capital A. If it is missing, get yields
        // null and the asString call fails with an exception.
        val authority = client.asPost(
            "https://www.gateway.example/pg/rest/WebGate/PaymentRequest.json",
            request.toJson()
        ).serialize().asJsonObject
            .get("Authority")
            .asString
        return checkoutAuthority(authority)
    }

    suspend private fun checkoutAuthority(authority: String): PaymentInfo {
        val client = PaymentClient()
        client.setErrorMapper(this)
        val response = client.asGet(
            MpgEndpoints.authorityUrl().withParam(authority)
        ).asRaw()
        // Gson returns null for an empty body, and the trailing non-null assertion turns that into
        // a NullPointerException rather than an empty PaymentInfo.
        return GsonBuilder().create().fromJson<PaymentInfo>(response, AuthorityResponseTypeToken().type)
            ?.apply {
                // The authority is written onto the result and onto every listed payment method,
                // so each can be used later without the original request. A null method list is
                // simply skipped.
                this.authority = authority
                availablePaymentMethods?.forEach {
                    it.authority = authority
                }
            }!!
    }

    suspend private fun checkoutFromRequest(request: BasePurchase): PaymentInfo =
        checkoutAuthority(request.authority)

    suspend fun getSkuDetails(request: SkuPurchaseRequest): SkuItem {
        val client = PaymentClient()
        client.setErrorMapper(this)
        val response = client.asGet(
            SkuEndpoints.detailsUrl().withParam(request.productId)
        ).asRaw()
        // skuId is not read from the reply; it is set to the requested productId.
        return GsonBuilder().create().fromJson<SkuItem>(response, SkuDetailsTypeToken().type)
            ?.apply { this.skuId = request.productId }!!
    }

    suspend fun getSkuAuthority(
        skuId: String,
        name: String?,
        mobile: String?,
        email: String?,
        description: String?,
        coupon: String?
    ): String {
        val client = PaymentClient()
        client.setErrorMapper(this)
        val map = mapOf(
            "name" to name.toString(),
            "email" to email.toString(),
            "mobile" to mobile.toString(),
            "description" to description.toString(),
            "coupon" to coupon
        )
        // This reply is read through a lower-case "authority" field, unlike the "Authority" field
        // read in getAuthority.
        return client.asPost(
            SkuEndpoints.purchaseUrl().withParam(skuId),
            map
        ).serialize().asJsonObject.get("authority").asString
    }
}
