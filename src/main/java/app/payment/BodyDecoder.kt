package app.payment

/**
 * Turns the text of a successful answer into the text the callers parse.
 */
interface BodyDecoder {
    /**
     * Called with a successful answer's body; returns the text the callers parse.
     */
    fun decode(body: String): String
}
