package j7

/**
 * The decoded "params" of the card form's Uri: where its gateway API lives.
 */
class PaymentParams {
    /**
     * Starts as empty text and has no setter in code.
     */
    val baseUrl: String = ""
}
