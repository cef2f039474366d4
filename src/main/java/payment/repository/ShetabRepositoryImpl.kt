/*
 * Fetches a PaymentSession for an authority by posting the card id, force flag and authority, with
 * the app fingerprint and package sent as headers. The parsed session is then tagged with that
 * authority. Errors report ERROR to the located service controller before the default ErrorMapper
 * handling runs.
 */
package payment.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.provider.core.ZalroDorCoreProvider
import endpoint.MpgEndpoints
import app.payment.ErrorMapper
import util.ServiceLocator
import app.payment.model.PaymentSession
import app.payment.PaymentClient
import app.payment.asRaw
import service.ServiceStatus
import okhttp3.Response

class ShetabRepositoryImpl : ErrorMapper {

    class ShetabInfoTypeToken : TypeToken<PaymentSession>()

    override fun mapResponse(response: Response): Response? {
        return super.mapResponse(response)
    }

    override fun mapError(e: Throwable): Throwable? {
        ServiceLocator.serviceController?.dispatchServiceEvent(ServiceStatus.ERROR)
        return super.mapError(e)
    }

    /**
     * With the defaults, cardId is sent as "NEW" and force_get as true, so callers must supply
     * only authority and appFingerprint.
     */
    suspend fun getPaymentInfo(
        authority: String,
        appFingerprint: String,
        // Falls back to an empty package name when no context is available.
        appPackage: String =
            ZalroDorCoreProvider.getWeakContext()?.get()?.packageName ?: "",
        cardId: String = "NEW",
        force: Boolean = true
    ): PaymentSession {
        val client = PaymentClient()
        client.setErrorMapper(this)
        val payload = mapOf(
            "card_id" to cardId,
            "force_get" to force,
            "authority" to authority
        )
        // The fingerprint and package travel as HTTP headers, not in the JSON payload.
        val headers = hashMapOf(
            "app-fingerprint" to appFingerprint,
            "app-package" to appPackage
        )
        val response = client.asPost(
            MpgEndpoints.paymentInfoUrl().url(),
            payload,
            headers
        ).let { it.asRaw() }.let {
            GsonBuilder().create().fromJson<PaymentSession>(it, ShetabInfoTypeToken().type)
        }!!
        // The authority is not read from the reply; the requested value is written onto the
        // session.
        return response.apply { this.authority = authority }
    }
}
