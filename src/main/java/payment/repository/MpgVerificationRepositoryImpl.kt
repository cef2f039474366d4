/*
 * Verifies a payment by posting the session id, token, amount and a fixed "OK" status to the
 * verification endpoint. The raw reply is then parsed into a TransactionResult. Each call builds a
 * fresh PaymentClient that uses this object as its error mapper. Any failure therefore first
 * reports ERROR to the located service controller and then falls back to the default ErrorMapper
 * handling.
 */
package payment.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import endpoint.MpgEndpoints
import app.payment.ErrorMapper
import util.ServiceLocator
import app.payment.model.TransactionResult
import app.payment.PaymentClient
import app.payment.asRaw
import service.ServiceStatus
import okhttp3.Response

internal class MpgVerificationRepositoryImpl : ErrorMapper {

    class VerificationResponseTypeToken : TypeToken<TransactionResult>()

    override fun mapResponse(response: Response): Response? {
        return super.mapResponse(response)
    }

    override fun mapError(e: Throwable): Throwable? {
        ServiceLocator.serviceController?.dispatchServiceEvent(ServiceStatus.ERROR)
        return super.mapError(e)
    }

    suspend fun verify(sessionId: String, token: String, amount: Long): TransactionResult {
        val client = PaymentClient()
        client.setErrorMapper(this)
        val map = mapOf(
            "session_id" to sessionId,
            "token" to token,
            "amount" to amount,
            "status" to "OK"
        )
        return client.asPost(
            MpgEndpoints.verifyUrl().url(),
            map
        ).asRaw().run { GsonBuilder().create().fromJson<TransactionResult>(this, VerificationResponseTypeToken().type) }
    }

}
