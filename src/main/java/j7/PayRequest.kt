package j7

/**
 * The card form's payment: the token, the card and its encrypted PIN and CVV2.
 */
class PayRequest(
    val token: String,
    val pan: String,
    val pin: String,
    val cvv: String,
    val month: String,
    val year: String
)
