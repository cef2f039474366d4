/*
 * Holds one process-wide gateway configuration; init stores it once, and the URL builders append
 * fixed paths to the stored base URL.
 */
package app.payment.gateway

class GatewayApi private constructor(
    private var baseUrl: String,
    val otp: String
) {
    val tokenUrlBuilder: (token: String) -> String = { token -> "${baseUrl}token/$token.json" }
    val payUrlProvider: () -> String = { "${baseUrl}pay.json" }
    val otpUrlProvider: () -> String = { "${baseUrl}otp.json" }
    val cardsUrlBuilder: (authority: String) -> String = CardsUrlFunction

    companion object {
        private var instance: GatewayApi? = null
        /**
         * Throws NullPointerException if init has not run yet.
         */
        fun requireInstance(): GatewayApi = instance!!
        /**
         * Later calls are ignored and keep the first endpoint and otp.
         */
        fun init(endpoint: String, otp: String) {
            if (instance == null) {
                instance =
                    GatewayApi(endpoint, otp)
            }
        }
    }
}
