package payment.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.provider.core.ZalroDorCoreProvider
import endpoint.MpgEndpoints
import interceptor.ResponseInterceptor
import locator.ServiceLocator
import app.payment.model.PaymentSession
import network.ApiClient
import network.readBody
import service.ServiceStatus
import z8.z_2

class ShetabRepositoryImpl : ResponseInterceptor {

    class ShetabInfoTypeToken : TypeToken<PaymentSession>()

    override fun transform(response: z_2): z_2 {
        return super.transform(response)
    }

    override fun onError(e: Throwable): Throwable {
        ServiceLocator.service?.onStatus(ServiceStatus.ERROR)
        return super.onError(e)
    }

    /**
     * Defaults request a new card ("NEW") and a forced fetch; the package name falls back to empty
     * when no context is held.
     */
    suspend fun getPaymentInfo(
        authority: String,
        appFingerprint: String,
        // Falls back to an empty package name when no context is available.
        appPackage: String =
            ZalroDorCoreProvider.contextReference?.get()?.packageName ?: "",
        cardId: String = "NEW",
        force: Boolean = true
    ): PaymentSession {
        val client = ApiClient()
        client.setInterceptor(this)
        val payload = mapOf(
            "card_id" to cardId,
            "force_get" to force,
            "authority" to authority
        )
        val headers = hashMapOf(
            "app-fingerprint" to appFingerprint,
            "app-package" to appPackage
        )
        // Fingerprint and package travel as headers, separate from the JSON payload.
        val response = client.asPost(
            MpgEndpoints.paymentInfoUrl().url(),
            payload,
            headers
        ).let { readBody(it) }.let {
            // A null parse fails with a NullPointerException at the following assertion.
            GsonBuilder().create().fromJson<PaymentSession>(it, ShetabInfoTypeToken().type)
        }!!
        // The response does not carry the authority, so it is set from the argument.
        return response.apply { this.authority = authority }
    }
}
