package app.payment3

/**
 * Class that represents a request to purchase a product with its SKU.
 *
 * @property productId SKU of the product wanted to buy.
 */
class SkuPurchaseRequest : PurchaseRequest() {
    /**
     * Only this class can assign productId, and it starts as null.
     */
    var productId: String? = null
        private set
}
