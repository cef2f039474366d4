package app.payment3

/**
 * Class that represents a request to purchase a product with its SKU.
 *
 * @property productId SKU of the product wanted to buy.
 */
class SkuPurchaseRequest(productId: String? = null) : PurchaseRequest() {
    /**
     * Only this class can assign productId: the merchant gives it when making the request.
     */
    var productId: String? = productId
        private set
}
