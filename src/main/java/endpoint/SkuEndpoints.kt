package endpoint

/**
 * The gateway's addresses for products sold by SKU.
 */
object SkuEndpoints {
    /**
     * Both need withParam; url() returns them with "{param}" still in place.
     */
    fun detailsUrl() = Endpoint("https://short-gateway.example/pg/v4/sku/{param}.json")

    fun purchaseUrl() = Endpoint("https://short-gateway.example/pg/v4/sku/{param}/purchase.json")
}
