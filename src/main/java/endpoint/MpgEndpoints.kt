/*
 * Each call builds a new Endpoint; only the authority address has a "{param}" place to fill with
 * withParam.
 */
package endpoint

/**
 * The gateway's checkout addresses.
 */
object MpgEndpoints {
    fun authorityUrl() =
        Endpoint("https://next.payments.example/pg/v4/checkout/{param}.json")

    fun verifyUrl() = Endpoint("https://next.payments.example/pg/v4/mpg/verify.json")

    fun paymentInfoUrl() = Endpoint("https://next.payments.example/pg/v4/shetab/paymentInfo.json")
}
