package payment.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import endpoint.MpgEndpoints
import interceptor.ResponseInterceptor
import locator.ServiceLocator
import app.payment.model.TransactionResult
import network.ApiClient
import network.readBody
import service.ServiceStatus
import z8.z_2

internal class MpgVerificationRepositoryImpl : ResponseInterceptor {

    class VerificationResponseTypeToken : TypeToken<TransactionResult>()

    override fun transform(response: z_2): z_2 {
        return super.transform(response)
    }

    /**
     * Reports the ERROR status before passing the error to the base handler.
     */
    override fun onError(e: Throwable): Throwable {
        ServiceLocator.service?.onStatus(ServiceStatus.ERROR)
        return super.onError(e)
    }

    /**
     * Posts the session, token and amount with a fixed "OK" status and parses the reply as a
     * TransactionResult.
     */
    suspend fun verify(sessionId: String, token: String, amount: Long): TransactionResult {
        val client = ApiClient()
        client.setInterceptor(this)
        val map = mapOf(
            "session_id" to sessionId,
            "token" to token,
            "amount" to amount,
            "status" to "OK"
        )
        // Unlike the other repositories, the parsed result is returned without a null check.
        return readBody(
            client.asPost(
                MpgEndpoints.verifyUrl().url(),
                map
            )
        ).run { GsonBuilder().create().fromJson<TransactionResult>(this, VerificationResponseTypeToken().type) }
    }

}
