package app.payment2

/**
 * A saved card of the payer: its number, expiry and the issuing bank's logo and masked number.
 */
class CardBankIssuer {
    /**
     * Every field starts as empty text and has no setter in code.
     */
    val number: String = ""
    val year: String = ""
    val month: String = ""
    val logo: String = ""
    val mask: String = ""
}
