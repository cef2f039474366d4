package j7

import app.payment2.CardBankIssuer

/**
 * What the card form shows for a token: merchant, transaction, PSP, amount and time left, plus the
 * payer's saved cards.
 */
class PaymentResult {
    /**
     * token and items are var, so they can be set after parsing; the other fields are read-only.
     */
    var token: String = ""
    var items: List<CardBankIssuer>? = null
    val merchant: Merchant = Merchant()
    val transactionId: String = ""
    val psp: Psp = Psp()
    val amount: Long = 0
    val timeoutSeconds: Int = 0
    val keyboardKey: String = ""

    class Merchant {
        val name: String = ""
    }

    class Psp {
        val logo: String = ""
    }
}
