/*
 * Builds a fixed-host cards lookup URL with the authority as query.
 */
package app.payment.gateway

internal object CardsUrlFunction: (String) -> String {
    override fun invoke(authority: String): String =
        "https://next.payments.example/pg/getCards/byAuthority.json?authority=${authority}"
}
