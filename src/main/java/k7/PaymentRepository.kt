package k7

import android.net.Uri
import app.payment.PaymentClient
import app.payment.asRaw
import app.payment.gateway.GatewayApi
import app.payment.serialize
import app.payment2.CardBankIssuer
import app.serialization.BundleUtils
import app.ui.sheet.CardListToken
import com.google.gson.Gson
import j7.PayRequest
import j7.PaymentResult

/**
 * The card form's calls to the gateway API that [GatewayApi] was initialised with.
 */
class PaymentRepository {

    suspend fun fetchCards(authority: String): List<CardBankIssuer> {
        val url = GatewayApi.requireInstance().cardsUrlBuilder(authority)
        // Gson needs the full generic type from CardListToken to build a list of CardBankIssuer.
        return Gson().fromJson(PaymentClient().asGet(url).asRaw(), CardListToken().type)
    }

    suspend fun fetchResult(token: String): PaymentResult {
        val url = GatewayApi.requireInstance().tokenUrlBuilder(token)
        // Throws when the answer is empty text, because deserialize then returns null.
        return BundleUtils.deserialize(PaymentClient().asGet(url).asRaw(), PaymentResult::class.java)!!
    }

    /**
     * The gateway answers a payment with the "url" its result is delivered on.
     */
    suspend fun requestPayment(request: PayRequest): Uri {
        val url = GatewayApi.requireInstance().payUrlProvider()
        val answer = PaymentClient().asPost(url, BundleUtils.toJson(request)).serialize()
        // Throws if the answer has no "url" string.
        return Uri.parse(answer.asJsonObject.get("url").asString)
    }

    /**
     * True once the gateway has taken the request to text a code to the card's holder.
     */
    suspend fun requestOtp(pan: String, token: String): Boolean {
        val url = GatewayApi.requireInstance().otpUrlProvider()
        PaymentClient().asPost(url, mapOf("pan" to pan, "token" to token))
        // Any answer from asPost counts as accepted; its body is not read.
        return true
    }
}
